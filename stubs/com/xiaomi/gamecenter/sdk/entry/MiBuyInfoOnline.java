/* Stand-in for the Xiaomi SDK's order to pay. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOnline {
	private String cpOrderId;
	private String cpUserInfo;
	private int miBi;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setMiBi(int miBi) {
		this.miBi = miBi;
	}
}
