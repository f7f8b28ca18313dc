/*
 * Wraps android.util.Log so that messages print only when the static isDebug flag is on, and
 * appends stack traces to a text file at the root of external storage. isDebug starts false and
 * changes only through setDebug, so nothing prints until a caller turns it on. The file writers
 * ignore the flag and write whenever they are called.
 */
package com.oppo.statistics.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;

public class LogUtil {

	private static boolean isDebug = false;
	private final static String LOG_FILE_NAME = "nearme_statistics_sdk";
	private final static String NEARME_STAT_SDK = "NearMeStatistics";

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	private static boolean getDebug() {
		return isDebug;
	}

	public static void i(String TAG, String msg) {
		if (getDebug()) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String TAG, String msg) {
		if (getDebug()) {
			Log.w(TAG, msg);
		}
	}

	public static void d(String TAG, String msg) {
		if (getDebug()) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (getDebug()) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Prints only the exception's toString, its class name and message, with no stack trace.
	 */
	public static void e(String TAG, Exception e) {
		if (getDebug()) {
			Log.e(TAG, e.toString());
		}
	}

	public static void i(String TAG, int msg) {
		if (getDebug()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void i(String TAG, double msg) {
		if (getDebug()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void i(String TAG, long msg) {
		if (getDebug()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void i(String TAG, float msg) {
		if (getDebug()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	/**
	 * Logs under a fixed tag and gives only the exception's class, for example "class
	 * java.io.IOException", leaving out the message.
	 */
	public static void e(Exception e) {
		if (getDebug()) {
			Log.e(NEARME_STAT_SDK, "Error occurred with "
					+ String.valueOf(e.getClass()));
		}
	}

	/**
	 * Same append steps as the public overload below, but takes text that is already built.
	 */
	private static void saveCrashInfo2File(String TAG, String log) {
		try {
			String path;

			String fullFileName = LOG_FILE_NAME + "_" + "log" + ".txt";
			path = Environment.getExternalStorageDirectory()
					.getPath() + File.separator + fullFileName;

			File file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}

			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");

			// Seeking to the current length makes each write land after earlier logs instead of
			// overwriting from the start.
			try {
				randomFile.seek(randomFile.length());
				randomFile.write(log.getBytes());
			} finally {
				randomFile.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "LogUtil-saveCrashInfo2File: " + e.toString());
		}
	}

	public static void saveCrashInfo2File(String TAG, Throwable ex) {
		StringBuffer sb = new StringBuffer();

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Writes ex's trace, then each cause in turn until getCause returns null, all into the
		// same in-memory writer.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		String log = sb.toString();

		try {
			String path;

			String fullFileName = LOG_FILE_NAME + "_" + "log" + ".txt";
			path = Environment.getExternalStorageDirectory()
					.getPath() + File.separator + fullFileName;

			File file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}

			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");

			try {
				randomFile.seek(randomFile.length());
				// getBytes uses the platform default charset; any failure is logged through Log.e
				// whatever isDebug is, and nothing is thrown to the caller.
				randomFile.write(log.getBytes());
			} finally {
				randomFile.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "LogUtil-saveCrashInfo2File: " + e.toString());
		}
	}

}
