/*
 * Tells which kind of network is active, for the upload strategies: any connection ("2G"), a
 * mobile link of 3G speed or better ("3G"), or Wi-Fi ("WIFI").
 */
package com.oppo.statistics.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.oppo.statistics.util.LogUtil;

public class NetInfoHelper {

    /**
     * The active network when it is connected, else null (also when it cannot be read).
     */
    private static NetworkInfo getConnectedInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info;
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return null;
    }

    public static boolean isConnectNet(Context context) {
        return getConnectedInfo(context) != null;
    }

    public static boolean isWifiNetWork(Context context) {
        NetworkInfo info = getConnectedInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A connected mobile link whose subtype is neither a 2G kind nor unknown; for example UMTS,
     * HSPA or LTE give true, GPRS or EDGE false.
     */
    public static boolean is3GNetwork(Context context) {
        NetworkInfo info = getConnectedInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return false;
        default:
            return true;
        }
    }
}
