/*
 * Info logging of the oauth client.
 */
package com.nearme.oauth.log;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
