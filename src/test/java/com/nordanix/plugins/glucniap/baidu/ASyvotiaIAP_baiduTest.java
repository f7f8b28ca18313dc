/*
 * Tests for this channel's adapter. They run against GameServer, and the login host is the staging
 * one because Init(true) selects the staging stage. Each test launches a fresh game, initialises
 * it and sets a gluon id, then drives login, purchase or account switch through ASyvotiaSDKManager
 * and polls UnityPlayer messages and toasts. One test replaces the login host's handler with one
 * that fails first, and restoreServer serves a plain GameServer there again after every test.
 */
package com.nordanix.plugins.glucniap.baidu;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.nordanix.plugins.glucniap.baidu.login.UserInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.StandInNet;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_baiduTest {
	/**
	 * Login host for channel 7 on the staging stage, following the auth-c<channel> pattern
	 * StartTest checks for channel 3.
	 */
	private static final String LOGIN_HOST = "auth-c7.staging.example";

	@Before
	public void launch() {
		// A new process starts with debug off until the game's Init.
		Debug.setDebug(false);
		GameServer.start();
		GameHost.launch();
		ASyvotiaSDKManager.Init(true);
		ASyvotiaSDKManager.GetGluonID("gluon-7");
	}

	@After
	public void restoreServer() {
		// Serves the login host with a fresh GameServer, so a handler installed by one test does
		// not remain for the next.
		StandInNet.serve(LOGIN_HOST, GameServer.start());
	}

	private static void login() {
		ASyvotiaSDKManager.Login();
		// Login is complete once OnLoginComplete has arrived.
		until(() -> received("OnLoginComplete") != null);
	}

	@Test
	public void initUsesStageCredentialsInDebugAndLoginChecksTheSession() {
		// The first DkPlatform log line must name the stage app id, because Init was passed true.
		assertTrue(ShadowLog.getLogsForTag("DkPlatform").get(0).msg.contains("YOUR_STAGE_APP_ID"));
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());
		login();
		String uid = ASyvotiaSDKManager.GetUserID();
		// The reply reads status|user id|name. Status 1 is success, and this server names each
		// user "player" followed by the id.
		assertEquals("1|" + uid + "|player" + uid, received("OnLoginComplete"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
	}

	@Test
	public void failedSessionCheckLogsOutAndLogsInAgain() {
		// The one-element array lets the lambda count calls. The first session check gets
		// error_code 3, and later checks get the normal GameServer reply.
		int[] checks = { 0 };
		StandInNet.serve(LOGIN_HOST, exchange -> {
			if (checks[0]++ == 0) {
				StandInNet.reply(exchange, 200, "{\"error_code\":\"3\",\"error_msg\":\"expired\"}");
			} else {
				GameServer.start().handle(exchange);
			}
		});
		ASyvotiaSDKManager.Login();
		// The failed check reports false on OnLoginKontagent before the automatic login that
		// follows it.
		until(() -> received("OnLoginKontagent") != null);
		assertEquals("false", received("OnLoginKontagent"));
		assertEquals("获取用户信息失败 expired", ShadowToast.getTextOfLatestToast());
		until(() -> received("OnLoginComplete") != null);
		// Two checks: the refused one and the one made by the login that followed.
		assertEquals(2, checks[0]);
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
	}

	@Test
	public void buyProductGetsAnOrderAndPaysUnpaid() {
		login();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_60", 60);
		until(() -> received("OnBuyCompleteCallback") != null);
		// Status -2 with the product id and empty trailing fields is the unfinished-purchase
		// reply.
		assertEquals("-2|com.nordanix.ewarriors3.HC_60||", received("OnBuyCompleteCallback"));
		assertEquals("交易进行中", ShadowToast.getTextOfLatestToast());
		// Orders from the game server start with EW3.
		assertTrue(ASyvotiaSDKManager.Instance().GetOrder().startsWith("EW3"));

		// The game server refuses an order for a product it does not sell.
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.BuyProduct("gem", 1);
		until(() -> received("OnBuyCompleteCallback") != null);
		// Status 1 with all fields empty is the reply when no order was obtained.
		assertEquals("1|||", received("OnBuyCompleteCallback"));
		assertEquals("获取订单失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccountLogsOutAndAsksForARestart() {
		login();
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.SwitchAccount();
		until(() -> received("OnLoginComplete") != null);
		// Status 2 with an empty id and name: the user is logged out, not moved to another
		// account.
		assertEquals("2||", received("OnLoginComplete"));
		assertEquals("用户已注销，请重启游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());
	}

	@Test
	public void logoShowsForHalfASecondBeforeTheGame() {
		// The start time is wall-clock time, so the assertion below measures real elapsed time,
		// not looper time.
		long start = System.currentTimeMillis();
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		// The content view's first child is the logo layout, and that layout's first child is the
		// image that must have a drawable.
		ViewGroup layout = (ViewGroup) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
		until(() -> shadowOf(logo).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertEquals(SyvotiaUnityLauncherActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sessionReplyParsing() {
		// Empty input and a reply without error_msg both give null. error_code 0 with an
		// error_msg, even an empty one, is valid. A nonzero code is invalid and keeps its message.
		assertNull(UserInfo.parseJson(""));
		assertNull(UserInfo.parseJson("{\"error_code\":\"0\"}"));
		assertFalse(UserInfo.parseJson("{\"error_code\":\"0\",\"error_msg\":\"\"}").isInvalid());
		UserInfo refused = UserInfo.parseJson("{\"error_code\":\"1\",\"error_msg\":\"bad\"}");
		assertTrue(refused.isInvalid());
		assertEquals("bad", refused.getErrMsg());
	}
}
