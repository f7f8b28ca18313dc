/*
 * Holds the Duoku credentials and this channel's server endpoints. The URLs are built once, when
 * the interface is first initialised, from base URLs read off the ASyvotiaSDKManager singleton, so
 * those bases must already be set by then. Each endpoint ends in an open query parameter that
 * callers append to.
 */
package com.nordanix.plugins.glucniap.baidu;

import com.nordanix.plugins.ASyvotiaSDKManager;

public interface Const {
	String appId = "YOUR_APP_ID";
	String appKey = "YOUR_APP_KEY";
	String appSecret = "YOUR_APP_SECRET";
	String appIdStage = "YOUR_STAGE_APP_ID";
	String appKeyStage = "YOUR_STAGE_APP_KEY";
	String appSecretStage = "YOUR_STAGE_APP_SECRET";

	String APP_LOGIN_BASE_URL = ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
	String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;
	String APP_SERVER_URL_CHECK_SESSION = APP_LOGIN_BASE_URL
			+ "check_session?session_id=";

	String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL
			+ "get_trade_code?productID=";
	String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL
			+ "trade_check?userid=";

	String PAY_INFO_GAMEBI_NAME = "宝石";

	int PAY_INFO_EXCHANGE_RATE = 1;
}
