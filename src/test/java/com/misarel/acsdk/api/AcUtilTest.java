package com.misarel.acsdk.api;

import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.nordanix.plugins.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import standin.AntiCheatServer;

@RunWith(RobolectricTestRunner.class)
public class AcUtilTest {
	private AntiCheatServer server;
	private Activity game;

	@Before
	public void start() {
		server = AntiCheatServer.start();
		game = GameHost.launch();
		CheatDevice.reset();
	}

	@After
	public void stop() {
		CheatDevice.settle();
	}

	@Test
	public void rangesPickInstalledThirdPartyOrRunningApps() throws Exception {
		// CIH is flagged as a system app and the game killer is not, while the tools package is
		// only running and never installed; ALL finds both installed apps, THIRD drops the system
		// one, and RUNNING reads only the process list.
		CheatDevice.install("com.cih.game_cih", "CIH", "cih apk".getBytes(), true);
		CheatDevice.install("cn.maocai.gamekiller", "GK", "gk apk".getBytes(), false);
		running("com.huluxia.gametools", game.getPackageName());

		assertEquals("[cn.maocai.gamekiller, com.cih.game_cih]", packages(AcUtil.scanApps(game, ScanRange.ALL)));
		assertEquals("[cn.maocai.gamekiller]", packages(AcUtil.scanApps(game, ScanRange.THIRD)));
		assertEquals("[com.huluxia.gametools]", packages(AcUtil.scanApps(game, ScanRange.RUNNING)));
		// Each of the three scans sends one report, so the server must end with exactly three.
		until(() -> server.reports().size() == 3);
	}

	@Test
	public void engineScansOnlyWhenNoNameMatches() throws Exception {
		// After the update, the server's package list holds only the assistant package, and the
		// signature matches the bytes of the speed APK; the notes app matches neither and is never
		// reported.
		server.addSignature("speed apk".getBytes(), "Trojan.Speed");
		server.addPackage("com.xxAssistant", "叉叉助手");
		updateLibrary();
		CheatDevice.install("com.example.speed", "Speed", "speed apk".getBytes(), false);
		CheatDevice.install("com.example.notes", "Notes", "notes apk".getBytes(), false);
		running("com.example.speed");

		List<CheatingItem> found = AcUtil.scanApps(game, ScanRange.THIRD);
		assertEquals(1, found.size());
		assertEquals("Speed|com.example.speed|Trojan.Speed",
				found.get(0).apkName + "|" + found.get(0).pkgName + "|" + found.get(0).details);
		assertEquals("[com.example.speed]", packages(AcUtil.scanApps(game, ScanRange.RUNNING)));

		// Once an installed package matches the name list, an ALL scan reports only that package
		// and no longer reports the speed app that only its signature matched.
		CheatDevice.install("com.xxAssistant", "XX", "xx apk".getBytes(), false);
		assertEquals("[com.xxAssistant]", packages(AcUtil.scanApps(game, ScanRange.ALL)));
	}

	@Test
	public void packageListFromTheUpdateReplacesTheBundledOne() throws Exception {
		// After the update, the fetched list replaces the bundled one, so CIH, which the first
		// test finds without an update, is no longer reported.
		server.addPackage("com.example.newcheat", "新外挂");
		updateLibrary();
		CheatDevice.install("com.example.newcheat", "New", "new apk".getBytes(), false);
		CheatDevice.install("com.cih.game_cih", "CIH", "cih apk".getBytes(), false);
		assertEquals("[com.example.newcheat]", packages(AcUtil.scanApps(game, ScanRange.ALL)));
	}

	private void updateLibrary() {
		// The value starts at -1 so the wait can tell when the listener has run; the tests only
		// expect codes from 0 upward, and 0 means the library was updated.
		final int[] code = { -1 };
		AcUtil.update(game, new AcUpdateListener() {
			public void updateComplete(int c, String msg) {
				code[0] = c;
			}
		});
		until(() -> code[0] != -1);
		assertEquals(0, code[0]);
	}

	private void running(String... pkgs) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// The process takes its name from the first package and lists every given package;
		// setProcesses replaces the whole process list with this one process.
		process.processName = pkgs[0];
		process.pkgList = pkgs;
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));
	}

	private static String packages(List<CheatingItem> items) {
		// A TreeSet sorts the names and drops duplicates, so the asserted string does not depend
		// on scan order.
		TreeSet<String> pkgs = new TreeSet<String>();
		for (CheatingItem item : items) {
			pkgs.add(item.pkgName);
		}
		return pkgs.toString();
	}
}
