/*
 * Computes the lowercase 32-character hex MD5 of a stream, reading it in 1 KB chunks and closing
 * it once it has been fully read.
 */
package com.misarel.update;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Md5操作实用类
 */
public final class Md5Util {
    /**
     * A null stream throws at once. A read or digest failure returns null, and the stream is
     * closed only when reading succeeds.
     */
    public static String md5Hex(final InputStream inputStream) {
        if (null == inputStream) {
            throw new NullPointerException("InputStream" + " is null");
        }
        final byte[] buffer = new byte[1024];
        final int length = 1024;
        String md5 = null;
        try {
            final MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            int readCount = 0;
            while ((readCount = inputStream.read(buffer, 0, length)) != -1) {
                digest.update(buffer, 0, readCount);
            }
            inputStream.close();

            // Signum 1 makes BigInteger treat the digest as positive, but toString(16) drops
            // leading zeros. A digest whose first byte is 0x0a gives 31 characters, and the loop
            // below pads it back to 32.
            md5 = (new BigInteger(1, digest.digest()))
                    .toString(16);
            // 补齐前导零到32位
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return md5;
    }

}
