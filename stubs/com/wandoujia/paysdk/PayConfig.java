/* Stand-in for the Wandoujia SDK's app registration: sign-in works only after init. */
package com.wandoujia.paysdk;

import android.app.Activity;

public class PayConfig {
	private static Long appKey;
	private static String secret;

	public static synchronized void init(Activity activity, Long appKey, String secret) {
		PayConfig.appKey = appKey;
		PayConfig.secret = secret;
	}

	public static synchronized boolean isInitialised() {
		return appKey != null && secret != null;
	}
}
