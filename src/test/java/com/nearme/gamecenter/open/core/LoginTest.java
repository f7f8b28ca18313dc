/*
 * Drives the SDK's sign-in flows end to end in Robolectric. Each test starts the SDK against the
 * test server held by the GcTestSupport rule and triggers a login entry point on GCInternal. It
 * then steps through the screens that follow (LogoActivity, LoginActivity, the account chooser
 * dialog, WebActivity) and checks the Result passed as the callback, toasts, started intents and
 * stored accounts. The helpers share the game activity from setUp and hand back the Result or
 * screen so a test can keep acting on it. Server state such as users, expired tokens and the log
 * of calls is set through gc.server before the flow starts.
 */
package com.nearme.gamecenter.open.core;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.GcTestSupport.Result;
import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.view.SwitchAccountDialog;
import com.nearme.oauth.provider.URLProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		// JUnit applies the rule around the @Before method, so every test gets a fresh game
		// activity with the SDK already started against the test server.
		game = gc.startSdk();
	}

	/**
	 * Starts a new login and returns the Result used as its callback, so the caller can step
	 * through screens first and then wait on it or read its code.
	 */
	private Result login() {
		Result result = new Result();
		GCInternal.getInstance().doNewLogin(result, game);
		return result;
	}

	/** Signs in on LoginActivity (reached by re-login with no account) with name and password. */
	private LoginActivity passwordLogin(Result result, String name, String password) {
		GCInternal.getInstance().doReLogin(result, game);
		LoginActivity screen = next(game, LoginActivity.class);
		InputBarText(screen, "account_input_area", name);
		InputBarText(screen, "password_input_area", password);
		// The click only starts the sign-in; callers wait on the Result or on a toast before
		// asserting anything.
		screen.findViewById(GetResource.getIdResource("account_login")).performClick();
		return screen;
	}

	/**
	 * Looks the InputBar up by its resource id name and sets its text; the cast fails with
	 * ClassCastException if the id names another view type.
	 */
	private static void InputBarText(Activity screen, String id, String text) {
		((com.nearme.gamecenter.open.core.view.InputBar) screen.findViewById(GetResource.getIdResource(id))).setInputText(text);
	}

	/**
	 * The welcome banner is searched among the views added through the WindowManager, not in an
	 * activity, and the first one holding main_tab_welcome_title supplies the text; null means no
	 * such window was added.
	 */
	private String welcomeText() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			View title = v.findViewById(GetResource.getIdResource("main_tab_welcome_title"));
			if (title != null) {
				return ((TextView) title).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void firstLoginSignsVisitorUpAndWelcomes() throws Exception {
		Result result = login();
		// Stepping to LogoActivity lets the login flow run on; only then is the Result waited on.
		next(game, LogoActivity.class);
		waitFor(result);
		assertEquals(1001, result.code);
		assertEquals("游客10001，欢迎回来", welcomeText());
		// The server's recorded calls show that visitor registration was requested with imei
		// 860000000000001 in its query.
		assertTrue(gc.server.calls.toString().contains("oauth/visitor_reg?imei=860000000000001"));
	}

	@Test
	public void welcomeWithoutAccountShowsNothing() {
		// With no account saved, showWelcome adds no view holding the welcome title, so the lookup
		// returns null.
		GCInternal.getInstance().showWelcome();
		assertNull(welcomeText());
	}

	@Test
	public void hallLoginAnswersItsHandler() throws Exception {
		// A one-slot array lets the anonymous handler pass its message back to the test code.
		final Message[] answer = new Message[1];
		((com.nearme.gamecenter.open.core.account.AccountManager) GCInternal.getInstance().getService("account_service"))
				.getLoginInfoFromHall(new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message m) {
						// The message is copied because the Looper recycles a Message once
						// handleMessage returns, which would clear the data before the assertion
						// reads it.
						answer[0] = Message.obtain(m);
					}
				});
		waitFor(() -> answer[0] != null);
		assertFalse(answer[0].getData().getBoolean(com.nearme.gamecenter.open.core.account.AccountManager.RESULT_TAG));
	}

	@Test
	public void withoutImeiLoginGoesToAccountScreen() throws Exception {
		// A null device id makes the logo screen finish and start LoginActivity with the
		// invalid-IMEI toast instead of going on with the login.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		login();
		LogoActivity logo = next(game, LogoActivity.class);
		waitFor(() -> logo.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertEquals(logo.getString(GetResource.getStringResource("nmgc_global_invalid_imei")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void visitorButtonOnAccountScreenSignsIn() throws Exception {
		Result result = new Result();
		GCInternal.getInstance().doReLogin(result, game);
		LoginActivity screen = next(game, LoginActivity.class);
		// The visitor button signs in from the account screen; the screen then finishes and
		// exactly one account is stored.
		screen.findViewById(GetResource.getIdResource("regist_visitor")).performClick();
		waitFor(result);
		assertEquals(1001, result.code);
		assertTrue(screen.isFinishing());
		assertEquals(1, GCInternal.getInstance().doGetAccountCount());
	}

	@Test
	public void thirdBackCancelsLoginWith1008() throws Exception {
		Result result = login();
		LogoActivity logo = next(game, LogoActivity.class);
		// The first two back presses leave the callback untouched, so ok stays null; only the
		// third ends the login with ok false and code 1008.
		logo.onBackPressed();
		logo.onBackPressed();
		assertNull(result.ok);
		logo.onBackPressed();
		assertEquals(Boolean.FALSE, result.ok);
		assertEquals(1008, result.code);
	}

	@Test
	public void loginWithoutNetworkFailsWith1003() throws Exception {
		// With no active network the login answers 1003 before the call returns, since no wait
		// precedes the check, and starts no activity.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Result result = login();
		assertEquals(1003, result.code);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void passwordLoginSavesAccountAndWrongPasswordShowsServerText() throws Exception {
		gc.server.addUser("player1", "secret");
		Result result = new Result();
		// A wrong password only shows the server's message as a toast and leaves result.ok null,
		// so the same screen can be retried below.
		LoginActivity screen = passwordLogin(result, "player1", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(result.ok);

		InputBarText(screen, "password_input_area", "secret");
		screen.findViewById(GetResource.getIdResource("account_login")).performClick();
		waitFor(result);
		assertEquals(1001, result.code);
		assertTrue(screen.isFinishing());
		// The ternary yields null unless exactly one account is stored, so a missing or duplicate
		// account fails the equality as well as a wrong shown name.
		assertEquals("player1", GCInternal.getInstance().doGetAccountCount() == 1
				? ((com.nearme.gamecenter.open.core.account.AccountManager) GCInternal.getInstance().getService("account_service"))
						.getLastLoginUser().getShowAccountNameString() : null);
	}

	@Test
	public void registerAndForgotPasswordOpenWebPages() throws Exception {
		GCInternal.getInstance().doReLogin(new Result(), game);
		LoginActivity screen = next(game, LoginActivity.class);
		// Register opens WebActivity whose URL carries the IMEI as Ext-System; forget_password
		// starts an activity whose url extra is the find-password choice page.
		screen.findViewById(GetResource.getIdResource("regist_new_account")).performClick();
		WebActivity web = next(screen, WebActivity.class);
		assertTrue(web.mUrl.startsWith(URLProvider.GC_WEB_REGPWD + "?Ext-System=860000000000001;"));
		screen.findViewById(GetResource.getIdResource("forget_password")).performClick();
		assertEquals(URLProvider.GC_WEB_FINDPWDCHOICE, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void reLoginChecksTokenOfChosenAccount() throws Exception {
		gc.server.addUser("player1", "secret");
		Result first = new Result();
		passwordLogin(first, "player1", "secret");
		waitFor(first);

		Result result = new Result();
		GCInternal.getInstance().doReLogin(result, game);
		// With an account saved, re-login shows the switch-account dialog; populateItems makes
		// Robolectric build the ListView rows so getCount and performItemClick work.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(GetResource.getIdResource("dialog_switch_account_list_view"));
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// Clicking row 0 checks that entry's token; on success the callback gets 1001 and the
		// dialog is dismissed.
		shadowOf(list).performItemClick(0);
		waitFor(result);
		assertEquals(1001, result.code);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void expiredTokenLeadsToLoginWithReason() throws Exception {
		gc.server.addUser("player1", "secret");
		Result first = new Result();
		passwordLogin(first, "player1", "secret");
		waitFor(first);
		// Keeps the bare token: for a string shaped like oauth_token=k1&oauth_token_secret=s1 the
		// two splits give oauth_token=k1 and then k1.
		String token = GCInternal.getInstance().getAccessToken().split("&")[0].split("=")[1];
		// The server marks this token expired with reason 10002, so the token check after the
		// chooser click fails.
		gc.server.expireToken(token, 10002);

		Result result = new Result();
		GCInternal.getInstance().doReLogin(result, game);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(GetResource.getIdResource("dialog_switch_account_list_view"));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// The failed check removes the stored account; a count of zero marks the point where
		// LoginActivity has been started with the reason and account name as extras.
		waitFor(() -> GCInternal.getInstance().doGetAccountCount() == 0);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(10002, it.getIntExtra("extra_code", 0));
		assertEquals("player1", it.getStringExtra("extra_account"));
		// Building LoginActivity from that intent shows that reason 10002 selects the
		// nmgc_login_on_different_devices hint text.
		LoginActivity screen = org.robolectric.Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		assertEquals(screen.getString(GetResource.getStringResource("nmgc_login_on_different_devices")),
				((TextView) screen.findViewById(GetResource.getIdResource("account_pwd_has_changed_hint"))).getText().toString());
	}

	@Test
	public void accountDialogRefreshedBeforeShownListsAccounts() throws Exception {
		GcTestSupport.visitorLogin(game);
		List<AccountInfo> accounts = ((com.nearme.gamecenter.open.core.account.AccountManager) GCInternal.getInstance()
				.getService("account_service")).getAllAccounts();
		SwitchAccountDialog dialog = new SwitchAccountDialog(game, accounts, -1);
		// Refresh is called on the dialog before show, and once shown its list still holds two
		// rows.
		dialog.refresh(accounts);
		dialog.show();
		ListView list = (ListView) dialog.findViewById(GetResource.getIdResource("dialog_switch_account_list_view"));
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
	}
}
