/*
 * Runs the anti-cheat scans on two threads built from the settings given to setCheckInfo.
 * firstCheck scans once. otherCheck scans forever, pausing sleepTime seconds between scans. Each
 * scan either reports flagged apps to Unity through CTManager or shows one exit dialog, and after
 * the dialog the showTips flag ends every later scan that finds something.
 */
package com.syvotia.plugins.tools.CheaterTools;

import android.content.Context;
import android.content.DialogInterface;

import com.misarel.acsdk.api.AcUtil;
import com.misarel.acsdk.api.CheatingItem;
import com.misarel.acsdk.api.ScanRange;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanThread {

	/**
	 * Set after any scan that finishes without an exception, not only the first one.
	 */
	public boolean finishCheckFirst;
	/**
	 * Once true, it stays true, and doJSCheck returns at the first flagged item it meets.
	 */
	private final AtomicBoolean showTips = new AtomicBoolean();

	private Context context;

	public Thread firstCheck;
	public Thread otherCheck;

	public ScanThread(Context context, final int sleepTime, String firstCheck, String otherCheck) {
		this.context = context;

		final ScanRange firstRange;
		final ScanRange otherRange;
		final int firstAction;
		int otherAction;

		// Only the exact string "RUNNING" selects the running-app scan; any other value falls back
		// to a full scan, and null throws NullPointerException.
		if (firstCheck.equals("RUNNING")) {
			firstRange = ScanRange.RUNNING;
			firstAction = Const.RUNNING;
		} else {
			firstRange = ScanRange.ALL;
			firstAction = Const.ALL;
		}

		if (otherCheck.equals("RUNNING")) {
			otherRange = ScanRange.RUNNING;
			otherAction = Const.RUNNING;
		} else {
			otherRange = ScanRange.ALL;
			otherAction = Const.ALL;
		}

		this.firstCheck = new Thread() {
			public void run() {
				doJSCheck(firstRange, firstAction);
			}
		};

		this.otherCheck = new Thread() {
			public void run() {
				// 每隔sleepTime秒检测一次
				while (true) {
					try {
						doJSCheck(otherRange, otherAction);
						// The delay is converted from seconds to milliseconds, so 30 gives 30000.
						// A negative value makes sleep throw, and that exception, like an
						// interrupt, is caught so the loop keeps going.
						sleep(sleepTime * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * The range parameter is used for both the first and the repeated scans, and the action is the
	 * code passed on to Unity.
	 */
	public void doJSCheck(ScanRange range, int action) {
		LDebug.Error("doJSCheck scanRange = " + range.toString());
		try {
			final List<CheatingItem> cheating = AcUtil.scanApps(context, range);

			if (cheating.size() != 0) {
				for (int i = 0; i < cheating.size(); i++) {
					final CheatingItem item = cheating.get(i);
					LDebug.Error("=== APK name = " + item.apkName);
					LDebug.Error("=== APK pkg name = " + item.pkgName);
					LDebug.Error("=== APK path = " + item.filePath);
					LDebug.Error("=== APK virus name = " + item.details);

					LDebug.Error("在程序 " + item.apkName + " 中发现外挂：" + item.details);

					// Returning here also skips setting finishCheckFirst for this scan.
					if (showTips.get()) {
						return;
					}
					// Items whose apkName contains this marker text get a blocking dialog showing
					// item.details with a single exit button. All other items are reported to
					// Unity.
					if (item.apkName.contains("未知")) {
						// The flag is set on the scanning thread, by one thread only, before the dialog
						// is posted, so the first and the repeating scan never both show it, and later
						// items and scans stop before the dialog even appears.
						if (showTips.compareAndSet(false, true)) {
							Util.handler.post(new Runnable(){
								@Override
								public void run() {
									DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog, int id) {
											switch (id) {
											case DialogInterface.BUTTON_POSITIVE:
												Util.GetGameActivity().finish();
												break;
											}
										}
									};
									Util.ShowAlert("", item.details, "退出游戏", null, clicklistener);
								}
							});
						}

					} else {
						CTManager.Instance().UnityOnGetCheaterCallback(action, 
								item.apkName, 
								item.pkgName);
					}

				}
			} else {
				LDebug.Debug("没有发现外挂");
			}

			// This is also reached when the scan found nothing.
			finishCheckFirst = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start(Thread thread) {
		thread.start();
	}
}
