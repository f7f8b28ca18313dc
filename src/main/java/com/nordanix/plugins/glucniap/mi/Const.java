/*
 * Holds the Xiaomi app credentials and the server URLs that ASyvotiaIAP_mi uses. The base URLs are
 * copied from ASyvotiaSDKManager when the interface is first initialized. They must therefore be set
 * on the manager before any URL field here is first read, and later changes to them are not seen.
 */
package com.nordanix.plugins.glucniap.mi;

import com.nordanix.plugins.ASyvotiaSDKManager;

public interface Const {
	/**
	 * Xiaomi application id and key
	 */
	public static final String appid = "YOUR_MI_APP_ID";
	public static final String appkey = "YOUR_MI_APP_KEY";

	/**
	 * Application
	 */
	public static final String PAY_INFO_APP_NAME = "永恒战士3";
	public static final String PAY_INFO_EXCHANGE_RATE = "1";

	public static final String QIHOO_USER_INFO = "qihoo_user_info";
	public static final String TOKEN_INFO = "token_info";

	public static final String APP_LOGIN_BASE_URL = ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
	public static final String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;

	/**
	 * Server url
	 */
	public static final String APP_SERVER_URL_CHECK_SESSION = APP_LOGIN_BASE_URL + "check_session?sid=";
	/**
	 * The query string ends with productID=, so BuyProduct appends the product name and then
	 * &userid=.
	 */
	public static final String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL + "get_trade_code?productID=";
	public static final String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL + "trade_check?userid=";
	public static final String APP_SERVER_NOTIFY_URI = APP_BILLING_BASE_URL + "trade_callback";
}
