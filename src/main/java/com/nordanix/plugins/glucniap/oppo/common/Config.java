/*
 * Holds the OPPO app credentials and the server endpoints built from the manager's login and
 * billing base URLs.
 */
package com.nordanix.plugins.glucniap.oppo.common;

import com.nordanix.plugins.ASyvotiaSDKManager;

public class Config {

	public static final String GAME_ID =  "YOUR_GAME_ID";
	public static final String APP_KEY =  "YOUR_APP_KEY";
	public static final String APP_SECRET =  "YOUR_APP_SECRET";
	
	/**
	 * Read once when Config is first loaded, so a base URL changed on the manager after that is
	 * not seen here.
	 */
	public static final String APP_LOGIN_BASE_URL = ASyvotiaSDKManager.Instance().APP_LOGIN_BASE_URL;
    public static final String APP_BILLING_BASE_URL = ASyvotiaSDKManager.Instance().APP_BILLING_BASE_URL;
    public static final String APP_SERVER_NOTIFY_URI = APP_BILLING_BASE_URL + "trade_callback";// 交易回调地址
    /**
     * Callers append the query value; for example, sid abc gives the login base URL plus
     * check_session?sid=abc.
     */
    public static final String APP_SERVER_URL_GET_USER = APP_LOGIN_BASE_URL + "check_session?sid=";
    public static final String APP_SERVER_URL_VERIFY_PAY_INFO = APP_BILLING_BASE_URL + "trade_check?userid=";
    public static final String APP_SERVER_URL_GET_PAY_INFO = APP_BILLING_BASE_URL + "get_trade_code?productID=";
}
