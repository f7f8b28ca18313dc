/*
 * Runs each record-then-upload job of MobileClickAgent. Each of these tests records through the
 * agent and waits for the row the background write adds. It then uploads and calls drainUploads so
 * the upload thread finishes. Finally it checks that exactly one upload of that kind reached the
 * collector and that the table was emptied. The last test instead checks the clean-up that init
 * does before returning.
 */
package com.oppo.statistics.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oppo.statistics.StatsTestSupport;
import com.oppo.statistics.util.DBUtil;
import com.oppo.statistics.util.PrefUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StatCollector;

/** The record and upload jobs of MobileClickAgent, each against the stand-in collector. */
@RunWith(RobolectricTestRunner.class)
public class MobileClickAgentTest extends StatsTestSupport {
	@Before
	public void setUp() throws Exception {
		setUpStats();
	}

	@After
	public void tearDown() throws Exception {
		tearDownStats();
	}

	private StatCollector.Upload only(String kind) {
		List<StatCollector.Upload> uploads = collector.getUploads(kind);
		// Fails unless exactly one upload of that kind reached the collector.
		assertEquals(kind, 1, uploads.size());
		return uploads.get(0);
	}

	@Test
	public void appStartIsRecordedAndUploaded() throws Exception {
		MobileClickAgent.addAppStart(ctx, "4711", 1001);
		waitForRows("app_start", 1);
		assertEquals("4711", first("app_start", "ssoid"));
		// The app code passed with the start is kept in preferences as well as in the row.
		assertEquals(1001, PrefUtil.getAppCode(ctx));

		MobileClickAgent.uploadAppStart(ctx);
		drainUploads();
		StatCollector.Upload up = only("ClientStartUpload");
		assertEquals("http://stats.example/statistics/ClientStartUpload", up.url);
		assertTrue(up.body.startsWith("<request><start ssoid=\"4711\" login_time=\""));
		// The app code appears as /1001/ in the upload's extSystem text.
		assertTrue(up.extSystem, up.extSystem.contains("/1001/"));
		// The row is deleted once the upload succeeds.
		assertEquals(0, count("app_start"));
	}

