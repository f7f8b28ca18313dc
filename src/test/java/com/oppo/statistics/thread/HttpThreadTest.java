/*
 * Robolectric tests of when HttpThread uploads rows that MobileClickAgent has stored, and which
 * rows remain afterwards. The cases cover network strategy against network type, no network, a
 * collector that refuses, and row age. Each test waits with waitForRows until its rows exist,
 * triggers an upload, waits with drainUploads and then checks table counts or what the collector
 * received. The last test instead checks that concurrent addTask calls lose no queued task.
 */
package com.oppo.statistics.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oppo.statistics.StatsTestSupport;
import com.oppo.statistics.model.ReqIntentEntity;
import com.oppo.statistics.open.MobileClickAgent;
import com.oppo.statistics.util.DBUtil;

import android.os.Handler;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When HttpThread sends stored rows, and which rows it keeps or drops afterwards. */
@RunWith(RobolectricTestRunner.class)
public class HttpThreadTest extends StatsTestSupport {
	@Before
	public void setUp() throws Exception {
		setUpStats();
	}

	@After
	public void tearDown() throws Exception {
		tearDownStats();
	}

	/**
	 * Counts the rows DBUtil.readAvailAppLog returns for one strategy. The cursor is closed here
	 * because this helper runs several times in one test.
	 */
	private int rowsOf(String strategy) {
		android.database.Cursor c = DBUtil.readAvailAppLog(ctx, strategy);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void strategiesWaitForTheirNetwork() throws Exception {
		MobileClickAgent.onEvent(ctx, "a", MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI);
		MobileClickAgent.onEvent(ctx, "b", MobileClickAgent.STATISTICS_STRATEGY_START_3G_WIFI);
		MobileClickAgent.onEvent(ctx, "c", MobileClickAgent.STATISTICS_STRATEGY_START_WIFI);
		// The uploads below must start from all three rows, or the per-strategy counts would not
		// begin at one each.
		waitForRows("table_app_log", 3);

		// Robolectric's default network is a 2G (EDGE) mobile link.
		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		// On the 2G link only the START+2G+3G+WIFI row is sent, which gives [0, 1, 1]. On 3G the
		// START+3G+WIFI row follows, and on WiFi the last row.
		assertEquals("[0, 1, 1]", "[" + rowsOf("START+2G+3G+WIFI") + ", " + rowsOf("START+3G+WIFI") + ", " + rowsOf("START+WIFI") + "]");
		set3G();
		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		assertEquals(0, rowsOf("START+3G+WIFI"));
		assertEquals(1, rowsOf("START+WIFI"));
		setWifi();
		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		assertEquals(0, count("table_app_log"));
		// Each of the three uploadAll rounds sent exactly one row, so the collector holds three
		// AppLog uploads.
		assertEquals(3, collector.getUploads("AppLog").size());
	}

	@Test
	public void offlineUploadsKeepEveryRow() throws Exception {
		// Takes the device offline before anything is stored, so every upload attempt in this test
		// finds no network.
		setNetwork(null, 0);
		MobileClickAgent.addAppStart(ctx);
		MobileClickAgent.onEvent(ctx, "kept", MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI);
		// A DISCARDOLDEST event asks for its own upload at once, which finds no network.
		MobileClickAgent.onEvent(ctx, "old", MobileClickAgent.STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI_DISCARD_OLDEST);
		waitForRows("app_start", 1);
		waitForRows("table_app_log", 2);
		// Gives the DISCARDOLDEST event's own upload attempt time to run before the explicit
		// uploads, so its outcome is covered by the assertions too.
		Thread.sleep(200);
		MobileClickAgent.uploadAll(ctx);
		MobileClickAgent.uploadStrategy(ctx, MobileClickAgent.STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI_DISCARD_OLDEST);
		drainUploads();
		// Nothing was sent, so every stored row is kept: one app start and both log rows, with no
		// upload in either channel.
		assertEquals(1, count("app_start"));
		assertEquals(2, count("table_app_log"));
		assertEquals(0, collector.getUploads("AppLog").size() + collector.getUploads("ClientStartUpload").size());
	}

	@Test
	public void refusedUploadKeepsRows() throws Exception {
		// The refused upload must leave the share row in place so it can be sent later.
		collector.setRefusing(true);
		MobileClickAgent.addShared(ctx, 1, 2, 3);
		waitForRows("share", 1);
		MobileClickAgent.uploadShared(ctx);
		drainUploads();
		assertEquals(1, count("share"));
	}

	@Test
	public void rowsOlderThanAWeekAreDroppedUnsent() throws Exception {
		// One week is 604,800,000 ms.
		long week = 7 * 24 * 3600 * 1000L;
		// Row 1 is a minute past the week and row 2 a minute short of it. Only row 2 reaches the
		// upload body, yet both rows are gone afterwards, so the expired row is deleted unsent.
		DBUtil.addActionsTest(ctx, 1, "2001010100", System.currentTimeMillis() - week - 60000);
		DBUtil.addActionsTest(ctx, 2, "2001010100", System.currentTimeMillis() - week + 60000);
		MobileClickAgent.uploadUserAction(ctx);
		drainUploads();
		String body = collector.getUploads("UserActionUpload").get(0).body;
		assertTrue(body, body.contains("action_code=\"2\"") && !body.contains("action_code=\"1\""));
		assertEquals(0, count("actions"));
	}

	@Test
	public void tasksAddedWhileTheQueueIsPolledAreAllKept() throws Exception {
		final HttpThread thread = HttpThread.getInstance(ctx);
		// Holds the upload thread, so that only this test polls the queue, as requestNew does.
		final CountDownLatch release = new CountDownLatch(1);
		new Handler(thread.getLooper()).post(new Runnable() {
			public void run() {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		// Reads the private httpQueue by reflection, so this test depends on that field's name.
		Field f = HttpThread.class.getDeclaredField("httpQueue");
		f.setAccessible(true);
		Queue<?> queue = (Queue<?>) f.get(thread);
		final CountDownLatch adders = new CountDownLatch(4);
		for (int t = 0; t < 4; t++) {
			final int n = t;
			new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 5000; i++) {
							thread.addTask(new ReqIntentEntity(0, n + "/" + i));
						}
					} finally {
						adders.countDown();
					}
				}
			}.start();
		}
		int polled = 0;
		boolean added;
		// The latch is read before each drain. The pass that sees all adders finished therefore
		// still drains what they added last; checking after the drain could miss tasks added in
		// between. Four adders of 5000 tasks each give 20000.
		do {
			added = adders.getCount() == 0;
			while (queue.poll() != null) {
				polled++;
			}
		} while (!added);
		// Unblocks the upload thread only after counting, so it cannot take tasks from the queue
		// first.
		release.countDown();
		assertEquals(20000, polled);
		assertTrue(queue.isEmpty());
	}
}
