/*
 * Base class for the statistics tests. setUpStats clears the upload thread and database
 * singletons, takes the application context and starts a collector, and tearDownStats clears the
 * singletons again. Subclasses call both from their own Before and After methods. The helpers then
 * wait for queued uploads, poll conditions, read table rows and set the network state.
 */
package com.oppo.statistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.oppo.statistics.helper.DatabaseHelper;
import com.oppo.statistics.thread.HttpThread;
import com.oppo.statistics.util.Constants;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StatCollector;

/** Common set-up for the statistics tests: fresh singletons, a collector, waits and DB reads. */
public abstract class StatsTestSupport {
	protected Context ctx;
	protected StatCollector collector;

	public void setUpStats() throws Exception {
		resetStatics();
		ctx = RuntimeEnvironment.getApplication();
		collector = StatCollector.start();
	}

	public void tearDownStats() throws Exception {
		resetStatics();
		// Puts the timeout back to 30 so a value changed in one test does not reach the next.
		Constants.TIME_OUT = 30;
	}

	private static void resetStatics() throws Exception {
		// The old thread is taken out and its field and handler are cleared before it quits. join
		// then waits up to 30 s for it to end.
		HttpThread old = (HttpThread) setStatic(HttpThread.class, "httpThread", null);
		setStatic(HttpThread.class, "mHandler", null);
		if (old != null) {
			old.quit();
			old.join(30000);
		}
		// Nulling both DatabaseHelper statics means no database object from an earlier test is
		// kept in them.
		setStatic(DatabaseHelper.class, "mSQLiteDatabase", null);
		setStatic(DatabaseHelper.class, "mDatabaseHelper", null);
	}

	/**
	 * Returns the previous value so the caller can still stop the thread it replaced.
	 */
	private static Object setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	/** Waits until the upload thread has worked through every task queued so far. */
	protected void drainUploads() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// A looper runs its queued messages in order, so this runnable runs only after the tasks
		// posted before it. If that takes more than 60 s, the test fails.
		new Handler(HttpThread.getInstance(ctx).getLooper()).post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(60, TimeUnit.SECONDS)) {
			fail("uploads did not finish");
		}
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 s. An exception thrown by the condition ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected int count(String table) {
		// COUNT(*) always gives exactly one row, so the result of moveToFirst is not checked.
		Cursor c = DatabaseHelper.getSQLiteDatabase(ctx).rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/** One column of the first row whose _id is lowest, as text. */
	protected String first(String table, String column) {
		Cursor c = DatabaseHelper.getSQLiteDatabase(ctx).query(table, new String[] { column }, null, null, null, null, "_id asc");
		try {
			// Returns null on an empty table. getString gives numeric columns as text, so an
			// amount of 2 reads "2".
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	protected void waitForRows(final String table, final int rows) throws Exception {
		waitFor(rows + " rows in " + table, new Callable<Boolean>() {
			public Boolean call() {
				// Checks for exactly that count, so extra rows keep the wait going until it times
				// out.
				return count(table) == rows;
			}
		});
	}

	/** null for offline, else a connected network of that type and subtype. */
	protected void setNetwork(Integer type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is marked connected, with the given type and subtype, and true for
		// available.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
						NetworkInfo.State.CONNECTED));
	}

	protected void setWifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
	}

	protected void set3G() {
		// Mobile with the UMTS subtype, which is a 3G network.
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
	}
}
