/*
 * Stand-in for the Wandoujia SDK's account service. After PayConfig.init, sign-in succeeds for a
 * local account kept in the app's preferences; logging out opens the sign-in again, which signs
 * the local account back in. Results are delivered later on the main thread, as the SDK does.
 */
package com.wandoujia.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.wandoujia.paydef.LoginCallBack;
import com.wandoujia.paydef.User;
import com.wandoujia.paydef.WandouAccount;
import com.wandoujia.paysdk.PayConfig;

import java.util.UUID;

public class AccountHelper implements WandouAccount {
	/** Sign-in failed because the app did not register with PayConfig.init. */
	public static final int NOT_INITIALISED = -1;

	/** The account signed in now, shared by every AccountHelper; null when none is. */
	private static User signedIn;

	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized User signedIn() {
		return signedIn;
	}

	public void doLogin(Activity activity, final LoginCallBack callback) {
		if (!PayConfig.isInitialised()) {
			main.post(new Runnable() {
				public void run() {
					callback.onError(NOT_INITIALISED, "PayConfig.init was not called");
				}
			});
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences("wdj_stand_in", 0);
		long uid = prefs.getLong("uid", 0);
		if (uid == 0) {
			uid = 40000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL);
			prefs.edit().putLong("uid", uid).commit();
		}
		final User user = new User(uid);
		synchronized (AccountHelper.class) {
			signedIn = user;
		}
		main.post(new Runnable() {
			public void run() {
				callback.onSuccess(user, 0);
			}
		});
	}

	public void doLogout(Activity activity, LoginCallBack callback) {
		synchronized (AccountHelper.class) {
			signedIn = null;
		}
		doLogin(activity, callback);
	}
}
