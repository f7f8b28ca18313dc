/*
 * Error and debug logging of the SDK core.
 */
package com.nearme.gamecenter.open.core.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "GameCenterSDK";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
