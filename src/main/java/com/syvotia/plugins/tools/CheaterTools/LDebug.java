/*
 * Logging switch for the cheat tools. Both methods log under one tag with a "[java]" prefix, and
 * only while DEBUG is true.
 */
package com.syvotia.plugins.tools.CheaterTools;

import android.util.Log;

public class LDebug {
	/**
	 * It starts out true, and the same flag also decides whether CTManager shows toasts.
	 */
	public static boolean DEBUG = true;
	public static String TAG = "CheatTools";
	/**
	 * 设置调试状态
	 * 
	 * @param debug
	 *            true,则为调试状态，否则反之
	 */
	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * 打印普通Log信息
	 * 
	 * @param message
	 *            Log信息
	 */
	public static void Debug(String message) {
		if (DEBUG) {
			Log.d(TAG, "[java]" + message);
		}
	}

	/**
	 * 打印错误Log信息
	 * 
	 * @param message
	 *            Log信息
	 */
	public static void Error(String message) {
		if (DEBUG) {
			Log.e(TAG, "[java]" + message);
		}
	}
}
