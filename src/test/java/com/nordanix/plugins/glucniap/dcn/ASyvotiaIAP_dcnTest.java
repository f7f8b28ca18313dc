/*
 * Tests for the ASyvotiaIAP_dcn adapter and the Downjoy object it drives. The login helper
 * launches a fresh game on the live stage against GameServer, sets a gluon id and waits for
 * OnLoginComplete. The tests then check the logo, the login reply, account switch, purchase and
 * the member centre through ASyvotiaSDKManager and UnityPlayer messages.
 */
package com.nordanix.plugins.glucniap.dcn;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.downjoy.Downjoy;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ASyvotiaIAP_dcnTest {
	private String login() {
		GameServer.start();
		GameHost.launch();
		ASyvotiaSDKManager.Init(false);
		ASyvotiaSDKManager.GetGluonID("gluon-dcn");
		ASyvotiaSDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
		return received("OnLoginComplete");
	}

	@Test
	public void launchShowsTheLogoBeforeTheUnityActivity() {
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		// The logo's content view is a group whose first child is the image, and its drawable must
		// come from the logo_dcn resource.
		ImageView image = (ImageView) ((ViewGroup) shadowOf(logo).getContentView()).getChildAt(0);
		assertEquals(logo.getResources().getIdentifier("logo_dcn", "drawable", logo.getPackageName()),
				shadowOf(image.getDrawable()).getCreatedFromResId());
		// launch clears sdkHandle first, so this checks the adapter chosen on a fresh start.
		GameHost.launch();
		assertTrue(ASyvotiaSDKManager.sdkHandle instanceof ASyvotiaIAP_dcn);
	}

	@Test
	public void loginReportsTheAccountTheGameServerChecked() {
		String reply = login();
		String mid = ASyvotiaSDKManager.GetUserID();
		// The name field is "dj" followed by the member id.
		assertEquals("1|" + mid + "|dj" + mid, reply);
		assertEquals("true", received("OnLoginKontagent"));
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
	}

	@Test
	public void switchAccountLogsInAgainAsSwitched() {
		login();
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.SwitchAccount();
		until(() -> received("OnLoginComplete") != null);
		String mid = ASyvotiaSDKManager.GetUserID();
		// Status 2 marks a switch. The user id is read after the new login.
		assertEquals("2|" + mid + "|dj" + mid, received("OnLoginComplete"));
	}

	@Test
	public void buyProductGetsAnOrderAndLeavesItToVerification() {
		login();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
		assertTrue(ASyvotiaSDKManager.Instance().GetOrder().startsWith("EW3"));

		// Cleared so the failure reply is not mistaken for the first purchase's callback.
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.NONE", 1);
		until(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("1|||", received("OnBuyCompleteCallback"));
	}

	@Test
	public void showBBSOpensTheMemberCentre() {
		login();
		ASyvotiaSDKManager.ShowBBS();
		// Runs queued main-thread work before asking whether the member centre is shown.
		received("");
		assertTrue(Downjoy.getInstance().isMemberCenterShown());
	}
}
