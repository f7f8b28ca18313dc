/*
 * Stand-in for the Xiaomi game SDK (sign-in and payment service). Sign-in succeeds for a local
 * account kept in the app's preferences, with a new session each time; payment never charges and
 * answers unpaid. Every result is delivered later on the main thread, as the SDK does.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiCommplatform {
	/** Payment failed: the stand-in never takes money. */
	public static final int PAY_FAILED = -18003;

	private static MiCommplatform instance;
	/** Sessions handed out and not yet logged out, by uid; the game server's check reads them. */
	private static final Map<Long, String> sessions = new HashMap<Long, String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private Activity activity;
	private MiAppInfo appInfo;
	private ScreenOrientation orientation;

	public static void Init(Activity activity, MiAppInfo appInfo) {
		getInstance().activity = activity;
		getInstance().appInfo = appInfo;
	}

	public static synchronized MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	/** True when the SDK signed this uid in with this session and it has not logged out since. */
	public static synchronized boolean isSessionValid(long uid, String session) {
		return session != null && session.equals(sessions.get(uid));
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences("mi_stand_in", 0);
		long uid = prefs.getLong("uid", 0);
		if (uid == 0) {
			uid = 10000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL);
			prefs.edit().putLong("uid", uid).commit();
		}
		final MiAccountInfo info = new MiAccountInfo(uid, UUID.randomUUID().toString());
		synchronized (MiCommplatform.class) {
			sessions.put(uid, info.getSessionId());
		}
		main.post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(0, info);
			}
		});
	}

	public void miLogout(OnLoginProcessListener listener) {
		synchronized (MiCommplatform.class) {
			sessions.clear();
		}
	}

	public void update_screen_orientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle bundle,
			final OnPayProcessListener listener) {
		if (appInfo == null) {
			throw new IllegalStateException("MiCommplatform.Init was not called");
		}
		main.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(PAY_FAILED);
			}
		});
		return 0;
	}

	/** The entrance page opens only where an activity answers its intent. */
	public boolean canOpenEntrancePage() {
		return activity != null && !activity.getPackageManager()
				.queryIntentActivities(new Intent("com.xiaomi.sdk.window.SHOW_ACTIVITY"), 0).isEmpty();
	}
}
