/*
 * Sends app-start, user-action and event records to MobileClickAgent. Each call is sent only when
 * a positive app code can be found. The code is read from the "open.appcode" entry in private
 * SharedPreferences on GCInternal.mCurrentContext and cached in a static field. The int constants
 * give names to action ids and event strings for callers.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.oppo.statistics.open.MobileClickAgent;

public class AnalyticUtil {

    public static final String EVENT_NEW_REG_COMPLETE = "SDK_NEW_REG_COMPLETE";
    public static final String EVENT_CLICK_NEW_REG = "SDK_NEW_REG_CLICK";
    
    public static final int APP_CODE = 1001;
    
    public static final int A_ONEKEY_NOCARD = 1000074;
    public static final int A_ONEKEY_SEND_MESSAGE_FAILURE = 1000075;
    public static final int A_ONEKEY_SEND_MESSAGE_SUCCESS = 1000076;
    public static final int A_ONEKEY_TIMEOUT_FAILURE = 1000077;
    public static final int A_ONEKEY_SUCCESS = 1000078;
    
    public static final int A_REG_CLICK = 1000070;
    public static final int A_REG_COMPLETE = 1000072;
    
    public static final int A_VISITOR_BEGIN = 1000100;
    public static final int A_VISITOR_SUCCESS = 1000101;
    public static final int A_VISITOR_FAIL = 1000102;
    
    private static int system_id = 0;

    private static final boolean useAnalytics = true;

    public static void onAppStart(Context context, String ssoId) {
        int appCode = getAppCode();
        if (appCode > 0) {
            // A null ssoId is reported as "0" instead.
            if (ssoId == null) {
                MobileClickAgent.addAppStart(context, "0", appCode);
            } else {
                MobileClickAgent.addAppStart(context, ssoId, appCode);
            }
        }
    }

    public static void onUserAction(Context context, int action) {
        int appCode = getAppCode();
        if (appCode > 0) {
            MobileClickAgent.addUserAction(context, action, appCode);
        }
    }

    public static void onEvent(Context context, String event,
            String desc) {
        int appCode = getAppCode();
        if (appCode > 0) {
            // The desc text and a fixed channel string are passed on as given.
            MobileClickAgent.onEvent(context, event, desc, "TIMELY+2G+3G+WIFI");
        }
    }

    private static int getAppCode() {
        // Only positive codes are cached. A stored −1 is rewritten on every call, so prefs are
        // read again each time until a valid code appears.
        if (system_id > 0)
            return system_id;
        SharedPreferences sp = getSharedPreferences();
        // If the key is missing, getInt returns −1, which makes every caller skip reporting.
        if (sp != null)
            return system_id = sp.getInt("open.appcode", -1);
        return -1;
    }

    private static SharedPreferences getSharedPreferences() {
        // Returns null when no current context is set, and getAppCode then returns −1.
        return GCInternal.mCurrentContext != null ? GCInternal.mCurrentContext
                .getSharedPreferences("com.nearme.gamecenter.open", Context.MODE_PRIVATE)
                : null;
    }
}
