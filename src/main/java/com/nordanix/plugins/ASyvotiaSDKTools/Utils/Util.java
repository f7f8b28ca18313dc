/*
 * Static helpers for the Unity host, built on the current game activity taken from UnityPlayer.
 * They cover resource lookup, toasts, alert dialogs, device and network queries, and opening
 * settings. Toasts go through a Handler on the activity's main looper. The Unity-facing alert runs
 * through runOnUiThread and reports the pressed button back to Unity with UnitySendMessage, while
 * the static singleAlert field limits that alert to one at a time.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class Util {
	/**
	 * Resource type names that callers pass as resType to GetResID.
	 */
	public static final String RES_STRING = "string";
	public static final String RES_DRAWABLE = "drawable";
	public static final String RES_LAYOUT = "layout";
	public static final String RES_ID = "id";
	public static final String LIVE = "0";
	public static final String DEBUG = "1";
	/**
	 * Holds the dialog shown by the Unity-facing ShowAlert until a button press or a cancel clears
	 * it. While it is non-null, further calls to that overload are ignored.
	 */
	static AlertDialog singleAlert;
	private static Build buildInfo = new Build();

	public static Activity GetGameActivity() {
		return UnityPlayer.currentActivity;
	}

	/**
	 * Looks the name up in the game's own package; Resources.getIdentifier returns 0 when no
	 * resource of that name and type exists.
	 */
	public static int GetResID(String res, String resType) {
		return GetGameActivity().getResources().getIdentifier(res, resType, GetGameActivity().getPackageName());
	}

	/**
	 * This is built during class initialization, so UnityPlayer.currentActivity must already be
	 * non-null when Util is first touched, or loading the class fails.
	 */
	public static Handler handler = new Handler(GetGameActivity().getMainLooper());

	public static void ShowToast(final int res) {
		// Posting to the main looper lets a toast be requested from any thread, including Unity's
		// own.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(GetGameActivity(), res, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowToast(final String str, final int duration) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(GetGameActivity(), str, duration).show();
			}
		});
	}

	public static void SetDebug(boolean isDebug) {
		Debug.setDebug(isDebug);
	}

	public static String GetDeviceName() {
		// Spaces become underscores, so a model named "ABC 12" is reported as "ABC_12".
		return Build.MODEL.replace(' ', '_');
	}

	public static String GetDeviceId() {
		String deviceId = SIM.GetDeviceId(GetGameActivity());
		// This method never returns null: a missing ID from the telephony service becomes "".
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}
	
	public static String getMacAddress() {
        WifiManager wifi = (WifiManager)GetGameActivity().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();
        // Follows the same null-to-empty rule as GetDeviceId.
        if (mac == null) {
        	mac = "";
        }
        return mac;
    }

	public static void ShowToast(final String str) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(GetGameActivity(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String GetSPType() {
		return SIM.GetSPType(GetGameActivity());
	}

	/**
	 * Builds and shows the dialog on the calling thread, so it must be called on the UI thread. A
	 * null or empty label leaves that button out. Both buttons share clicklistener, which tells
	 * them apart by its which argument.
	 */
	public static void ShowAlert(String title, String message, String buttonPositive, String buttonNegative, android.content.DialogInterface.OnClickListener clicklistener) {
		AlertDialog.Builder adb = new AlertDialog.Builder(GetGameActivity());
		AlertDialog dialog = adb.create();
		dialog.setTitle(title);
		dialog.setMessage(message);

		if (buttonPositive != null && !buttonPositive.equals("")) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonPositive, clicklistener);
		}

		if (buttonNegative != null && !buttonNegative.equals("")) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNegative, clicklistener);
		}

		dialog.setCancelable(false);
		dialog.show();
	}

	public static void ShowAlert(final String gameObject, final String callbackName, final String title, final String message, final String buttonPositive, final String buttonNegative, final String buttonNeutral) {
		Debug.LogDebug("ShowAlert( " + gameObject + ", " + callbackName + ", " + title + ", " + message + ", " + buttonPositive + ", " + buttonNegative + ", " + buttonNeutral + " )");
		if (singleAlert == null) {
			GetGameActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (singleAlert != null) {
						return;
					}
					DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Debug.LogDebug("UnitySendMessage " + callbackName + "( " + which + " )");
							// The button code is sent as text: BUTTON_POSITIVE (-1) arrives in
							// Unity as "-1", BUTTON_NEGATIVE as "-2" and BUTTON_NEUTRAL as "-3".
							UnityPlayer.UnitySendMessage(gameObject, callbackName, Integer.toString(which));
							dialog.dismiss();
							// Clearing the field after dismissing lets the next ShowAlert call
							// show a new dialog.
							singleAlert = null;
						}
					};
					DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// A cancel is reported to Unity exactly like a press of the negative
							// button.
							Debug.LogDebug("UnitySendMessage " + callbackName + "( " + DialogInterface.BUTTON_NEGATIVE + " )");
							UnityPlayer.UnitySendMessage(gameObject, callbackName, Integer.toString(DialogInterface.BUTTON_NEGATIVE));
							singleAlert = null;
						}
					};
					AlertDialog.Builder adb = new AlertDialog.Builder(GetGameActivity());
					AlertDialog dialog = adb.create();
					
					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setOnCancelListener(cancellistener);
					if (buttonPositive != null && !buttonPositive.equals("")) {
						dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonPositive, clicklistener);
					}
					if (buttonNegative != null && !buttonNegative.equals("")) {
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNegative, clicklistener);
					}
					if (buttonNeutral != null && !buttonNeutral.equals("")) {
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonNeutral, clicklistener);
					}
					// Because the dialog is not cancelable, the back key does not close it, so
					// Unity normally hears back only through a button press.
					dialog.setCancelable(false);
					dialog.show();
					singleAlert = dialog;
				}
			});
		}
	}

	public static String GetPackageName() {
		return GetGameActivity().getPackageName();
	}
	
	public static boolean GetWifiStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager)GetGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns true only when the Wi-Fi network is currently connected.
		return wifiNetworkInfo.isConnected();
	}
	
	public static String GetNetworkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager)GetGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if (wifiNetworkInfo != null) {
	    	// Returns the active network's type name, such as "WIFI" or "MOBILE"; an empty string
	    	// means there is no active network.
	    	return wifiNetworkInfo.getTypeName();
        }else{
        	return "";
        }
		
	}
	
	public static void OpenSetting() {
		// Opens the system Wi-Fi settings screen on top of the game.
		GetGameActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
	}
	
	public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) GetGameActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = GetGameActivity().getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A process counts only if its name equals the app's package name and its importance
            // is foreground; a null process list gives false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
