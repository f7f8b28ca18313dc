/* Stand-in for the Xiaomi SDK's app settings. */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Keeps the app settings through setters; none reads back.
 */
public class MiAppInfo {
	private String appId;
	private String appKey;
	private MiAppType appType;
	private PayMode payMode;
	private ScreenOrientation orientation;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(MiAppType appType) {
		this.appType = appType;
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
}
