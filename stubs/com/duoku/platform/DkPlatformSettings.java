/* Stand-in for the Duoku platform's app settings. */
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game
	}

	GameCategory category;
	String appid;
	String appkey;

	public void setGameCategory(GameCategory category) {
		this.category = category;
	}

	public void setmAppid(String appid) {
		this.appid = appid;
	}

	public void setmAppkey(String appkey) {
		this.appkey = appkey;
	}
}
