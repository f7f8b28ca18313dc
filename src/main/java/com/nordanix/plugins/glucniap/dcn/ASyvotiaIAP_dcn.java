/*
 * Adapts the Downjoy platform to the shared SDK handler base: login, account switch and the
 * member centre go to LoginManager. A purchase first fetches an order from the game's billing
 * server, as on the other channels; the Downjoy SDK here offers no payment, so a valid order is
 * handed to IAPCallback as an unfinished payment and its real outcome is left to verification.
 */
package com.nordanix.plugins.glucniap.dcn;

import android.content.DialogInterface;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.dcn.login.LoginManager;

public class ASyvotiaIAP_dcn extends SDKHandleBase {

	@Override
	public void Init() {
		Debug.LogDebug("[dcn] [Init]");
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Const.APP_SERVER_URL_VERIFY_PAY_INFO;
	}

	@Override
	public void Login() {
		LoginManager.Login();
	}

	@Override
	public String GetUserID() {
		return LoginManager.GetUid();
	}

	@Override
	public boolean IsLogin() {
		return LoginManager.IsLogin();
	}

	@Override
	public void SwitchAccount() {
		// The old session is signed out and the login dialog opens again; its result reaches Unity
		// with loginType 2.
		LoginManager.Logout();
		LoginManager.Login();
	}

	@Override
	public void ShowBBS() {
		LoginManager.OpenMemberCenter();
	}

	@Override
	public void BuyProduct(String productID, int hc) {
		clearPayInfoResult();
		ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				mProgress = ProgressUtil.show(Util.GetGameActivity(),
						Util.GetResID("get_pay_info_from_our_server_title", "string"),
						Util.GetResID("get_pay_info_from_our_server", "string"),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (ASyvotiaSDKManager.Instance().mPayInfoTask != null) {
									ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
								}
							}
						});
			}
		});

		ASyvotiaSDKManager.Instance().hcAmount = hc;

		String url = Const.APP_SERVER_URL_GET_PAY_INFO + productID
				+ "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
		ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(
				Util.GetGameActivity(), url, this);
	}

	@Override
	public void onGotPayInfo(PayInfo pInfo) {
		ProgressUtil.dismiss(mProgress);
		if (pInfo == null || !pInfo.isValid()) {
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}
		ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
		// No Downjoy payment to start: the order stays unpaid unless the billing server learns
		// otherwise, which verification asks it.
		IAPCallback.Instance().OnBuyFailed("no Downjoy payment");
	}

	@Override
	public String GetOrder() {
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}
}
