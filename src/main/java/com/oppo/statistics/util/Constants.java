/*
 * Holds the shared constants the statistics code reads: logging tags, the funcID codes that
 * RecordThread.run switches on, upload interface and timing codes, network type strings and the
 * pattern that event IDs are checked against.
 */
package com.oppo.statistics.util;

import java.util.regex.Pattern;

public class Constants {
	// 日志TAG
	public static final String TAG = "NearMeStatistics";
	public static final String LOG_TAG = "NearMeStatistics";

	public static final String SDK_VERSION_NAME = "V2.6.1_20130509";
	public static final int SDK_VERSION = 261;
	// 是否打印调试信息
	public static final boolean DEBUG =  true;
	// 上传接口类型
	public static final int HTTP_DEFAULT = 0;
	public static final int HTTP_APPLOG = 1;
	public static final int HTTP_PAGEVISIT = 2;
	public static final int HTTP_APPSTART = 3;
	public static final int HTTP_ACTION = 4;
	public static final int HTTP_SHARED = 5;
	public static final int HTTP_SPECIALCLICK = 6;
	public static final int HTTP_GAMECENTERCLICK = 7;
	public static final int HTTP_DOWNLOAD = 8;
	public static final int INTERFACE_APPLOG = 1;
	public static final int INTERFACE_PAGEVISIT = 2;
	//修复补单时使用的接口
	public static final int INTERFACE_BK_APPLOG = 1001;
	/**
	 * Each repair interface code is its normal code plus 1000: 1001 pairs with INTERFACE_APPLOG 1
	 * and 1002 with INTERFACE_PAGEVISIT 2.
	 */
	public static final int INTERFACE_BK_PAGEVISIT = 1002;
	// 数据库淘汰策略
	public static final String DISCARD_OLDEST = "DISCARDOLDEST";
	// 响应客户端请求的事件名称，先对应客户端同学判断消息类型，然后根据消息进行处理
	public static final int FUNC_DEFAULT = 0;
	/**
	 * Keep these values unique; RecordThread.run picks its recorder by comparing funcID against
	 * them, and FUNC_DEFAULT matches no case.
	 */
	public static final int FUNC_ONRESUME = 1;
	public static final int FUNC_ONPAUSE = 2;
	public static final int FUNC_ONEVENT = 3;
	public static final int FUNC_ONEVENT_START = 4;
	public static final int FUNC_ONEVENT_END = 5;
	public static final int FUNC_ONKVEVENT = 6;
	public static final int FUNC_ONKVEVENT_START = 7;
	public static final int FUNC_ONKVEVENT_END = 8;

	public static final int FUNC_APPSTART = 9;
	public static final int FUNC_ACTION = 10;
	public static final int FUNC_SHARED = 11;
	public static final int FUNC_SPECIALCLICK = 12;
	public static final int FUNC_GAMECENTERCLICK = 13;
	public static final int FUNC_DOWNLOAD = 14;
	/**
	 * The only non-final field here, so any code can change it at run time and later readers see
	 * the new value.
	 */
	public static int TIME_OUT = 30;
	// 时效性，APP上传数据时使用,TIME_START为APP启动只发送一次(存入数据库)，TIME_TIMELY为及时发送，TIME_DAILY为每天产生一次入库文件
	public static final String TIME_START = "START";
	public static final String TIME_TIMELY = "TIMELY";
	public static final String TIME_DAILY = "DAILY";
	// 网络类型，为手机类型
	public static final String NET_WIFI = "WIFI";
	public static final String NET_2G = "2G";
	public static final String NET_3G = "3G";
	
	/**
	 * Accepts 1 to 64 characters, each an ASCII letter, digit, underscore or hyphen: "login_btn-1"
	 * matches, while an empty ID, one with a space, or one of 65 characters does not.
	 */
	public static final Pattern EVENTID_PATTERN = Pattern.compile("^[a-zA-Z0-9\\_\\-]{1,64}$");
}
