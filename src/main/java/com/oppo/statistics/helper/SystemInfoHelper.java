/*
 * Reads facts about the device that go into the upload headers: model, ROM build, hardware
 * platform and IMEI.
 */
package com.oppo.statistics.helper;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oppo.statistics.util.LogUtil;

public class SystemInfoHelper {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getPlatForm() {
        return Build.HARDWARE;
    }

    /**
     * The device id, or "0" when it is empty or cannot be read; it never throws, because
     * HeaderProvider also calls it from a catch block.
     */
    public static String getImei(Context context) {
        String imei = "0";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                imei = deviceId;
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return imei;
    }
}
