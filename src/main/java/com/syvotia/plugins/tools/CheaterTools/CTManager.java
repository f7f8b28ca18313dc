/*
 * Wires the anti-cheat SDK into the game. init stores the activity, starts a rule update and
 * registers an install monitor. setCheckInfo then builds a ScanThread whose two threads are
 * started by checkFirst and startCheckOther. Every detection reaches Unity through
 * UnityOnGetCheaterCallback as a bar-separated message, and the listeners show toasts only while
 * LDebug.DEBUG is true.
 */
package com.syvotia.plugins.tools.CheaterTools;

import android.app.Activity;
import android.widget.Toast;

import com.misarel.acsdk.api.AcInstallListener;
import com.misarel.acsdk.api.AcUpdateListener;
import com.misarel.acsdk.api.AcUtil;
import com.misarel.acsdk.api.CheatingItem;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

/**
 * 外挂工具类
 * 
 *
 */
public class CTManager {
	private static CTManager _instance;
	/**
	 * This is null until setCheckInfo runs, so checkFirst and startCheckOther must come after it.
	 */
	private static ScanThread sThread;
	public Activity activity;

	/**
	 * Only logs the update result, plus a toast in debug mode; scanning does not wait for the
	 * update.
	 */
	private AcUpdateListener mListenerUpdate = new AcUpdateListener() {

		@Override
		public void updateComplete(int code, String msg) {
			LDebug.Error("=== updateComplete, status = " + code + " , info = " + msg);

			if (LDebug.DEBUG) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Fires when a newly installed app is flagged, and reports it with action code
	 * Const.NEW_INSTALL.
	 */
	private AcInstallListener mListenerInstall = new AcInstallListener() {

		@Override
		public void findOne(CheatingItem cheatingItem) {
			LDebug.Debug("=== find one installed!!! === ");
			LDebug.Debug("=== find APK name = " + cheatingItem.apkName);
			LDebug.Debug("=== find APK pkg name = " + cheatingItem.pkgName);
			LDebug.Debug("=== find APK path = " + cheatingItem.filePath);
			LDebug.Debug("=== find APK virus name = " + cheatingItem.details);

			if (LDebug.DEBUG) {
				Toast.makeText(activity, "发现外挂：" + cheatingItem.apkName, Toast.LENGTH_LONG).show();
			}

			UnityOnGetCheaterCallback(Const.NEW_INSTALL, cheatingItem.apkName, cheatingItem.pkgName);
		}
	};

	public static CTManager Instance() {
		if (_instance == null) {
			_instance = new CTManager();
		}
		return _instance;
	}

	public static void init(final Activity act) {
		// The activity is stored first, because the listeners' toasts and setCheckInfo read it.
		Instance().activity = act;

		Util.handler.post(new Runnable(){
			@Override
			public void run() {
				// The rule update runs inside a Runnable posted to Util.handler, while the install
				// monitor below is registered at once on the application context.
				AcUtil.update(act, Instance().mListenerUpdate);
			}
		});
		
		AcUtil.startInstallMonitor(act.getApplicationContext(), Instance().mListenerInstall);
	}

	public static void stopInstallMonitor() {
		// This needs init to have run, or activity is null.
		AcUtil.stopInstallMonitor(Instance().activity.getApplicationContext());
	}

	/** 首次检测 */
	public void checkFirst() {
		// A Java Thread can be started only once, so a second call throws
		// IllegalThreadStateException unless setCheckInfo has built a new ScanThread in between.
		sThread.start(sThread.firstCheck);
	}

	/** 首次检测后的其他检测 */
	public void startCheckOther() {
		sThread.start(sThread.otherCheck);
	}

	public static void setCheckInfo(int sleepTime, String firstCheck, String otherCheck) {

		LDebug.Error("sleepTime : " + sleepTime);
		LDebug.Error("firstCheck : " + firstCheck);
		LDebug.Error("otherCheck : " + otherCheck);

		// Replaces any earlier scanner without stopping its threads; the scanner runs against the
		// activity stored by init.
		sThread = new ScanThread(Instance().activity, sleepTime, firstCheck, otherCheck);

	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void UnityOnGetCheaterCallback(int action, String apkName, String pkgName) {
		LDebug.Error("UnityOnBuyCompleteCallback result = " + action + " chinese = " + apkName + " bundle = " + pkgName);

		// For example, action 3 with app name A and package p.q gives "3|A|p.q".
		final String params = action + "|" + apkName + "|" + pkgName;

		Util.handler.post(new Runnable(){
			@Override
			public void run() {
				// The message is sent from inside a Runnable posted to Util.handler, so it can be
				// queued from the scan threads.
				UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnGetCheaterCallback", params);
			}
		});
	}
}
