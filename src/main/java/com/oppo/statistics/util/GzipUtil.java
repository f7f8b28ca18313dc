/*
 * Compresses an upload body with gzip before it is sent.
 */
package com.oppo.statistics.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	/**
	 * Returns the gzip stream of the text's UTF-8 bytes.
	 */
	public static byte[] compress(String content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		try {
			gzip.write(content.getBytes("UTF-8"));
		} finally {
			gzip.close();
		}
		return out.toByteArray();
	}
}
