/*
 * Checks the launch chain and how the channel and stage settings are derived. The logo activity
 * hands off to the Unity launcher. The package name sets Constants.CurrentChannel. The debug flag
 * together with the channel picks the login and billing base URLs. With Robolectric's own package,
 * a launch yields channel 3 and the ASyvotiaIAP_mi adapter.
 */
package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.BaseURLProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.nordanix.plugins.glucniap.mi.ASyvotiaIAP_mi;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsUnityActivityWithMiHandle() {
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(SyvotiaUnityLauncherActivity.class.getName(), next.getComponent().getClassName());
		// The logo activity finishes once it has started the game activity.
		assertTrue(logo.isFinishing());
		SyvotiaUnityLauncherActivity game = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, next).setup().get();
		// Building the Unity activity registers it as UnityPlayer.currentActivity, which the
		// channel lookup below reads its package name from.
		assertEquals(game, UnityPlayer.currentActivity);
		assertTrue(ASyvotiaSDKManager.sdkHandle instanceof ASyvotiaIAP_mi);
		assertEquals(3, Constants.CurrentChannel);
		// Init(false) is the live stage. The verify-pay URL must end with an empty userid=
		// parameter.
		ASyvotiaSDKManager.Init(false);
		assertTrue(ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY.endsWith("trade_check?userid="));
	}

	@Test
	public void channelComesFromThePackageName() {
		// launch gives a fresh manager. Each case then swaps currentActivity, so GetIAPInstance
		// sees a different package name.
		GameHost.launch();
		String[][] cases = { { "com.nordanix.ewarriors3.cn360", "1" }, { "com.nordanix.ewarriors3.cn91", "4" },
				{ "com.nordanix.ewarriors3.uc", "2" }, { "com.nordanix.ewarriors3.wdj", "5" },
				{ "com.nordanix.ewarriors3.dcn", "6" }, { "com.nordanix.ewarriors3.baidu", "7" },
				{ "com.nordanix.ewarriors3.cmge", "8" }, { "com.nordanix.ewarriors3.oppo", "9" } };
		for (final String[] c : cases) {
			// getMainLooper is overridden because an Activity that was never attached has no base
			// context to delegate to.
			UnityPlayer.currentActivity = new android.app.Activity() {
				@Override
				public String getPackageName() {
					return c[0];
				}

				@Override
				public android.os.Looper getMainLooper() {
					return android.os.Looper.getMainLooper();
				}
			};
			ASyvotiaSDKManager.Instance().GetIAPInstance();
			// The package name is the assertion message, so a failing case names itself. For
			// example, a package ending in .oppo must give channel 9.
			assertEquals(c[0], Integer.parseInt(c[1]), Constants.CurrentChannel);
		}
	}

	@Test
	public void baseUrlsFollowStageAndChannel() {
		// Because the asserts follow each change to the channel or debug flag without a relaunch,
		// BaseURLProcess must read both on every call.
		Constants.CurrentChannel = 3;
		Debug.setDebug(true);
		assertEquals("http://auth-c3.staging.example/", BaseURLProcess.Instance().GetLoginBaseURL());
		assertEquals("http://pay-c3.staging.example/", BaseURLProcess.Instance().GetBillingBaseURL());
		Debug.setDebug(false);
		assertEquals("http://auth-c3.live.example/", BaseURLProcess.Instance().GetLoginBaseURL());
		assertEquals("http://pay-c3.live.example/", BaseURLProcess.Instance().GetBillingBaseURL());
		// Channel 1 adds a path after the host, unlike channel 3.
		Constants.CurrentChannel = 1;
		assertEquals("http://auth-c1.live.example/qihooserver/qihoo/", BaseURLProcess.Instance().GetLoginBaseURL());
	}
}
