package com.nearme.gamecenter.open;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.BaseActivity;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nordanix.plugins.GameHost;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.GameCenterServer;

/** Set-up for the game-center tests: a fresh stand-in server, a device IMEI, a fresh SDK. */
public class GcTestSupport extends ExternalResource {
	public GameCenterServer server;

	public static class Result implements ApiCallback {
		public String content;
		public int code;
		public Boolean ok;

		public void onSuccess(String content, int code) {
			this.content = content;
			this.code = code;
			ok = true;
		}

		public void onFailure(String content, int code) {
			this.content = content;
			this.code = code;
			ok = false;
		}
	}

	public static final GameCenterSettings SETTINGS = new GameCenterSettings("test-app-key", "test-app-secret") {
		public void onForceUpgradeCancel() {
		}

		public void onForceReLogin() {
		}
	};

	/** Starts the stand-ins and gives the device an IMEI; the SDK is not yet made. */
	@Override
	protected void before() throws Exception {
		server = GameCenterServer.start();
		setStatic(GCInternal.class, "sInstance", null);
		setStatic(BaseActivity.class, "sHasShowKebiCharge", false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** A game activity with the SDK initialised on it, after the app code is fetched. */
	public Activity startSdk() throws Exception {
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameCenterSDK.init(SETTINGS, game);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1) > 0;
			}
		});
		return game;
	}

	@Override
	protected void after() {
		server.stop();
		try {
			setStatic(GCInternal.class, "sInstance", null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the device in as a visitor through the logo screen. */
	public static void visitorLogin(Activity game) throws Exception {
		Result result = new Result();
		GCInternal.getInstance().doNewLogin(result, game);
		next(game, com.nearme.gamecenter.open.core.LogoActivity.class);
		waitFor(result);
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper (its clock moving on) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		GameHost.until(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public static void waitFor(final Result result) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.ok != null;
			}
		});
	}

	/** Builds the next activity the given one started, which must be of that class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null || !it.getComponent().getClassName().equals(cls.getName())) {
			fail("expected " + cls.getName() + " but got " + it);
		}
		return Robolectric.buildActivity(cls, it).setup().get();
	}
}
