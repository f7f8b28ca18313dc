/*
 * Holds shared upload settings: network-type and strategy names, a default rate and keep-days
 * count, and a static time calibration offset that starts at 0.
 */
package com.oppo.statistics.provider;

public class ConfigParamsProvider {
	/**
	 * Public and not final, so any code can change it for the whole process.
	 */
	public static long TIME_CALIBRATION = 0;

	public static final String CONFIG_NET_ALL = "2g+3g+wifi";
	public static final String CONFIG_NET_WIFI = "wifi";
	public static final String CONFIG_NET_2G = "2g";
	public static final String CONFIG_NET_3G = "3g";
	
	public static final String CONFIG_STRATEGY_START = "start";
	public static final String CONFIG_STRATEGY_TIMELY = "timely";
	public static final String CONFIG_STRATEGY_DAILY = "daily";

	public static final int CONFIG_RATE_DEFAULT = 100;

	public static final int CONFIG_KEEPDAYS_DEFAULT = 7;


}
