/*
 * Holds the UC app ids and the app-server endpoints built from the base URLs configured in
 * ASyvotiaSDKManager.
 */
package com.nordanix.plugins.glucniap.uc.common;

import com.nordanix.plugins.ASyvotiaSDKManager;

public class UCSdkConfig {
    public static int cpId = 0;
    public static int gameId = 0;
    public static int serverId = 0;

    /**
     * These finals are read from ASyvotiaSDKManager once, when this class is first initialized, so
     * the manager's base URLs must be set before then; later changes are not seen.
     */
    public final static String APP_LOGIN_BASE_URL =ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
    public final static String APP_BILLING_BASE_URL =ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;

    public final static String APP_SERVER_NOTIFY_URI = APP_BILLING_BASE_URL + "trade_callback";
    /**
     * URLs with a query string end in '=' so that callers can append the value, such as the sid.
     */
    public final static String APP_SERVER_URL_GET_USER = APP_LOGIN_BASE_URL
            + "check_session?sid=";
    public final static String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL + "trade_check?userid=";
    public final static String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL
            + "get_trade_code?productID=";
}
