/*
 * Holds the 91 app id and key, which ASyvotiaIAP_91.Init assigns for the debug or live build, and
 * the billing server URLs built from the base URLs configured in ASyvotiaSDKManager.
 */
package com.nordanix.plugins.glucniap.cn91.common;

import com.nordanix.plugins.ASyvotiaSDKManager;

public class Const {
	public static int APP_ID;
	public static String APP_KEY;

	/**
	 * These finals are read from ASyvotiaSDKManager once, when this class is first initialized, so
	 * the manager's base URLs must be set before then; later changes are not seen.
	 */
	public static final String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;

	public static final String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL + "get_trade_code?productID=";
	public static final String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL + "trade_check?userid=";
}
