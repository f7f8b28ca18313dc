/*
 * Checks the rules custom events go through before they reach table_app_log, and how strategy
 * strings are normalised. Events are stored in the background, so each test waits for a row count
 * and then sleeps briefly so that any late row would still arrive. Only then does it compare the
 * sorted ids that were stored.
 */
package com.oppo.statistics.open;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.oppo.statistics.StatsTestSupport;
import com.oppo.statistics.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks custom events pass before they are stored, and the strategy they are stored under. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest extends StatsTestSupport {
	private static final String START = MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI;

	@Before
	public void setUp() throws Exception {
		setUpStats();
	}

	@After
	public void tearDown() throws Exception {
		tearDownStats();
	}

	private List<String> storedIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Reads each stored body as JSON and keeps its id. Sorting makes the result independent of
		// write order.
		Cursor c = DatabaseHelper.getSQLiteDatabase(ctx).query("table_app_log", new String[] { "app_log_body" }, null, null, null, null, "_id asc");
		while (c.moveToNext()) {
			ids.add(new JSONObject(c.getString(0)).getString("id"));
		}
		c.close();
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void formatCheckDropsBadIdsTagsAndCounts() throws Exception {
		// 85 NUL characters, each replaced with 't', give an 85-character tag; appending one more
		// 't' gives 86.
		String tag85 = new String(new char[85]).replace('\0', 't');
		// These calls are rejected: an id with a space or '!', a null id, an 86-character tag, a
		// null tag, and counts of 0 and 10001. The last three calls sit at the limits and are
		// stored.
		MobileClickAgent.onEvent(ctx, "bad id!", START);
		MobileClickAgent.onEvent(ctx, null, START);
		MobileClickAgent.onEvent(ctx, "tag86", tag85 + "t", START);
		MobileClickAgent.onEvent(ctx, "nulltag", (String) null, START);
		MobileClickAgent.onEvent(ctx, "count0", 0, START);
		MobileClickAgent.onEvent(ctx, "count10001", 10001, START);
		MobileClickAgent.onEvent(ctx, "tag85", tag85, START);
		MobileClickAgent.onEvent(ctx, "count10000", 10000, START);
		MobileClickAgent.onEvent(ctx, "ok_id-1", START);
		waitForRows("table_app_log", 3);
		// The pause lets a late write of a rejected event show up before the exact list is
		// compared.
		Thread.sleep(200);
		assertEquals("[count10000, ok_id-1, tag85]", storedIds().toString());
	}

	@Test
	public void formatStrategyKeepsKnownStrategiesAndDefaultsToTimely() {
		// Spaces are trimmed and letters upper-cased. An unknown form such as WIFI+START, or null,
		// falls back to TIMELY+2G+3G+WIFI.
		assertEquals("START+WIFI", OnEventAgent.formatStrategy(" start+wifi "));
		assertEquals("TIMELY+2G+3G+WIFI+DISCARDOLDEST", OnEventAgent.formatStrategy("TIMELY+2G+3G+WIFI+DISCARDOLDEST"));
		assertEquals("TIMELY+2G+3G+WIFI", OnEventAgent.formatStrategy("WIFI+START"));
		assertEquals("TIMELY+2G+3G+WIFI", OnEventAgent.formatStrategy(null));
		// Formatting an already formatted strategy returns it unchanged.
		assertEquals("START+3G+WIFI", OnEventAgent.formatStrategy(OnEventAgent.formatStrategy("start+3g+wifi")));
	}

	@Test
	public void unmatchedEndStoresNothing() throws Exception {
		// An end with no matching start adds no row. The marker event gives the wait a row to
		// count.
		MobileClickAgent.onEventEnd(ctx, "never", START);
		MobileClickAgent.onKVEventEnd(ctx, "never", "t", START);
		MobileClickAgent.onEvent(ctx, "marker", START);
		waitForRows("table_app_log", 1);
		Thread.sleep(200);
		assertEquals("[marker]", storedIds().toString());
	}
}
