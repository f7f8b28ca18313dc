/*
 * Addresses of the game-center account server and its web pages. init builds them on the release
 * server or, with Constants.DEBUG, on the test server.
 */
package com.nearme.oauth.provider;

import com.nearme.oauth.util.Constants;

/**
 * Every address is a static field filled by init; the static block runs init when the class is
 * first used, so the fields are set before any caller reads them.
 */
public class URLProvider {

	private static final String RELEASE_BASE = "http://gamecenter.example/";
	private static final String DEBUG_BASE = "http://gamecenter-test.example/";

	/**
	 * The base init chose; it ends with '/', so each path is appended directly.
	 */
	public static String BASE;

	public static String URL_GET_PARAM;
	public static String URL_GET_NOTICE;
	public static String URL_GET_DOWNLOAD_URL;
	public static String URL_CHECK_TOKEN;
	public static String URL_GET_USER_INFO;
	public static String URL_UPDATE_TOKEN;
	public static String URL_XAUTH;
	public static String URL_VISITOR_REG;
	public static String URL_GET_NDOU;
	public static String URL_GET_BALANCE;
	public static String URL_KEBI_PAYMENT;
	public static String URL_NDOU_PAYMENT;
	public static String URL_GET_MY_GAME;

	public static String GC_WEB_GAMES;
	public static String GC_WEB_ACTIVE;
	public static String GC_WEB_AD_URL;
	public static String GC_WEB_SHOW_RPOFILE;
	public static String GC_WEB_BINDCHOICE;
	public static String GC_WEB_COMPETE_INFO;
	public static String GC_WEB_REGPWD;
	public static String GC_WEB_FINDPWDCHOICE;

	static {
		// Runs once when the class initializes, using Constants.DEBUG as it stands at that moment.
		init();
	}

	/**
	 * Calling init again after Constants.DEBUG changes rebuilds every address on the other server;
	 * strings that callers copied earlier keep the old base.
	 */
	public static void init() {
		// E.g. with DEBUG false, URL_CHECK_TOKEN becomes RELEASE_BASE + "oauth/check_token".
		String base = Constants.DEBUG ? DEBUG_BASE : RELEASE_BASE;
		BASE = base;
		URL_GET_PARAM = base + "open/param";
		URL_GET_NOTICE = base + "open/notice";
		URL_GET_DOWNLOAD_URL = base + "open/download_url";
		URL_CHECK_TOKEN = base + "oauth/check_token";
		URL_GET_USER_INFO = base + "user/info";
		URL_UPDATE_TOKEN = base + "oauth/update_token";
		URL_XAUTH = base + "oauth/xauth";
		URL_VISITOR_REG = base + "oauth/visitor_reg";
		URL_GET_NDOU = base + "user/ndou";
		URL_GET_BALANCE = base + "user/balance";
		URL_KEBI_PAYMENT = base + "pay/kebi";
		URL_NDOU_PAYMENT = base + "pay/ndou";
		URL_GET_MY_GAME = base + "game/my";
		GC_WEB_GAMES = base + "web/games";
		GC_WEB_ACTIVE = base + "web/active";
		GC_WEB_AD_URL = base + "web/ad";
		GC_WEB_SHOW_RPOFILE = base + "web/profile";
		GC_WEB_BINDCHOICE = base + "web/bind";
		GC_WEB_COMPETE_INFO = base + "web/complete";
		GC_WEB_REGPWD = base + "web/register";
		GC_WEB_FINDPWDCHOICE = base + "web/findpwd";
	}
}
