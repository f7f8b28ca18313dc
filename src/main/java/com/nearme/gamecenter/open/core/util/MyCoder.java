/*
 * Byte/text conversion of the SDK core; the same as the oauth client's.
 */
package com.nearme.gamecenter.open.core.util;

public class MyCoder {

	public static String getUTF8String(byte[] data) {
		return com.nearme.oauth.util.MyCoder.getUTF8String(data);
	}
}
