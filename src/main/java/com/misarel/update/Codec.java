/*
 * Converts bytes to Base64 text without line breaks for sending, and decodes replies with the
 * default flags, which accept line breaks.
 */
package com.misarel.update;

import android.util.Base64;

/**
 * 传输编码：加密后的字节与请求/响应文本之间的Base64转换
 */
public final class Codec {
    public static byte[] encode(final byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(final byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
