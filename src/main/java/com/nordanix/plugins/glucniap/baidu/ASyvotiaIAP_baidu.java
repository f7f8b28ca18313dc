/*
 * Adapts the Duoku payment platform to the shared SDK handler base: login calls go to
 * LoginManager, and a purchase first fetches an order from the game's billing server before
 * handing it to the platform's coin payment screen. BuyProduct shows a cancellable progress dialog
 * on the UI handler, stores the new task and the hc amount on the shared ASyvotiaSDKManager
 * singleton, and starts the request with this handler as its listener. onGotPayInfo then closes
 * the dialog and either pays or reports failure. Init initialises the platform with stage or
 * release credentials chosen by Debug.debug.
 */
package com.nordanix.plugins.glucniap.baidu;

import android.content.DialogInterface;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.baidu.login.LoginManager;

public class ASyvotiaIAP_baidu extends SDKHandleBase {

	@Override
	public void Init() {
		Debug.LogDebug("[Baidu] [Init]");
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Const.APP_SERVER_URL_VERIFY_PAY_INFO;
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		// Debug.debug selects the stage app ID and key; otherwise the release pair is used.
		if (Debug.debug) {
			appInfo.setmAppid(Const.appIdStage);
			appInfo.setmAppkey(Const.appKeyStage);
		} else {
			appInfo.setmAppid(Const.appId);
			appInfo.setmAppkey(Const.appKey);
		}

		DkPlatform.getInstance().init(Util.GetGameActivity(), appInfo);

		DkPlatform.getInstance().dkSetScreenOrientation(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void Login() {
		LoginManager.Login();
	}

	public void Logout() {
		LoginManager.Logout();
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
		super.SwitchAccount();
		LoginManager.AccountManager();
	}

	@Override
	public void BuyProduct(String productID, int hc) {

		// Any earlier result is cleared, and a fresh task replaces the one that the cancel
		// listener below looks up on the manager.
		clearPayInfoResult();
		ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
		// The dialog is created later on the UI handler, so doRequest below may already be running
		// when it appears; cancelling it cancels whichever task the manager holds at that moment.
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				mProgress = ProgressUtil
						.show(
								Util.GetGameActivity(),
								Util.GetResID(
										"get_pay_info_from_our_server_title",
										"string"),
								Util.GetResID("get_pay_info_from_our_server",
										"string"),
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										if (ASyvotiaSDKManager.Instance().mPayInfoTask != null) {
											ASyvotiaSDKManager.Instance().mPayInfoTask
													.doCancel();
										}
									}
								});
			}
		});

		ASyvotiaSDKManager.Instance().hcAmount = hc;

		// The product ID is appended unescaped: for example, productID gem10 and GluonID 42 give
		// ...get_trade_code?productID=gem10&userid=42.
		String url = Const.APP_SERVER_URL_GET_PAY_INFO + productID
				+ "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
		ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(
				Util.GetGameActivity(), url, this);
	}

	@Override
	public void onGotPayInfo(PayInfo pInfo) {
		// The dialog is dismissed before either branch, so it closes whether or not an order
		// arrived.
		ProgressUtil.dismiss(mProgress);
		if (pInfo != null && pInfo.isValid()) {
			ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
			doSDKPay(pInfo);
			return;
		} else {
			// A null or invalid PayInfo reports result code 1 with empty fields to the game, then
			// tells the user that getting the order failed and to retry.
			PayVerifyProcess.Instance()
					.UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}
	}

	public void doSDKPay(PayInfo pInfo) {
		String orderID = pInfo.getOrder();
		String paydesc = pInfo.getProductID();
		// The fee string must parse as an integer; a non-numeric fee throws NumberFormatException
		// here, and no payment screen opens.
		int fee = Integer.parseInt(pInfo.getFee());
		DkPlatform.getInstance().dkUniPayForCoin(Util.GetGameActivity(), 1,
				"宝石", orderID, fee, paydesc,
				new DkProCallbackListener.OnExitChargeCenterListener() {

					@Override
					public void doOrderCheck(boolean needcheck, String orderid) {
						Log.d("test", "orderid == " + orderid);
						// needcheck true marks the purchase as in progress for later verification;
						// false is treated as the user cancelling.
						if (needcheck) {
							IAPCallback.Instance().OnBuyProcessng();
						} else {
							IAPCallback.Instance().OnBuyCancel();
						}
					}
				});
	}

	@Override
	public String GetOrder() {
		// Returns the order of the last PayInfo that onGotPayInfo stored on the manager.
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// Platform resources for the game activity are released after the base class teardown.
		DkPlatform.getInstance().dkReleaseResource(Util.GetGameActivity());

	}
}
