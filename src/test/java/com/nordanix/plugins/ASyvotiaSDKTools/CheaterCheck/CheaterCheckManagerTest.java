/*
 * Drives CheaterCheckManager inside a launched game, using a CheatDevice whose installed packages
 * the test controls and an AntiCheatServer that supplies signatures and package names and collects
 * reports. Each test calls Init and then CheatDevice.settle() so the library update finishes
 * before anything is scanned. After that it either announces a new install, or calls SetCheckInfo
 * followed by CheckFirst. It then waits with until() for the OnGetCheaterCallback message to
 * Unity, a toast, a dialog or a server report. stop() settles pending work, stops the install
 * monitor and turns debug off again.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.CheaterCheck;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.misarel.acsdk.api.CheatDevice;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.GameHost;
import com.syvotia.plugins.tools.CheaterTools.CTManager;
import com.syvotia.plugins.tools.CheaterTools.ScanThread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.AntiCheatServer;

@RunWith(RobolectricTestRunner.class)
public class CheaterCheckManagerTest {
	private AntiCheatServer server;
	private Activity game;

	@Before
	public void start() {
		server = AntiCheatServer.start();
		game = GameHost.launch();
		CheatDevice.reset();
		Debug.setDebug(true);
	}

	@After
	public void stop() {
		// Settling first lets background work started by the test finish before the monitor is
		// stopped and debug is switched off.
		CheatDevice.settle();
		CheaterCheckManager.StopInstallMonitor();
		Debug.setDebug(false);
	}

	@Test
	public void initUpdatesTheLibrary() throws Exception {
		// One signature is registered on the server; after Init and settle, the update toast must
		// have shown and main.svd in the files directory must be non-empty.
		server.addSignature("cheat apk".getBytes(), "Trojan.Speed");
		CheaterCheckManager.Init();
		CheatDevice.settle();
		assertEquals("特征库更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(game.getFilesDir(), "main.svd").length() > 0);
	}

	@Test
	public void newCheatInstallGoesToUnity() throws Exception {
		server.addPackage("com.example.speedgear", "变速齿轮");
		CheaterCheckManager.Init();
		CheatDevice.settle();
		// The package is installed and then announced, and the callback is awaited only after the
		// announce. A new install reports "3|name|package", against a leading 2 for a cheat found
		// by the first check below.
		CheatDevice.install("com.example.speedgear", "Gear", "apk".getBytes(), false);
		CheatDevice.announce("com.example.speedgear");
		until(() -> received("OnGetCheaterCallback") != null);
		assertEquals("3|变速齿轮|com.example.speedgear", received("OnGetCheaterCallback"));
		assertTrue(ShadowToast.showedToast("发现外挂：变速齿轮"));
		until(() -> server.reports().size() == 1);
		JSONObject cheat = server.reports().get(0).getJSONArray("cheatings").getJSONObject(0);
		assertEquals("com.example.speedgear", cheat.getString("c_pkg"));

		// After StopInstallMonitor a new install is not looked at.
		CheaterCheckManager.StopInstallMonitor();
		// Clearing Unity's message list means received() can only find a callback sent after this
		// point, so the null check below concerns the second install alone.
		com.unity3d.player.UnityPlayer.messages.clear();
		CheatDevice.install("org.sbtools.gamehack", "SB", "apk".getBytes(), false);
		CheatDevice.announce("org.sbtools.gamehack");
		assertNull(received("OnGetCheaterCallback"));
	}

	@Test
	public void firstCheckReportsInstalledCheat() throws Exception {
		CheatDevice.install("com.example.notes", "Notes", "notes apk".getBytes(), false);
		CheatDevice.install("cn.maocai.gamekiller", "GK", "gk apk".getBytes(), false);
		server.addPackage("cn.maocai.gamekiller", "八门神器");
		CheaterCheckManager.Init();
		CheatDevice.settle();
		// CheckFirst finds the cheat among the installed packages and reports it with leading
		// field 2 and the server's name for it. It also sends a report that carries the game's own
		// package name.
		CheaterCheckManager.SetCheckInfo(30, "ALL", "RUNNING");
		CheaterCheckManager.CheckFirst();
		until(() -> received("OnGetCheaterCallback") != null);
		assertEquals("2|八门神器|cn.maocai.gamekiller", received("OnGetCheaterCallback"));
		until(() -> server.reports().size() == 1);
		JSONObject report = server.reports().get(0);
		assertEquals(game.getPackageName(), report.getString("pkgName"));
		assertEquals("八门神器", report.getJSONArray("cheatings").getJSONObject(0).getString("c_apk"));
	}

	@Test
	public void cleanDeviceReportsNothing() throws Exception {
		CheatDevice.install("com.example.notes", "Notes", "notes apk".getBytes(), false);
		CheaterCheckManager.Init();
		CheatDevice.settle();
		CheaterCheckManager.SetCheckInfo(30, "RUNNING", "ALL");
		CheaterCheckManager.CheckFirst();
		// The scan thread is read from CTManager's private static sThread. Waiting for its
		// firstCheck thread to end marks a point after which a missing callback and an empty
		// report list mean nothing was found, not merely nothing found yet.
		ScanThread scan = ReflectionHelpers.getStaticField(CTManager.class, "sThread");
		until(() -> !scan.firstCheck.isAlive());
		assertTrue(scan.finishCheckFirst);
		assertNull(received("OnGetCheaterCallback"));
		assertTrue(server.reports().isEmpty());
	}

	@Test
	public void hiddenPackageListShowsExitDialog() throws Exception {
		// Only the game itself is visible, as when the package list is withheld.
		CheaterCheckManager.Init();
		CheatDevice.settle();
		CheaterCheckManager.SetCheckInfo(30, "ALL", "ALL");
		CheaterCheckManager.CheckFirst();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本程序的权限疑被禁用，无法进行正常查杀，存在高风险！", shadowOf(dialog).getMessage());
		until(() -> server.reports().size() == 1);
		// In this case the report carries the literal "未知" as the package, and no Unity callback
		// is sent.
		assertEquals("未知", server.reports().get(0).getJSONArray("cheatings").getJSONObject(0).getString("c_pkg"));
		assertNull(received("OnGetCheaterCallback"));

		// Clicking the positive button and idling the main looper runs the click handler, which is
		// expected to finish the game activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}
}
