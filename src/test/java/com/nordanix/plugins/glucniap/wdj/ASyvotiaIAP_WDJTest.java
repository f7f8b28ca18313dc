/*
 * Covers login, login errors, purchases, account switching and the splash screen on this channel.
 * Each test launches the host activity, initialises the SDK with true and sets a gluon id, and the
 * login helper calls Login and waits for OnLoginComplete. Login errors are raised by calling the
 * SDK callback's onError directly. The splash test builds SyvotiaLogoActivity on its own to time
 * when the game activity starts.
 */
package com.nordanix.plugins.glucniap.wdj;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.nordanix.plugins.glucniap.wdj.callback.WDJCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_WDJTest {
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void launch() {
		GameServer.start();
		game = GameHost.launch();
		ASyvotiaSDKManager.Init(true);
		ASyvotiaSDKManager.GetGluonID("gluon-5");
	}

	private static void login() {
		ASyvotiaSDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
	}

	@Test
	public void loginReportsTheSdkAccount() {
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());
		login();
		assertEquals("true", received("OnLoginKontagent"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
		assertEquals("1|" + ASyvotiaSDKManager.GetUserID() + "|", received("OnLoginComplete"));
	}

	@Test
	public void loginErrorAsksToRetryOrLeaves() {
		// Calling onError directly acts as a failed login reported by the SDK.
		WDJCallback.Instance().loginCallback.onError(-1, "cancelled");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button retries the login, which then completes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> received("OnLoginComplete") != null);
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());

		// Clearing the shadow's dialog record makes the next wait see the new dialog. Otherwise it
		// would return at once on the old one.
		ShadowAlertDialog.reset();
		WDJCallback.Instance().loginCallback.onError(-1, "cancelled");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button leaves the game by finishing its activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> game.isFinishing());
	}

	@Test
	public void buyProductGetsAnOrderAndPaysUnpaid() {
		login();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_120", 120);
		until(() -> received("OnBuyCompleteCallback") != null);
		// The callback holds -2, the product id and two empty fields: the order exists but is
		// unpaid.
		assertEquals("-2|com.nordanix.ewarriors3.HC_120||", received("OnBuyCompleteCallback"));
		assertEquals("交易进行中", ShadowToast.getTextOfLatestToast());
		assertTrue(ASyvotiaSDKManager.Instance().GetOrder().startsWith("EW3"));

		// The game server refuses an order for a product it does not sell.
		UnityPlayer.messages.clear();
		// An unknown product gets no order, and the callback reports code 1 with every field
		// empty.
		ASyvotiaSDKManager.BuyProduct("gem", 1);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("1|||", received("OnBuyCompleteCallback"));
		assertEquals("获取订单失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccountLogsInAgain() {
		login();
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.SwitchAccount();
		until(() -> received("OnLoginComplete") != null);
		// A switch completes with code 2 instead of the 1 that a first login gives.
		assertEquals("2|" + ASyvotiaSDKManager.GetUserID() + "|", received("OnLoginComplete"));
		assertEquals("登录成功,请退出游戏重进", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoShowsForHalfASecondBeforeTheGame() {
		// The start time is taken before the activity is built, so the measured gap covers the
		// whole logo display.
		long start = System.currentTimeMillis();
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		// The first child of the content view is the logo layout, and its first child holds the
		// logo image.
		ViewGroup layout = (ViewGroup) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
		until(() -> shadowOf(logo).peekNextStartedActivity() != null);
		// At least 500 ms pass before the game activity starts.
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertEquals(SyvotiaUnityLauncherActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
