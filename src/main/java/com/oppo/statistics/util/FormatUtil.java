/*
 * Small conversions the statistics code shares: the empty-text test, UTF-8 decoding of a reply
 * body, and a lenient text-to-int.
 */
package com.oppo.statistics.util;

import java.io.UnsupportedEncodingException;

public class FormatUtil {

	/**
	 * Null counts as empty as well as "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Decodes the bytes as UTF-8; null bytes give null.
	 */
	public static String getUTF8String(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(Constants.TAG, e);
		}
		return null;
	}

	/**
	 * Parses the trimmed text; null or text that is not a number gives 0.
	 */
	public static int getInt(String str) {
		int value = 0;
		if (str != null) {
			try {
				value = Integer.parseInt(str.trim());
			} catch (NumberFormatException e) {
				LogUtil.e(Constants.TAG, e);
			}
		}
		return value;
	}
}
