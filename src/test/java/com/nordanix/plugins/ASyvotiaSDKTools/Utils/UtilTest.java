/*
 * Checks the static helpers in Util and SIM from inside a running SyvotiaUnityLauncherActivity.
 * The activity is reached by starting SyvotiaLogoActivity and following the intent it starts next.
 * Alerts send the pressed button to Unity through UnityPlayer.messages, toasts can be requested
 * from any thread, and the device and network getters read values planted through Robolectric
 * shadows.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void setUp() {
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		game = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
		UnityPlayer.messages.clear();
		// singleAlert is a static field, and while an alert is held there further ShowAlert calls
		// are ignored, so it is cleared for every test.
		Util.singleAlert = null;
	}

	@Test
	public void alertSendsPressedButtonToUnity() {
		Util.ShowAlert("GameUI", "OnAlert", "提示", "网络已断开", "确定", "取消", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络已断开", shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Unity receives {object, method, button}, where the button is the Android constant:
		// BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3.
		assertArrayEquals(new String[] { "GameUI", "OnAlert", "-1" }, UnityPlayer.messages.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertsShowOneAtATime() {
		Util.ShowAlert("GameUI", "OnAlert", "A", "first", "确定", "取消", "稍后");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// While the first alert is still showing, this second call is dropped, not queued. The
		// latest dialog stays the first, after it closes the third one is shown, and only two
		// messages are sent in total.
		Util.ShowAlert("GameUI", "OnAlert", "B", "second", "确定", "取消", "稍后");
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		press(first, DialogInterface.BUTTON_NEUTRAL);

		Util.ShowAlert("GameUI", "OnAlert", "C", "third", "确定", "取消", "");
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("third", shadowOf(third).getMessage());
		press(third, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, UnityPlayer.messages.size());
		assertEquals("-3", UnityPlayer.messages.get(0)[2]);
		assertEquals("-2", UnityPlayer.messages.get(1)[2]);
	}

	@Test
	public void toastsShowFromAnyThread() throws Exception {
		// ShowToast is called from a plain thread with no looper. The assertions run only after
		// the main looper is idled, which runs anything ShowToast posted there.
		Thread unity = new Thread() {
			public void run() {
				Util.ShowToast("连接成功");
				// ShowToast also takes a resource id, found here by name through GetResID; the
				// string iap_item_name is expected to read "宝石".
				Util.ShowToast(Util.GetResID("iap_item_name", Util.RES_STRING));
				Util.ShowToast("请稍候", Toast.LENGTH_LONG);
			}
		};
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("连接成功"));
		assertTrue(ShadowToast.showedToast("宝石"));
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void deviceGettersReadTheDevice() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Planted values: a device id, a subscriber id starting 46003, which makes GetSPType
		// return SIM_TYPE_CT, a model name with a space and a Wi-Fi MAC.
		shadowOf(tm).setDeviceId("865000000000001");
		shadowOf(tm).setSubscriberId("460030123456789");
		ShadowBuild.setModel("MI 3W");
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("0c:1d:af:00:00:01");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		assertEquals("865000000000001", Util.GetDeviceId());
		// The space in the model name comes back as an underscore.
		assertEquals("MI_3W", Util.GetDeviceName());
		assertEquals("0c:1d:af:00:00:01", Util.getMacAddress());
		assertEquals(SIM.SIM_TYPE_CT, Util.GetSPType());
		assertEquals("com.nordanix.ewarriors3.mi", Util.GetPackageName());
		assertTrue(Util.isAppOnForeground());

		// A null device id is returned as an empty string.
		shadowOf(tm).setDeviceId(null);
		assertEquals("", Util.GetDeviceId());
	}

	@Test
	public void networkGettersAndWifiSettings() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the name unset
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// GetWifiStatus follows the Wi-Fi entry's connection state, and GetNetworkStatus returns
		// the active network's type name, or "" when there is no active network.
		assertTrue(Util.GetWifiStatus());
		assertEquals("WIFI", Util.GetNetworkStatus());

		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(Util.GetWifiStatus());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", Util.GetNetworkStatus());

		Util.OpenSetting();
		// OpenSetting starts the Wi-Fi settings screen from the game activity.
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void spTypeFollowsChineseOperatorCodes() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The prefix decides: 46000 and 46002 map to SIM_TYPE_CM, 46001 to SIM_TYPE_CU and 46003
		// to SIM_TYPE_CT, while 46011, a non-460 id, a four-digit id and null all give null.
		String[][] cases = {
				{ "460001234567890", SIM.SIM_TYPE_CM },
				{ "460021234567890", SIM.SIM_TYPE_CM },
				{ "460011234567890", SIM.SIM_TYPE_CU },
				{ "460031234567890", SIM.SIM_TYPE_CT },
				{ "460111234567890", null },
				{ "310261234567890", null },
				{ "4600", null },
				{ null, null },
		};
		for (String[] c : cases) {
			shadowOf(tm).setSubscriberId(c[0]);
			// The subscriber id is used as the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], SIM.GetSPType(game));
		}
	}

	/**
	 * Idling the main looper after the click runs any work the click posted before the test looks
	 * at messages or dialog state.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
