/*
 * Covers the channel's login, purchase, pay result, quit, settings and user-info paths. Each test
 * launches the host activity, initialises the SDK with true and sets a gluon id, and the login
 * helper calls Login and waits for OnLoginComplete. The SDK checks its session against LOGIN_HOST.
 * A test may point that host at a failing handler, and the After method points it back at the game
 * server so the next test starts with a working login.
 */
package com.nordanix.plugins.glucniap.uc;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.glucniap.uc.appserver.UCUserInfo;
import com.nordanix.plugins.glucniap.uc.callback.UCCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.StandInNet;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_UCTest {
	/**
	 * This is the host the session check is sent to. StandInNet.serve swaps the handler that
	 * answers for it.
	 */
	private static final String LOGIN_HOST = "auth-c2.staging.example";

	@Before
	public void launch() {
		GameServer.start();
		GameHost.launch();
		ASyvotiaSDKManager.Init(true);
		ASyvotiaSDKManager.GetGluonID("gluon-2");
	}

	@After
	public void restoreServer() {
		StandInNet.serve(LOGIN_HOST, GameServer.start());
	}

	private static void login() {
		ASyvotiaSDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
	}

	@Test
	public void loginChecksTheSessionWithTheGameServer() {
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());
		login();
		assertEquals("true", received("OnLoginKontagent"));
		// The login message holds code 1, a numeric user id and an empty last field.
		assertTrue(received("OnLoginComplete").matches("1\\|\\d+\\|"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
		assertEquals("1|" + ASyvotiaSDKManager.GetUserID() + "|", received("OnLoginComplete"));
	}

	@Test
	public void failedSessionCheckOffersRetry() {
		// A reply with status "error" fails the session check. Login then reports false to
		// OnLoginKontagent and shows a retry dialog.
		StandInNet.serve(LOGIN_HOST, exchange -> StandInNet.reply(exchange, 200, "{\"status\":\"error\",\"data\":{}}"));
		ASyvotiaSDKManager.Login();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("false", received("OnLoginKontagent"));
		assertEquals("获取令牌失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());

		// The working server is restored before the positive button is pressed, so the retried
		// check succeeds.
		StandInNet.serve(LOGIN_HOST, GameServer.start());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> received("OnLoginComplete") != null);
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
	}

	@Test
	public void buyProductGetsAnOrderAndPaysUnpaid() {
		login();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
		until(() -> received("OnBuyCompleteCallback") != null);
		// The order came from the game server but was not paid. The callback carries -2, the
		// product id and two empty fields.
		assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
		assertEquals("交易进行中", ShadowToast.getTextOfLatestToast());
		// Orders from the game server start with EW3.
		assertTrue(ASyvotiaSDKManager.Instance().GetOrder().startsWith("EW3"));

		// The game server refuses an order for a product it does not sell.
		UnityPlayer.messages.clear();
		// The messages were cleared above, so this wait sees the refusal, which reports code 1 and
		// empty fields.
		ASyvotiaSDKManager.BuyProduct("gem", 1);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("1|||", received("OnBuyCompleteCallback"));
		assertEquals("获取订单失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultCodes() {
		// PayInfo supplies the product id p1 that the -2 callback carries.
		ASyvotiaSDKManager.Instance().mPayInfo = PayInfo
				.parseJson("{\"status\":\"ok\",\"data\":{\"order\":\"o1\",\"productID\":\"p1\",\"fee\":\"3\"}}");
		// Code 0 sends no buy callback, while -500 reports the order as -2.
		UCCallback.Instance().payResultListener.callback(0, null);
		assertNull(received("OnBuyCompleteCallback"));
		UCCallback.Instance().payResultListener.callback(-500, null);
		assertEquals("-2|p1||", received("OnBuyCompleteCallback"));
	}

	@Test
	public void quitGameEndsTheSdkAndLoginInitialisesItAgain() {
		login();
		// A second login after QuitGame still completes. Clearing the messages first keeps the
		// first login's message from satisfying the wait.
		ASyvotiaSDKManager.QuitGame();
		UnityPlayer.messages.clear();
		login();
		assertEquals("1|" + ASyvotiaSDKManager.GetUserID() + "|", received("OnLoginComplete"));
	}

	@Test
	public void sdkSettingTogglesTheFloatButtonUntilDestroy() {
		login();
		// The starting state is read rather than assumed, and each SDKSetting call is checked for
		// flipping it.
		boolean shown = ASyvotiaSDKManager.floatButtonShow;
		ASyvotiaSDKManager.SDKSetting();
		// The toggle runs on the main looper, so the looper is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!shown, ASyvotiaSDKManager.floatButtonShow);

		// The activity's onDestroy removes the float button, so nothing more is shown.
		ASyvotiaSDKManager.sdkHandle.OnDestroy();
		ASyvotiaSDKManager.SDKSetting();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!shown, ASyvotiaSDKManager.floatButtonShow);
	}

	@Test
	public void userInfoParsing() {
		// parseJson returns null for input that is empty or is not JSON.
		assertNull(UCUserInfo.parseJson(""));
		assertNull(UCUserInfo.parseJson("<html>"));
		UCUserInfo ok = UCUserInfo.parseJson("{\"status\":\"ok\",\"data\":{\"id\":\"42\"}}");
		assertTrue(ok.isValid());
		assertEquals("42", ok.getId());
		assertFalse(UCUserInfo.parseJson("{\"status\":\"error\",\"data\":{\"id\":\"42\"}}").isValid());
		// A status of ok without an id gives an invalid user with an empty id rather than null.
		UCUserInfo noId = UCUserInfo.parseJson("{\"status\":\"ok\"}");
		assertFalse(noId.isValid());
		assertEquals("", noId.getId());
	}
}
