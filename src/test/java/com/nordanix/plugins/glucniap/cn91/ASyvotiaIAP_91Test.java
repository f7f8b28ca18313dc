/*
 * Tests for the ASyvotiaIAP_91 adapter and NdCommplatform, whose getPage reports the last platform
 * page opened. Each test launches a fresh game on the live stage against GameServer, then drives
 * login, purchase, platform pages, the tool bar and the activity lifecycle through
 * ASyvotiaSDKManager. received("") is used only to run queued main-thread work before a view or
 * page is read. The product-table test reaches the private getProduct by reflection.
 */
package com.nordanix.plugins.glucniap.cn91;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.view.View;

import com.nd.commplatform.NdCommplatform;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_91Test {
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void launch() {
		GameServer.start();
		game = GameHost.launch();
		ASyvotiaSDKManager.Init(false);
		ASyvotiaSDKManager.GetGluonID("gluon-91");
	}

	/**
	 * Waits for OnLoginComplete and returns its message.
	 */
	private String login() {
		ASyvotiaSDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
		return received("OnLoginComplete");
	}

	@Test
	public void loginReportsTheSdkAccount() {
		assertTrue(ASyvotiaSDKManager.sdkHandle instanceof ASyvotiaIAP_91);
		String reply = login();
		// This channel fills only the status and user id; the name field stays empty.
		assertEquals("1|" + ASyvotiaSDKManager.GetUserID() + "|", reply);
		assertEquals("true", received("OnLoginKontagent"));
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
		assertNotNull(ASyvotiaSDKManager.GetUserID());
	}

	@Test
	public void switchAccountReportsTheAccountAsSwitched() {
		login();
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.SwitchAccount();
		until(() -> received("OnLoginComplete") != null);
		// The switch reports status 2 with the user id read afterwards, and the platform is left
		// on its account management page.
		assertEquals("2|" + ASyvotiaSDKManager.GetUserID() + "|", received("OnLoginComplete"));
		assertEquals("accountManage", NdCommplatform.getInstance().getPage());
	}

	@Test
	public void buyProductPaysTheServerOrderAndReportsItUnfinished() {
		login();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
		assertTrue(ASyvotiaSDKManager.Instance().GetOrder().startsWith("EW3"));
	}

	@Test
	public void buyProductWithoutAnOrderFails() {
		login();
		// The game server has no order for this product, so the purchase gets status 1 with empty
		// fields.
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.NONE", 1);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("1|||", received("OnBuyCompleteCallback"));
	}

	@Test
	public void platformCalls() {
		login();
		ASyvotiaSDKManager.ShowBBS();
		assertEquals("bbs", NdCommplatform.getInstance().getPage());

		// The tool bar is found by its tag in the decor view. Each SDKSetting call toggles it: the
		// first shows it, the second hides it. received("") runs the queued change before the
		// visibility is read.
		View toolBar = game.getWindow().getDecorView().findViewWithTag("NdToolBar");
		ASyvotiaSDKManager.SDKSetting();
		received("");
		assertEquals(View.VISIBLE, toolBar.getVisibility());
		ASyvotiaSDKManager.SDKSetting();
		received("");
		assertEquals(View.GONE, toolBar.getVisibility());

		ASyvotiaSDKManager.QuitGame();
		// QuitGame does not finish the activity at once, so the test waits for isFinishing before
		// checking the exit page.
		until(game::isFinishing);
		assertEquals("exit", NdCommplatform.getInstance().getPage());
	}

	@Test
	public void lifecycleShowsThePausePageAfterTheBackgroundAndReleasesTheToolBar() {
		// The process list set here is what the activity sees as its importance. In the
		// foreground, a pause, stop and resume opens no page.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				game.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(game);
		host.callActivityOnStop(game);
		host.callActivityOnResume(game);
		received("");
		assertNull(NdCommplatform.getInstance().getPage());

		// With IMPORTANCE_CACHED the app counts as backgrounded, so the same pause, stop and
		// resume cycle opens the pause page.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		host.callActivityOnPause(game);
		host.callActivityOnStop(game);
		host.callActivityOnResume(game);
		received("");
		assertEquals("pause", NdCommplatform.getInstance().getPage());

		// Destroying the activity removes the tool bar from the decor view.
		host.callActivityOnDestroy(game);
		assertNull(game.getWindow().getDecorView().findViewWithTag("NdToolBar"));
	}

	@Test
	public void productTableForDebugAndLive() throws Exception {
		// getProduct is private, so it is called through reflection. It maps a product id to the
		// platform's product code, with one table for debug and one for live.
		Method product = ASyvotiaIAP_91.class.getDeclaredMethod("getProduct", String.class);
		product.setAccessible(true);
		ASyvotiaIAP_91 handle = (ASyvotiaIAP_91) ASyvotiaSDKManager.sdkHandle;
		Debug.setDebug(true);
		assertEquals("110938-20131231-103725312-74", product.invoke(handle, "com.nordanix.ewarriors3.HC_360"));
		assertEquals("110938-20140218-100024551-61", product.invoke(handle, "com.nordanix.ewarriors3.HC_10"));
		Debug.setDebug(false);
		assertEquals("110528-20131224-133120781-75", product.invoke(handle, "com.nordanix.ewarriors3.HC_360"));
		assertEquals("110528-20131224-134048000-74", product.invoke(handle, "com.nordanix.ewarriors3.HC_440"));
		// An id that is in neither table gives an empty string, not null.
		assertEquals("", product.invoke(handle, "com.nordanix.ewarriors3.HC_999"));
	}
}
