/*
 * Maps an upload interface constant to its full endpoint URL, choosing the host from
 * EnvConstants.ENV. The app log uses its own set of service hosts, and every other interface uses
 * the general statistics host. URLS is indexed by the INTERFACE_ constants, so their values and
 * the array order must stay in step.
 */
package com.oppo.statistics.provider;

import android.content.Context;

import com.oppo.common.EnvConstants;

public class URLProvider {
	public static final int INTERFACE_APPLOG = 0;

	public static final int INTERFACE_PAGEVISIT = 1;

	public static final int INTERFACE_EXCEPTION = 2;

	public static final int INTERFACE_APPSTART = 3;

	public static final int INTERFACE_USERACTION = 4;

	public static final int INTERFACE_SHARED = 5;
	
	public static final int INTERFACE_SPECIALCLICK = 6;

	public static final int INTERFACE_GAMECENTERCLICK = 7;

	public static final int INTERFACE_DOWNLOAD = 8;

	/**
	 * Index i must hold the path for the INTERFACE_ constant equal to i; adding an endpoint means
	 * extending both and raising the upper bound check in getUrl.
	 */
	private static final String[] URLS = new String[] { 
		"AppLog", 
		"ClientPageVisit", 
		"Exception",
		"ClientStartUpload", 
		"UserActionUpload", 
		"UserShareUpload",
		"SpecialClickController",
		"GameCenter/UserSpecialClickUpload", 
		"ClientDownload"
	};

	public static String getUrl(Context ctx, int url) {
		// Ids outside 0..8 return an empty string instead of throwing.
		if (url < INTERFACE_APPLOG || url > INTERFACE_DOWNLOAD) {
			return "";
		}
		if (url != INTERFACE_APPLOG) {
			return getHost() + URLS[url];
		}
		// the app log goes to its own service host
		String host;
		// ENV values 0 to 3 select a host; any other value falls back to the same host as 0.
		switch (EnvConstants.ENV) {
		case 0:
			host = "http://stats.example:10086/NearMeStatisticsSvr/service/";
			break;
		case 1:
			host = "http://203.0.113.10:10086/NearMeStatisticsSvr/service/";
			break;
		case 2:
			host = "http://172.16.100.117:10086/NearMeStatisticsSvr/service/";
			break;
		case 3:
			host = "http://stats2.example:10086/NearMeStatisticsSvr/service/";
			break;
		default:
			host = "http://stats.example:10086/NearMeStatisticsSvr/service/";
		}
		return host + URLS[url];
	}

	/**
	 * Uses the same ENV choice as the app-log branch but with the general hosts; e.g. ENV 3 with
	 * INTERFACE_SHARED gives this host plus "UserShareUpload".
	 */
	private static String getHost() {
		String host;
		switch (EnvConstants.ENV) {
		case 0:
			host = "http://stats.example/statistics/";
			break;
		case 1:
			host = "http://203.0.113.10:8080/statistics/";
			break;
		case 2:
			host = "http://203.0.113.20:8089/statistics/";
			break;
		case 3:
			host = "http://stats2.example/statistics/";
			break;
		default:
			host = "http://stats.example/statistics/";
		}
		return host;
	}
}
