package com.nearme.gamecenter.download;

import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.nearme.gamecenter.download.DownloadManager.DownloadStatus;
import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Game;
import com.nearme.gamecenter.open.core.model.RankDownloadStatusHolder;
import com.nearme.oauth.provider.URLProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleDownloadManagerTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private SimpleDownloadManager manager;
	private final List<String> heard = new ArrayList<String>();
	private File dir;

	@Before
	public void setUp() throws Exception {
		gc.startSdk();
		manager = (SimpleDownloadManager) GCInternal.getInstance().getService("download_service");
		manager.registerListener(new DownloadInterface() {
			public void onUpdateProgress(String key, double added, double downloaded, double total) {
			}

			public void onStatusChanged(String key, int status) {
				// The status arrives as an ordinal; substring(16) cuts the 16-character
				// "DOWNLOAD_STATUS_" prefix, so DOWNLOAD_STATUS_FINISHED is recorded as
				// "FINISHED".
				heard.add(DownloadStatus.values()[status].name().substring(16));
			}

			public void onStatusCountChanged(int num) {
				heard.add("count " + num);
			}

			public void onFailure(String key, Exception exception) {
				heard.add("failure");
			}
		});
		java.lang.reflect.Field f = GCInternal.class.getDeclaredField("DOWNLOAD_PATH");
		f.setAccessible(true);
		dir = new File((String) f.get(null));
		dir.mkdirs();
	}

	private Game game(String packageName, int versionCode) {
		Game game = new Game();
		game.id = 7;
		game.name = "勇士";
		game.packageName = packageName;
		game.versionCode = versionCode;
		game.size = 300;
		game.downloadUrl = URLProvider.BASE + "download/" + packageName + ".apk";
		return game;
	}

	@Test
	public void pausedDownloadContinuesFromItsBytesToFinished() throws Exception {
		// The server serves 300 KiB of sevens, and a 100 KiB .tmp file of ones stands for a
		// partial download, so the bytes show whether the manager resumed or started over.
		byte[] apk = new byte[300 * 1024];
		Arrays.fill(apk, (byte) 7);
		gc.server.addGame(7, "勇士", "com.example.resume", 3, apk);
		byte[] part = new byte[100 * 1024];
		Arrays.fill(part, (byte) 1);
		Files.write(new File(dir, "com.example.resume.apk.tmp").toPath(), part);
		RankDownloadStatusHolder holder = new RankDownloadStatusHolder(game("com.example.resume", 3));
		holder.parseStatus(manager);
		assertEquals(DownloadStatus.DOWNLOAD_STATUS_PAUSED, holder.currentStatus);
		// 100 KiB of 300 KiB is a third, which shows as 33.
		assertEquals(33, holder.percent);

		manager.downloadOperation(holder.downloadInfo, holder.currentStatus);
		waitFor(() -> heard.contains("FINISHED"));
		// A resumed download goes through PREPARE, STARTED and FINISHED, with the running count
		// going to 1 and back to 0.
		assertEquals(Arrays.asList("PREPARE", "count 1", "STARTED", "FINISHED", "count 0"), heard);
		byte[] saved = Files.readAllBytes(new File(dir, "com.example.resume.apk").toPath());
		// The first 100 KiB are still the ones from the .tmp file, and the rest match the server's
		// bytes from that offset, so only the missing tail was fetched.
		assertArrayEquals(part, Arrays.copyOf(saved, part.length));
		assertArrayEquals(Arrays.copyOfRange(apk, part.length, apk.length), Arrays.copyOfRange(saved, part.length, saved.length));
		holder.parseStatus(manager);
		assertEquals(DownloadStatus.DOWNLOAD_STATUS_FINISHED, holder.currentStatus);
	}

	@Test
	public void missingDownloadFailsAndLeavesNoFile() throws Exception {
		// The server has no such game, so the first status read is FAILED, and restarting it fails
		// again.
		RankDownloadStatusHolder holder = new RankDownloadStatusHolder(game("com.example.gone", 1));
		holder.parseStatus(manager);
		assertEquals(DownloadStatus.DOWNLOAD_STATUS_FAILED, holder.currentStatus);
		manager.downloadOperation(holder.downloadInfo, holder.currentStatus);
		// The failure and the count dropping to 0 are waited for separately, because the test does
		// not rely on them arriving together.
		waitFor(() -> heard.contains("failure"));
		waitFor(() -> heard.contains("count 0"));
		assertFalse(manager.hasFinished(holder.downloadInfo));
		assertFalse(manager.isDownloading(holder.downloadInfo));
	}

	@Test
	public void installedGameOffersOpenAndNewerVersionOffersUpdate() throws Exception {
		// The device has version 3 installed; a game at version 3 reads as INSTALLED, and a game
		// at version 4 reads as UPDATE.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		installed.versionCode = 3;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		RankDownloadStatusHolder same = new RankDownloadStatusHolder(game("com.example.installed", 3));
		same.parseStatus(manager);
		assertEquals(DownloadStatus.DOWNLOAD_STATUS_INSTALLED, same.currentStatus);
		RankDownloadStatusHolder newer = new RankDownloadStatusHolder(game("com.example.installed", 4));
		newer.parseStatus(manager);
		assertEquals(DownloadStatus.DOWNLOAD_STATUS_UPDATE, newer.currentStatus);
	}
}
