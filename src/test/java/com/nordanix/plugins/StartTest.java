package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
		assertTrue(logo.isFinishing());
		SyvotiaUnityLauncherActivity game = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, next).setup().get();
		assertEquals(game, UnityPlayer.currentActivity);
		assertTrue(ASyvotiaSDKManager.sdkHandle instanceof ASyvotiaIAP_mi);
		assertEquals(3, Constants.CurrentChannel);
		ASyvotiaSDKManager.Init(false);
		assertEquals("http://pay-c3.live.example/trade_check?userid=", ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY);
	}
}
