/*
 * Stand-in for the Downjoy (dcn) SDK (sign-in service and member centre). The login dialog signs
 * in a local account kept in the app's preferences, with a new token each time; logout drops the
 * token; info describes the signed-in account; the member centre is only noted as shown and then
 * closed by the player. Every result is delivered later on the main thread, as the SDK does.
 */
package com.downjoy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Downjoy {
	/** Error code for a call that needs a signed-in account. */
	public static final int NOT_LOGGED_IN = 1001;

	private static Downjoy instance;
	/**
	 * Token and user name of each sign-in not yet logged out, by member id; the game server's check
	 * reads them.
	 */
	private static final Map<String, String[]> sessions = new HashMap<String, String[]>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private SharedPreferences account;
	private boolean memberCenterShown;

	public static synchronized Downjoy getInstance() {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	/** The user name of the member the token was handed out to, or null if it was not. */
	public static synchronized String checkToken(String mid, String token) {
		String[] session = sessions.get(mid);
		return session != null && session[0].equals(token) ? session[1] : null;
	}

	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		account = activity.getSharedPreferences("downjoy_stand_in", 0);
		String mid = account.getString("mid", null);
		if (mid == null) {
			mid = Long.toString(20000000L + (UUID.randomUUID().getMostSignificantBits() & 0xffffffL));
			account.edit().putString("mid", mid).putString("username", "dj" + mid)
					.putLong("created", System.currentTimeMillis()).commit();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("dj_mid", mid);
		bundle.putString("dj_token", UUID.randomUUID().toString().replace("-", ""));
		synchronized (Downjoy.class) {
			sessions.put(mid, new String[] { bundle.getString("dj_token"), account.getString("username", "") });
		}
		main.post(new Runnable() {
			public void run() {
				listener.onLoginSuccess(bundle);
			}
		});
	}

	public void logout(Activity activity, final CallbackListener listener) {
		synchronized (Downjoy.class) {
			sessions.clear();
		}
		main.post(new Runnable() {
			public void run() {
				listener.onLogoutSuccess();
			}
		});
	}

	public void getInfo(Activity activity, final CallbackListener listener) {
		final String mid = signedIn();
		main.post(new Runnable() {
			public void run() {
				if (mid == null) {
					listener.onInfoError(new DownjoyError(NOT_LOGGED_IN, "not logged in"));
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("dj_mid", mid);
				bundle.putString("dj_username", account.getString("username", ""));
				bundle.putString("dj_nickname", account.getString("username", ""));
				bundle.putString("dj_gender", "");
				bundle.putString("dj_level", "1");
				bundle.putString("dj_avatarUrl", "");
				bundle.putString("dj_createdDate", Long.toString(account.getLong("created", 0)));
				listener.onInfoSuccess(bundle);
			}
		});
	}

	public void openMemberCenterDialog(Activity activity, final CallbackListener listener) {
		final boolean loggedIn = signedIn() != null;
		memberCenterShown = loggedIn;
		main.post(new Runnable() {
			public void run() {
				if (loggedIn) {
					listener.onMemberCenterBack();
				} else {
					listener.onMemberCenterError(new DownjoyError(NOT_LOGGED_IN, "not logged in"));
				}
			}
		});
	}

	/** True once the member centre has been shown to a signed-in player. */
	public boolean isMemberCenterShown() {
		return memberCenterShown;
	}

	private String signedIn() {
		if (account == null) {
			return null;
		}
		String mid = account.getString("mid", null);
		synchronized (Downjoy.class) {
			return sessions.containsKey(mid) ? mid : null;
		}
	}
}
