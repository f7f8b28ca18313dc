/*
 * App codes HeaderProvider reports for known package names when no app code has been set; the
 * values match MobileClickAgent's STATISTICS_APPLICATION_* codes.
 */
package com.oppo.statistics.model;

public class ConstantEntity {
	public static final int STATISTICS_APPLICATION_DEFAULT = 0;
	public static final int STATISTICS_APPLICATION_MARKET = 2;
	public static final int STATISTICS_APPLICATION_READER = 3;
	public static final int STATISTICS_APPLICATION_MUSIC = 4;
	public static final int STATISTICS_APPLICATION_GAMECENTER = 1000;
	public static final int STATISTICS_APPLICATION_SYNC = 2000;
	public static final int STATISTICS_APPLICATION_USERCENTER = 3000;
}
