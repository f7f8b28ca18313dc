/*
 * Stand-in for the UC game SDK (sign-in and payment service). After initSDK, login signs in a
 * local account kept in the app's preferences, with a new sid each time; pay never charges: the
 * payment screen closes unpaid (-500). Results are delivered later on the main thread, as the SDK
 * does.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UCGameSDK {
	public static final int SUCCESS = 0;
	/** The SDK is not initialised (again after exitSDK). */
	public static final int NO_INIT = -10;
	/** The payment screen was closed; the stand-in never takes money. */
	public static final int PAY_USER_EXIT = -500;

	private static UCGameSDK instance;
	/** Accounts (ucid) by the sids handed out and not yet logged out; the game server reads them. */
	private static final Map<String, String> sessions = new HashMap<String, String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean initialised;
	private GameParamInfo gameParams;
	private UCOrientation orientation;
	private UCLoginFaceType loginFace;
	private String sid;
	private boolean floatButtonCreated;
	private boolean floatButtonShown;

	public static synchronized UCGameSDK defaultSDK() {
		if (instance == null) {
			instance = new UCGameSDK();
		}
		return instance;
	}

	/** The account the SDK signed in with this sid, or null when the sid is unknown or logged out. */
	public static synchronized String accountOf(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debug, GameParamInfo gameParams,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
		this.gameParams = gameParams;
		initialised = true;
		deliver(listener, SUCCESS, "init ok");
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType loginFace) {
		this.loginFace = loginFace;
	}

	public void login(Activity activity, UCCallbackListener<String> listener) {
		if (!initialised) {
			deliver(listener, NO_INIT, "not initialised");
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences("uc_stand_in", 0);
		String ucid = prefs.getString("ucid", null);
		if (ucid == null) {
			ucid = Long.toString(20000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffL));
			prefs.edit().putString("ucid", ucid).commit();
		}
		sid = UUID.randomUUID().toString();
		synchronized (UCGameSDK.class) {
			sessions.put(sid, ucid);
		}
		deliver(listener, SUCCESS, "login ok");
	}

	public String getSid() {
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		synchronized (UCGameSDK.class) {
			sessions.remove(sid);
		}
		sid = null;
	}

	public void pay(Activity activity, PaymentInfo payment, UCCallbackListener<OrderInfo> listener) {
		deliver(listener, initialised ? PAY_USER_EXIT : NO_INIT, null);
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener) {
		if (!initialised) {
			throw new IllegalStateException("UCGameSDK is not initialised");
		}
		floatButtonCreated = true;
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible) {
		if (!floatButtonCreated) {
			throw new IllegalStateException("no float button");
		}
		floatButtonShown = visible;
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonCreated = false;
		floatButtonShown = false;
	}

	/** The user centre (nothing to show here) reports when the player closes it. */
	public void enterUserCenter(Activity activity, UCCallbackListener<String> listener) {
		deliver(listener, initialised ? SUCCESS : NO_INIT, "");
	}

	/** Ends the SDK: the account is signed out and initSDK must run again. */
	public void exitSDK() {
		synchronized (UCGameSDK.class) {
			sessions.remove(sid);
		}
		sid = null;
		initialised = false;
		floatButtonCreated = false;
		floatButtonShown = false;
	}

	private <T> void deliver(final UCCallbackListener<T> listener, final int code, final T data) {
		main.post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
