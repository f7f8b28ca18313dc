/*
 * Encodes and decodes text as single-line Base64 of its UTF-8 bytes; PageVisitAgent keeps the
 * page route in the state preferences this way.
 */
package com.oppo.statistics.helper;

import android.util.Base64;

import com.oppo.statistics.util.LogUtil;

public class Base64Helper {

    /**
     * Null gives "".
     */
    public static String base64Encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return "";
    }

    /**
     * Null, "" and text that is not Base64 give "", so the caller sees an empty route.
     */
    public static String base64Decode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return "";
    }
}
