/*
 * Static helpers that report memory figures for Unity or debug code. getAllMem measures this
 * process, while the other methods query the system-wide ActivityManager.MemoryInfo afresh on
 * every call through the game activity from Util. The game activity must therefore exist before
 * any method other than getAllMem is called.
 */
package com.syvotia.android.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

public class MemPlugin {
	/**
	 * Returns the process's total PSS, which Android gives in kilobytes, unlike the byte counts
	 * returned by the methods below.
	 */
	public static int getAllMem(){
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		return mi.getTotalPss();
	}
	private static Activity getActivity(){
		return Util.GetGameActivity();
	}

	/**
	 * Returns the free system memory in bytes.
	 */
	public static long getValidMem(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	public static boolean isLowMemory(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.lowMemory;
	}
	/**
	 * Returns the available-memory level, in bytes, below which the system treats memory as low.
	 */
	public static long getThreshold(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.threshold;
	}
	public static long getTotalMem(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.totalMem;
	}
	/**
	 * Packs available memory, the threshold and the low-memory flag as 1 or 0 into one string, for
	 * example "524288000,201326592,0".
	 */
	public static String getMemState(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return String.format("%d,%d,%d", mi.availMem,mi.threshold,mi.lowMemory?1:0);
	}
}