	@Test
	public void userActionsAreCountedAndUploaded() throws Exception {
		MobileClickAgent.addUserAction(ctx, 1000100, 1001);
		waitForRows("actions", 1);
		MobileClickAgent.addUserAction(ctx, 1000100);
		// A second action with code 1000100 raises that row's amount to 2 instead of adding a row.
		// Code 1000101 adds the second row.
		MobileClickAgent.addUserAction(ctx, 1000101);
		waitForRows("actions", 2);
		// The new row can be counted before the merge is written, so the merged amount is waited
		// for separately.
		waitFor("merged count", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(first("actions", "action_amount"));
			}
		});

		MobileClickAgent.uploadUserAction(ctx);
		drainUploads();
		StatCollector.Upload up = only("UserActionUpload");
		// Two records are sent, one per action code.
		assertEquals(2, up.records);
		assertTrue(up.body, up.body.contains("action_code=\"1000100\" action_amount=\"2\""));
		assertEquals(0, count("actions"));
	}

	@Test
	public void actLocationIsRecordedAndUploaded() throws Exception {
		MobileClickAgent.addUserActLocation(ctx, 5, 3, "banner");
		waitForRows("act_location", 1);
		MobileClickAgent.uploadUserActLocation(ctx);
		drainUploads();
		StatCollector.Upload up = only("UserSpecialClickUpload");
		// The fields follow the arguments in order: action code 5, click position 3, amount 1, and
		// then the extra text.
		assertTrue(up.body, up.body.contains("action_code=\"5\" click_pos=\"3\" action_amount=\"1\""));
		assertTrue(up.body, up.body.contains("ext_info=\"banner\""));
		assertEquals(0, count("act_location"));
	}

	@Test
	public void shareIsRecordedAndUploaded() throws Exception {
		MobileClickAgent.addShared(ctx, 7, 8, MobileClickAgent.STATISTICS_SHARED_SINA);
		waitForRows("share", 1);
		MobileClickAgent.uploadShared(ctx);
		drainUploads();
		StatCollector.Upload up = only("UserShareUpload");
		assertEquals(1, up.records);
		// Fields are joined with #\t#, and the share-type constant shows up as 4.
		assertTrue(up.body, up.body.startsWith("7#\t#8#\t#4#\t#"));
		assertEquals(0, count("share"));
	}

	@Test
	public void specialClickIsRecordedAndUploaded() throws Exception {
		MobileClickAgent.addSpecialClick(ctx, "c1", "e2", "p3");
		waitForRows("special_click", 1);
		MobileClickAgent.uploadSpecialClick(ctx);
		drainUploads();
		// The three strings are sent in the order they were passed.
		assertTrue(only("SpecialClickController").body.startsWith("c1#\t#e2#\t#p3#\t#"));
		assertEquals(0, count("special_click"));
	}

	@Test
	public void downloadIsRecordedAndUploaded() throws Exception {
		MobileClickAgent.addDownload(ctx, "p1", "desc", "com.example.game", "1.2", "300", 1, 4);
		waitForRows("download", 1);
		MobileClickAgent.uploadDownload(ctx);
		drainUploads();
		StatCollector.Upload up = only("ClientDownload");
		assertEquals(1, up.records);
		// The package name is sent as sourceCode, and the charge type as 1.
		assertTrue(up.body, up.body.contains("\"sourceCode\":\"com.example.game\""));
		assertTrue(up.body, up.body.contains("\"chargeType\":1"));
		assertEquals(0, count("download"));
	}

	@Test
	public void timelyEventIsSentAtOnce() throws Exception {
		// A timely strategy uploads at once, without a call to uploadAll.
		MobileClickAgent.onEvent(ctx, "login", "btn", MobileClickAgent.STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI);
		waitFor("event upload", new Callable<Boolean>() {
			public Boolean call() {
				return collector.getUploads("AppLog").size() == 1;
			}
		});
		// Seeing the upload does not mean its row is already deleted, so the thread is drained
		// before the table is counted.
		drainUploads();
		StatCollector.Upload up = only("AppLog");
		assertEquals("http://stats.example:10086/NearMeStatisticsSvr/service/AppLog", up.url);
		assertTrue(up.body, up.body.contains("\"id\":\"login\""));
		assertEquals(0, count("table_app_log"));
	}

	@Test
	public void startEndPairsStoreDurationAndMap() throws Exception {
		String start = MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI;
		MobileClickAgent.onEventStart(ctx, "level", "1", start);
		MobileClickAgent.onKVEventStart(ctx, "shop", Collections.singletonMap("item", "sword"), "t", start);
		waitFor("starts kept", new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtil.getStatePreEvent(ctx, "level", "1") > 0
						&& PrefUtil.getStatePreKVEvent(ctx, "shop", "t").length() > 0;
			}
		});
		// The 30 ms pause makes the duration at least 1, which the [1-9] pattern requires.
		Thread.sleep(30);
		MobileClickAgent.onEventEnd(ctx, "level", "1", start);
		MobileClickAgent.onKVEventEnd(ctx, "shop", "t", start);
		// Each end writes one row: the plain event with its duration, and the KV event with its
		// map.
		waitForRows("table_app_log", 2);
		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		String body = only("AppLog").body;
		assertTrue(body, body.contains("\"kv\":{\"item\":\"sword\"}"));
		assertTrue(body, body.matches(".*\"id\":\"level\",\"tag\":\"1\",\"count\":1,\"time\":\"[^\"]+\",\"duration\":[1-9].*"));
		// The kept start time is cleared once the pair ends.
		assertEquals(0, PrefUtil.getStatePreEvent(ctx, "level", "1"));
		assertEquals(0, count("table_app_log"));
	}

	@Test
	public void pageVisitRouteIsStoredAndUploaded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MobileClickAgent.onResume(activity);
		waitFor("resume", new Callable<Boolean>() {
			public Boolean call() {
				// -1 means no start time has been stored yet.
				return PrefUtil.getStateStartTime(ctx) != -1;
			}
		});
		MobileClickAgent.onPause(activity);
		waitFor("pause", new Callable<Boolean>() {
			public Boolean call() {
				return PrefUtil.getStateRoutes(ctx).length() > 0;
			}
		});
		// Any gap is now longer than the timeout, so the next resume closes the route.
		MobileClickAgent.setTimeOutMills(-1);
		MobileClickAgent.onResume(ctx);
		waitForRows("table_page_visit", 1);
		// The route names the activity by its simple class name, followed by a number.
		assertTrue(first("table_page_visit", "page_visit_body").matches(".*\"activities\":\\[\\[\"Activity\",\\d+\\]\\].*"));

		// The page-visit upload here is done with an active Wi-Fi network set.
		setWifi();
		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		assertTrue(only("ClientPageVisit").body.contains("\"page\":[{"));
		assertEquals(0, count("table_page_visit"));
	}

	@Test
	public void recordedEventsReachTheCollectorWithUploadAll() throws Exception {
		MobileClickAgent.addAppStart(ctx, "0", 1001);
		MobileClickAgent.addUserAction(ctx, 1000101, 1001);
		MobileClickAgent.onEvent(ctx, "enter", MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI);
		waitForRows("app_start", 1);
		waitForRows("actions", 1);
		waitForRows("table_app_log", 1);

		MobileClickAgent.uploadAll(ctx);
		drainUploads();
		// One uploadAll call sends all three kinds, each to its own endpoint.
		assertEquals(1, only("ClientStartUpload").records);
		assertTrue(only("UserActionUpload").body.contains("action_code=\"1000101\""));
		assertTrue(only("AppLog").body.contains("\"event\":[{\"id\":\"enter\""));
		assertEquals(0, count("app_start") + count("actions") + count("table_app_log"));
	}

	@Test
	public void initClearsStaleRowsAndPageState() throws Exception {
		// Eight days ago in milliseconds; the L makes the product a long.
		long old = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		DBUtil.addActionsTest(ctx, 1, "2001010100", old);
		DBUtil.addActionsTest(ctx, 2, "2001010100", System.currentTimeMillis());
		PrefUtil.setStateActivity(ctx, "Activity");

		// init runs its clean-up before it returns, so the rows are counted with no wait.
		MobileClickAgent.init(ctx);
		assertEquals(1, count("actions"));
		// The 8-day-old action row is dropped, and the current one, id 2, stays.
		assertEquals("2", first("actions", "action_id"));
		// The stored activity name is cleared to an empty string.
		assertEquals("", PrefUtil.getStateActivity(ctx));
	}
}
