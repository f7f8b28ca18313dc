/*
 * Stand-in for the Duoku (Baidu) game platform (sign-in and payment service). After init, dkLogin
 * signs in a local account kept in the app's preferences, with a new session each time; the coin
 * payment never charges and closes with nothing to check (unpaid); in the account centre the
 * player logs out. Results are delivered later on the main thread, as the platform does.
 */
package com.duoku.platform;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.entry.DkBaseUserInfo;
import com.duoku.platform.entry.DkLoginStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DkPlatform {
	/** The login process code for a signed-in account. */
	public static final int LOGIN_SUCCESS = 1021;

	private static DkPlatform instance;
	/** Sessions handed out and not yet logged out, by uid; the game server's check reads them. */
	private static final Map<String, String> sessions = new HashMap<String, String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private DkPlatformSettings settings;
	private int orientation;
	private DkProCallbackListener.OnUserLogoutLister logoutListener;
	private String uid;
	private String userName;
	private String session;

	public static synchronized DkPlatform getInstance() {
		if (instance == null) {
			instance = new DkPlatform();
		}
		return instance;
	}

	/** True when the platform signed this uid in with this session and it has not logged out since. */
	public static synchronized boolean isSessionValid(String uid, String session) {
		return session != null && session.equals(sessions.get(uid));
	}

	public void init(Activity activity, DkPlatformSettings settings) {
		this.settings = settings;
		Log.i("DkPlatform", "init app " + settings.appid + " (" + settings.category + ")");
	}

	public void dkSetScreenOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** Frees what the platform holds for the activity; it needs init again afterwards. */
	public void dkReleaseResource(Activity activity) {
		settings = null;
		logoutListener = null;
	}

	public void dkLogin(Activity activity, final DkProCallbackListener.OnLoginProcessListener listener) {
		checkInit();
		SharedPreferences prefs = activity.getSharedPreferences("baidu_stand_in", 0);
		String id = prefs.getString("uid", null);
		if (id == null) {
			id = Long.toString(30000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL));
			prefs.edit().putString("uid", id).commit();
		}
		synchronized (DkPlatform.class) {
			sessions.remove(uid);
			uid = id;
			userName = "player" + id;
			session = UUID.randomUUID().toString();
			sessions.put(uid, session);
		}
		main.post(new Runnable() {
			public void run() {
				listener.onLoginProcess(LOGIN_SUCCESS);
			}
		});
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	/** Logs out at the game's request; the logout listener hears only of the player's own. */
	public void dkLogout(Activity activity) {
		synchronized (DkPlatform.class) {
			sessions.remove(uid);
			uid = null;
			userName = null;
			session = null;
		}
	}

	public boolean dkIsLogined() {
		return session != null;
	}

	/** The account centre, where the player logs out; the logout listener hears of it. */
	public void dkAccountManager(Activity activity) {
		checkInit();
		dkLogout(activity);
		final DkProCallbackListener.OnUserLogoutLister listener = logoutListener;
		if (listener != null) {
			main.post(new Runnable() {
				public void run() {
					listener.onUserLogout();
				}
			});
		}
	}

	public String dkGetSessionId() {
		return session;
	}

	public String dkGetLoginUid() {
		return uid;
	}

	public String dkGetLoginUserName() {
		return userName;
	}

	/** A status for the signed-in uid, null for any other. */
	public DkLoginStatus dkGetLoginStatus(String uid) {
		return uid != null && uid.equals(this.uid) ? new DkLoginStatus() : null;
	}

	/** The signed-in account's base info, null when none is signed in. */
	public DkBaseUserInfo dkGetMyBaseInfo(Activity activity) {
		return session != null ? new DkBaseUserInfo() : null;
	}

	/** Local accounts have no phone number. */
	public boolean dkHadBindPhoneNumber(Activity activity) {
		return false;
	}

	public void dkUniPayForCoin(Activity activity, int rate, String coinName, final String orderId, int amount,
			String desc, final DkProCallbackListener.OnExitChargeCenterListener listener) {
		checkInit();
		main.post(new Runnable() {
			public void run() {
				listener.doOrderCheck(false, orderId);
			}
		});
	}

	private void checkInit() {
		if (settings == null) {
			throw new IllegalStateException("DkPlatform.init was not called");
		}
	}
}
