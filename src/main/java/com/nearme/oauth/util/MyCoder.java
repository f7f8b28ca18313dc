/*
 * Byte/text conversion of the oauth client.
 */
package com.nearme.oauth.util;

import java.nio.charset.StandardCharsets;

public class MyCoder {

	public static String getUTF8String(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
