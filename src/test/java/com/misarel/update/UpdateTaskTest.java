/*
 * Checks the result codes that AcUtil.update passes to its listener, and checks that a cheat
 * report that could not be sent is saved and then sent with the next one. update() waits for the
 * listener and returns the code and message joined as "code|message". StandInNet.serve swaps the
 * handler for HOST, so a test can fail only some requests or all of them.
 */
package com.misarel.update;

import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.misarel.acsdk.api.AcUpdateListener;
import com.misarel.acsdk.api.AcUtil;
import com.misarel.acsdk.api.CheatDevice;
import com.misarel.acsdk.api.CheatingItem;
import com.nordanix.plugins.GameHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.AntiCheatServer;
import standin.StandInNet;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {
	private static final String HOST = "acsdk.example";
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
	public void resultCodes() throws Exception {
		server.addSignature("speed apk".getBytes(), "Trojan.Speed");
		// A new signature on the server gives code 0, and a second update with nothing new gives
		// code 2.
		assertEquals("0|特征库更新成功", update());
		assertEquals("2|当前特征库已经为最新版本", update());

		// A new library whose download fails.
		server.addSignature("wall apk".getBytes(), "Trojan.Wall");
		StandInNet.serve(HOST, exchange -> {
			if (exchange.getRequestMethod().equals("GET")) {
				StandInNet.reply(exchange, 404, "");
			} else {
				server.handle(exchange);
			}
		});
		assertEquals("4|网络连接错误", update());

		// When every request gets a 503, the update gives code 1.
		StandInNet.serve(HOST, exchange -> StandInNet.reply(exchange, 503, ""));
		assertEquals("1|特征库更新失败", update());
	}

	@Test
	public void unsentReportGoesWithTheNext() throws Exception {
		// While the server is down, the report is written to rlog in the files dir; settle lets
		// the task finish before the test checks that no descriptor still holds the file.
		StandInNet.serve(HOST, exchange -> StandInNet.reply(exchange, 503, ""));
		StreamSaver.startUpdate(game, null, 1, Arrays.asList(item("com.cih.game_cih")));
		File rlog = new File(game.getFilesDir(), "rlog");
		until(() -> rlog.exists());
		CheatDevice.settle();
		assertFalse("rlog left open", heldOpen(rlog));

		StandInNet.serve(HOST, server);
		// The next report sends its own item first, then the saved one, and rlog is deleted
		// afterwards.
		StreamSaver.startUpdate(game, null, 1, Arrays.asList(item("cn.maocai.gamekiller")));
		until(() -> server.reports().size() == 1);
		JSONArray sent = server.reports().get(0).getJSONArray("cheatings");
		assertEquals("cn.maocai.gamekiller com.cih.game_cih",
				sent.getJSONObject(0).getString("c_pkg") + " " + sent.getJSONObject(1).getString("c_pkg"));
		until(() -> !rlog.exists());
	}

	private String update() {
		final String[] result = { null };
		AcUtil.update(game, new AcUpdateListener() {
			public void updateComplete(int code, String msg) {
				result[0] = code + "|" + msg;
			}
		});
		until(() -> result[0] != null);
		return result[0];
	}

	/** Whether a descriptor of this process still points at the file. */
	private static boolean heldOpen(File file) throws IOException {
		// Each entry in /proc/self/fd is a link to an open file, so the file's real path is what
		// each link target is compared with.
		Path path = file.toPath().toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
					return true;
				}
			} catch (IOException e) {
				// The descriptor was closed while listing.
			}
		}
		return false;
	}

	private static CheatingItem item(String pkg) {
		// The package doubles as the app name, and details is left empty.
		CheatingItem item = new CheatingItem();
		item.apkName = pkg;
		item.pkgName = pkg;
		item.details = "";
		return item;
	}
}
