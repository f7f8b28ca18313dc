/*
 * Holds this channel's server endpoints. The URLs are built once, when the interface is first
 * initialised, from base URLs read off the ASyvotiaSDKManager singleton, so those bases must
 * already be set by then. Each endpoint ends in an open query parameter that callers append to.
 */
package com.nordanix.plugins.glucniap.dcn;

import com.nordanix.plugins.ASyvotiaSDKManager;

public interface Const {
	String APP_LOGIN_BASE_URL = ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
	String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;
	String APP_SERVER_URL_CHECK_SESSION = APP_LOGIN_BASE_URL
			+ "check_session?token=";

	String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL
			+ "get_trade_code?productID=";
	String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL
			+ "trade_check?userid=";
}
