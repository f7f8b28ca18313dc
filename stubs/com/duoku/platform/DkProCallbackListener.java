/* Stand-in for the Duoku platform's listener types. */
package com.duoku.platform;

public class DkProCallbackListener {
	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean needcheck, String orderid);
	}

	public interface OnLoginProcessListener {
		void onLoginProcess(int process);
	}

	public interface OnUserLogoutLister {
		void onUserLogout();
	}
}
