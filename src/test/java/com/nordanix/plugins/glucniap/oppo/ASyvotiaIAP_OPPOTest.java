/*
 * Tests for the ASyvotiaIAP_OPPO adapter, using the GcTestSupport rule. Its next returns the
 * activity of the given class started from the game, and its waitFor polls a condition. The game
 * activity is built directly rather than through GameHost.launch. So setUp clears the login user
 * and the Unity messages itself, then waits until Init has stored an app code in the SDK's shared
 * preferences.
 */
package com.nordanix.plugins.glucniap.oppo;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.WebActivity;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.nordanix.plugins.glucniap.oppo.login.LoginProcess;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_OPPOTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void setUp() throws Exception {
		// uInfo is cleared so no earlier login carries into this test.
		LoginProcess.Instance().uInfo = null;
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class).setup().get();
		ASyvotiaSDKManager.Init(false);
		// An open.appcode above zero marks the SDK as initialised; -1 is the default read when the
		// key is absent.
		waitFor(() -> game.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1) > 0);
	}

	private void login() throws Exception {
		ASyvotiaSDKManager.Login();
		// Login opens the SDK's LogoActivity from the game, and next builds it so the sign-in can
		// go on.
		next(game, LogoActivity.class);
		waitFor(() -> GameHost.received("OnLoginComplete") != null);
	}

	@Test
	public void loginSendsUserIdToGame() throws Exception {
		login();
		assertTrue(ASyvotiaSDKManager.sdkHandle instanceof ASyvotiaIAP_OPPO);
		// 10001 is the user id the sign-in returns; the name field is empty.
		assertEquals("1|10001|", GameHost.received("OnLoginComplete"));
		assertEquals("10001", ASyvotiaSDKManager.GetUserID());
		assertFalse("landscape game gets the landscape logo", GameCenterSettings.isOritationPort);
	}

	@Test
	public void cancelledLoginOffersRetryWhichStartsLoginAgain() throws Exception {
		ASyvotiaSDKManager.Login();
		LogoActivity logo = next(game, LogoActivity.class);
		// The back presses cancel the sign-in. The cancelled sign-in reports false on
		// OnLoginKontagent and offers a retry dialog.
		logo.onBackPressed();
		logo.onBackPressed();
		logo.onBackPressed();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("必须登录才可继续游戏，是否继续?", shadowOf(alert).getMessage().toString());
		assertEquals("false", GameHost.received("OnLoginKontagent"));
		// The positive button retries, which starts LogoActivity from the game again.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(LogoActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showBBSOpensGamesPage() throws Exception {
		login();
		ASyvotiaSDKManager.ShowBBS();
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		// The games page is opened with the type extra set to 1.
		assertEquals(1, it.getIntExtra("type", 0));
	}
}
