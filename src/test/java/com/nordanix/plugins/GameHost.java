/*
 * Test support that drives the game the way the device would. launch clears the singletons a
 * previous run built, starts the logo activity, waits for the intent it fires and builds the Unity
 * launcher activity from that intent. until and received then let tests poll the Robolectric main
 * looper and read what Unity was sent through UnityPlayer.messages. pause is the single polling
 * step both loops share: it moves the looper clock 100 ms and sleeps briefly. Tests call launch
 * first, so each one starts with empty singletons and an empty message list.
 */
package com.nordanix.plugins;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in tests: launches the game as the device would and runs its main thread. */
public class GameHost {
	/** Singletons that one run of the game builds; a new launch starts without them. */
	private static final String[] SINGLETONS = {
			"com.nordanix.plugins.ASyvotiaSDKManager",
			"com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback",
			"com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.DataBaseProcess",
			"com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess",
			"com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.LaunchGameVerifyProcess",
			"com.nordanix.plugins.glucniap.mi.login.LoginManager",
			"com.nordanix.plugins.glucniap.mi.UnityCallback",
			"com.nordanix.plugins.glucniap.cn91.callback.NdCallback",
			"com.nordanix.plugins.glucniap.cn91.callback.UnityCallback",
			"com.nordanix.plugins.glucniap.cn91.login.LoginProcess",
			"com.nd.commplatform.NdCommplatform",
			"com.nordanix.plugins.glucniap.dcn.UnityCallback",
			"com.downjoy.Downjoy",
			"com.nordanix.plugins.glucniap.uc.ASyvotiaIAP_UC",
			"com.nordanix.plugins.glucniap.uc.callback.UCCallback",
			"com.nordanix.plugins.glucniap.uc.callback.UnityCallback",
			"com.nordanix.plugins.glucniap.uc.login.LoginProcess",
			"com.nordanix.plugins.glucniap.baidu.UnityCallback",
			"com.nordanix.plugins.glucniap.wdj.ASyvotiaIAP_WDJ",
			"com.nordanix.plugins.glucniap.wdj.callback.UnityCallback",
			"com.nordanix.plugins.glucniap.wdj.callback.WDJCallback",
			"com.nordanix.plugins.glucniap.oppo.login.LoginProcess",
			"com.nordanix.plugins.glucniap.oppo.callback.OPPOCallback",
			"com.nordanix.plugins.glucniap.oppo.callback.UnityCallback",
	};

	/** Launches SyvotiaLogoActivity and the Unity activity it starts, and returns the latter. */
	public static SyvotiaUnityLauncherActivity launch() {
		// Each listed class is loaded by name. A class missing from the test classpath throws
		// ClassNotFoundException, which becomes an IllegalStateException and ends the launch.
		for (String name : SINGLETONS) {
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					// Only static, non-final fields whose type is their own declaring class are
					// cleared, as a lazily built instance field is. Final statics and statics of
					// other types keep their values.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& f.getType() == f.getDeclaringClass()) {
						// setAccessible is needed because instance fields are usually private.
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// sdkHandle holds the channel adapter that launch selects. Clearing it makes this launch
		// choose the adapter afresh.
		ASyvotiaSDKManager.sdkHandle = null;
		// Without this, messages from an earlier test would satisfy received and until checks at
		// once.
		UnityPlayer.messages.clear();
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		Intent next = null;
		// The logo activity starts the game activity only after a delay, so this polls for up to 5
		// s of wall time, and each pause also advances the looper 100 ms. If nothing has started
		// by then, next stays null and the Unity activity is built without an intent.
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end;) {
			next = shadowOf(logo).getNextStartedActivity();
			pause();
		}
		return Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, next).setup().get();
	}

	/** Runs the main thread, its clock moving on, until the condition holds; fails after 30 s. */
	public static void until(BooleanSupplier condition) {
		// The condition is checked before the deadline, so a condition that is already true
		// returns without idling. The 30 s limit is wall time; looper time moves 100 ms per round.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause();
		}
	}

	/** The last message Unity received for the method, or null. */
	public static String received(String method) {
		// Idling first runs any queued main-thread work, so the messages it sends are recorded
		// before the scan. Tests call received("") only for this effect.
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (UnityPlayer.messages) {
			// Scanning from the end returns the latest match. In each entry, index 1 is the method
			// name and index 2 the message.
			for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
				if (UnityPlayer.messages.get(i)[1].equals(method)) {
					return UnityPlayer.messages.get(i)[2];
				}
			}
		}
		return null;
	}

	/**
	 * One polling step: it runs main-looper tasks that fall due in the next 100 ms of looper time,
	 * then sleeps 10 ms of real time so work on other threads can progress. An interrupt during
	 * the sleep is restored on the thread, not dropped.
	 */
	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
