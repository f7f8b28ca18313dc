package com.misarel.acsdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.nordanix.plugins.GameHost;

import com.misarel.core.scan.engine.impl.ScanEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The device side of the anti-cheat tests: a fresh SDK state and apps installed on the device. */
public class CheatDevice {
	/** Forgets what an earlier app run of the SDK loaded: the package list and the library. */
	public static void reset() {
		AcUtil.localMap = new HashMap();
		ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
	}

	/** Installs an app whose APK file holds the given bytes. */
	public static void install(String pkg, String label, byte[] apk, boolean system) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(file);
		out.write(apk);
		out.close();
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.sourceDir = file.getPath();
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** The broadcast the system sends once the package is added. */
	public static void announce(String pkg) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** Waits until the update and report tasks queued so far are done and their results delivered. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		GameHost.until(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
