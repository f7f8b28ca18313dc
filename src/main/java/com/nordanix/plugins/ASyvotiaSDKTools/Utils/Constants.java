/*
 * Shared integer codes for order verification, login type, payment outcome and distribution
 * channel, plus a few mutable settings that the rest of the plugin reads.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

public class Constants {
	public final static int ORDER_ERROR = -1;
	public final static int ORDER_VERIFY_FAILED = 0;
	public final static int ORDER_VERIFY_SUCCESS = 1;
	public final static int ORDER_CGS_SUCCESS = 2;
	/**
	 * Order codes are split by sign: negative values mean an error or a timeout, 0 and 1 give the
	 * verification outcome, and 2 is a further success state.
	 */
	public final static int ORDER_OUT_TIME = -2;
	
	public final static int TYPE_NONE = -1;
	public final static int TYPE_LOGIN = 1;
	public final static int TYPE_SWITCHACCOUNT = 2;
	
	/**
	 * Payment codes use zero for success, a positive value for failure, and negative values for
	 * cancelled or still processing.
	 */
	public final static int PAY_CANCEL = -1;
	public final static int PAY_PROCESSING = -2;
	public final static int PAY_SUCCESS = 0;
	public final static int PAY_FAIL = 1;
	
	public final static String APP_SERVER_URL_GIFT= "http://203.0.113.10:8090/ActivityCode/AllActivityCode/com.nordanix.servlet.All_ActivityCode_Servlet";
	
	
	public final static int CHANNEL_QIHOO = 1;
	public final static int CHANNEL_UC = 2;
	public final static int CHANNEL_XIAOMI = 3;
	public final static int CHANNEL_91 = 4;
	public final static int CHANNEL_WDJ = 5;
	public final static int CHANNEL_DANGLE = 6;
	public final static int CHANNEL_BAIDU = 7;
	public final static int CHANNEL_CMGE = 8;
	public final static int CHANNEL_OPPO = 9;
	
	/**
	 * This field stays at the default 0 until it is assigned, and 0 matches none of the CHANNEL_
	 * values above.
	 */
	public static int CurrentChannel;
	public static String UnityCallbackGameObjectName = "ASyvotiaSDKManager";
	
	/**
	 * The value is in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	public static final int SLEEP_TIME = 5 * 60 * 1000;
	
}
