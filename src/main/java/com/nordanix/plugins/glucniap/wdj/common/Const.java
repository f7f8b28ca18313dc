/*
 * Builds the server endpoints for login checks and billing. Each is a base URL taken from
 * ASyvotiaSDKManager plus a path, and most end in a query key whose value the caller appends.
 */
package com.nordanix.plugins.glucniap.wdj.common;

import com.nordanix.plugins.ASyvotiaSDKManager;

public class Const {
	public static final Long APP_KEY = 0L;   
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String APP_NAME = "永恒战士3";
	
	/**
	 * These are read once, when Const is first initialised, so the manager's base URLs must be set
	 * before any field of Const is first used; later changes are not picked up.
	 */
	public static final String APP_LOGIN_BASE_URL = ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
	public static final String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;
	

	
	public static final String APP_SERVER_NOTIFY_URI = APP_BILLING_BASE_URL + "trade_callback";
	
	/**
	 * The caller appends the value straight after the "=", for example APP_SERVER_URL_GET_USER +
	 * token.
	 */
	public static final String APP_SERVER_URL_GET_USER = APP_LOGIN_BASE_URL + "check_session?token=";
	public static final String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL + "trade_check?userid=";
	public static final String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL + "get_trade_code?productID=";
	
}
