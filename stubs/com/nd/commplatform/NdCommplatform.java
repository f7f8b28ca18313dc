/*
 * Stand-in for the 91 (Nd) platform SDK (sign-in, payment and platform pages). Sign-in succeeds for
 * a local account kept in the app's preferences; payment never charges and answers unpaid; the
 * platform pages (forum, account manager, pause, exit and the others) are only noted as the page last shown. Every
 * result is delivered later on the main thread, as the SDK does.
 */
package com.nd.commplatform;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.UUID;

public class NdCommplatform {
	/** Result codes handed to the listeners. */
	public static final int SUCCESS = 0;
	public static final int PAY_FAILED = -18003;

	private static NdCommplatform instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private NdAppInfo appInfo;
	private int debugMode = -1;
	private int orientation;
	private String loginUid;
	private String page;

	public static synchronized NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	public void ndSetDebugMode(int mode) {
		debugMode = mode;
	}

	public void ndSetScreenOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, final OnInitCompleteListener listener) {
		if (appInfo.getAppId() <= 0 || appInfo.getAppKey() == null) {
			throw new IllegalArgumentException("NdAppInfo needs an app id and key");
		}
		this.appInfo = appInfo;
		main.post(new Runnable() {
			public void run() {
				if (!listener.destroyed) {
					listener.onComplete(SUCCESS);
				}
			}
		});
	}

	public void ndLogin(Activity activity, OnLoginProcessListener listener) {
		checkInit();
		signIn(activity, listener);
	}

	/** The account manager signs the player out and in again (here always the local account). */
	public void ndEnterAccountManage(Activity activity, OnLoginProcessListener listener) {
		checkInit();
		page = "accountManage";
		loginUid = null;
		signIn(activity, listener);
	}

	public boolean isLogined() {
		return loginUid != null;
	}

	/** The uid of the signed-in account, or null. */
	public String getLoginUid() {
		return loginUid;
	}

	/** The page the SDK showed last (bbs, accountManage, pause, exit...), or null. */
	public String getPage() {
		return page;
	}

	public void ndEnterAppBBS(Activity activity, int flag) {
		page = "bbs";
	}

	public void ndEnterAppCenter(int flag, Activity activity) {
		page = "appCenter";
	}

	public void ndEnterFriendCenter(int flag, Activity activity) {
		page = "friendCenter";
	}

	public void ndEnterPlatform(int flag, Activity activity) {
		page = "platform";
	}

	public void ndUserFeedback(Activity activity) {
		page = "feedback";
	}

	public void ndPause(final OnPauseCompleteListener listener) {
		page = "pause";
		main.post(new Runnable() {
			public void run() {
				listener.onComplete();
			}
		});
	}

	/** The exit page; the player confirms leaving. */
	public void ndExit(final OnExitCompleteListener listener) {
		page = "exit";
		main.post(new Runnable() {
			public void run() {
				listener.onComplete();
			}
		});
	}

	public void ndUniPayAsyn(NdBuyInfo buyInfo, Activity activity, final OnPayProcessListener listener) {
		checkInit();
		if (loginUid == null) {
			throw new IllegalStateException("not signed in");
		}
		main.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(PAY_FAILED);
			}
		});
	}

	private void checkInit() {
		if (appInfo == null) {
			throw new IllegalStateException("NdCommplatform.ndInit was not called");
		}
	}

	private void signIn(Activity activity, final OnLoginProcessListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences("nd_stand_in", 0);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = Long.toString(100000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL));
			prefs.edit().putString("uid", uid).commit();
		}
		loginUid = uid;
		main.post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(SUCCESS);
			}
		});
	}
}
