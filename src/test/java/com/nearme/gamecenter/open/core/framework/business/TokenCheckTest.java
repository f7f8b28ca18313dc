/*
 * Covers what a stored visitor account's token check leads to after re-login or auto login. setUp
 * signs a visitor in and keeps its bare token, so each test can revoke or expire it on the server,
 * or stop the server, before the check runs. Depending on the answer, the account is dropped and
 * LoginActivity is started with a reason code, or the account and chooser dialog are kept and a
 * retry toast shows.
 */
package com.nearme.gamecenter.open.core.framework.business;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.GcTestSupport.Result;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.core.LoginActivity;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the token checks of a stored account lead to. */
@RunWith(RobolectricTestRunner.class)
public class TokenCheckTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;
	private String token;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
		visitorLogin(game);
		// For a string shaped like oauth_token=k1&oauth_token_secret=s1 the two splits yield k1.
		token = GCInternal.getInstance().getAccessToken().split("&")[0].split("=")[1];
	}

	/**
	 * Re-login with a stored account opens the chooser; populateItems builds its rows so row 0 can
	 * be clicked, which starts the token check.
	 */
	private Dialog pickFirstAccount(Result result) {
		GCInternal.getInstance().doReLogin(result, game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(GetResource.getIdResource("dialog_switch_account_list_view"));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		return dialog;
	}

	@Test
	public void unknownTokenDropsAccountAndAsksLoginWithoutReason() throws Exception {
		// A revoked token is unknown to the server; the account is removed and LoginActivity gets
		// extra_code 1, where an expired token passes its reason instead.
		gc.server.revokeToken(token);
		pickFirstAccount(new Result());
		waitFor(() -> GCInternal.getInstance().doGetAccountCount() == 0);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("extra_code", 0));
	}

	@Test
	public void unreachableServerKeepsAccountAndChooser() throws Exception {
		// With the server stopped the check cannot get an answer: a retry toast shows, the dialog
		// stays open, the account stays stored and the callback gets no answer.
		gc.server.stop();
		Result result = new Result();
		Dialog dialog = pickFirstAccount(result);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(game.getString(GetResource.getStringResource("nmgc_global_loginretry")), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, GCInternal.getInstance().doGetAccountCount());
		assertNull(result.ok);
	}

	@Test
	public void autoLoginAfterRestartWithStaleTokenDropsItAndAsksLogin() throws Exception {
		gc.server.expireToken(token, 10000);
		// Clearing sInstance and calling init again rebuilds GCInternal as after a restart, so
		// auto login starts from the stored account whose token expired with reason 10000.
		GcTestSupport.setStatic(GCInternal.class, "sInstance", null);
		GameCenterSDK.init(GcTestSupport.SETTINGS, game);
		Result result = new Result();
		GCInternal.getInstance().doAutoLogin(result, game);
		LogoActivity logo = next(game, LogoActivity.class);
		waitFor(() -> GCInternal.getInstance().doGetAccountCount() == 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
