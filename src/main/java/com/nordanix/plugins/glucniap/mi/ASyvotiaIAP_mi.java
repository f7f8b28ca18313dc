/*
 * Connects the shared IAP framework to the Xiaomi game SDK. Init registers the app settings and
 * the verify URL, and login is delegated to the mi LoginManager. Purchases run in two stages:
 * BuyProduct asks the billing server for an order while showing a cancellable progress dialog,
 * then onGotPayInfo stores that order on ASyvotiaSDKManager and calls doSDKPay, which starts the SDK
 * payment on the UI thread. The SDK's result code becomes a message on a main-looper Handler,
 * which reports success, cancel, failure or processing to IAPCallback.
 */
package com.nordanix.plugins.glucniap.mi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.mi.login.LoginManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.PayMode;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class ASyvotiaIAP_mi extends SDKHandleBase {

	private ProgressDialog mProgress;
	
	@Override
	public void Init() { 
		// Points the shared manager's pay verification at this channel's trade_check URL.
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Const.APP_SERVER_URL_VERIFY_PAY_INFO;
		Print("Init");
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(Const.appid);
		appInfo.setAppKey(Const.appkey);
		// Online app type with custom pay mode and landscape orientation; doSDKPay sets landscape
		// again before each payment.
		appInfo.setAppType(MiAppType.online);
		appInfo.setPayMode(PayMode.custom);
		appInfo.setOrientation(ScreenOrientation.horizontal);
		MiCommplatform.Init(Util.GetGameActivity(), appInfo);
	}

	@Override
	public void Login() {
		Print("Login");
		LoginManager.Instance().Login();
	}

	
	public void Logout() {
		Print("Logout");
		LoginManager.Instance().Logout();
	}

	@Override
	public String GetUserID() { 
		return LoginManager.Instance().GetUid();
	}
	
	@Override
	public boolean IsLogin() {
		// Logged in means that LoginManager has a non-empty uid.
		return !TextUtils.isEmpty(GetUserID());
	}
	
	/**
	 * Built when this object is constructed, so the game activity must already exist. Messages are
	 * handled on the main looper, so IAPCallback runs there whatever thread the SDK calls back on.
	 */
	private Handler handler = new Handler(Util.GetGameActivity().getMainLooper()) {
		public void handleMessage(Message msg) {
			// The message codes are the ones doSDKPay sends; 20000 and 50000 both end as a cancel,
			// and any other code is ignored.
			switch (msg.what) {
			case 10000:
				Debug.LogDebug("购买成功");
				IAPCallback.Instance().OnBuySuccess("购买成功");
				break;
			case 20000:
				Debug.LogDebug("支付取消");
				IAPCallback.Instance().OnBuyCancel();
				break;
			case 30000:
				Debug.LogDebug("支付失败");
				IAPCallback.Instance().OnBuyFailed("支付失败");
				break;
			case 40000:
				Debug.LogDebug("支付进行中");
				IAPCallback.Instance().OnBuyProcessng();
				break;
			case 50000:
				Debug.LogDebug("支付取消");
				IAPCallback.Instance().OnBuyCancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void BuyProduct(String productName, int hcAmount) {
		clearPayInfoResult();
		// The task is stored on the shared manager so that the dialog's cancel listener can reach
		// it and call doCancel.
		ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
		Util.handler.post(new Runnable() {
			public void run() {
				mProgress = ProgressUtil
						.show(Util.GetGameActivity(),
								Util.GetResID("get_pay_info_from_our_server_title", "string"),
								Util.GetResID("get_pay_info_from_our_server", "string"),
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										if (ASyvotiaSDKManager.Instance().mPayInfoTask != null) {
											ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
										}
									}
								});
			}
		});
		ASyvotiaSDKManager.Instance().hcAmount = hcAmount;
		// For product "gem1" the request is the billing base URL plus
		// "get_trade_code?productID=gem1&userid=" followed by the GluonID.
		String url = Const.APP_SERVER_URL_GET_PAY_INFO + productName + "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
		ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(Util.GetGameActivity(), url, this);
	}
	
	@Override
	public void onGotPayInfo(PayInfo pInfo) { 
		ProgressUtil.dismiss(mProgress);
		// A missing or invalid order reports code 1 with empty fields to Unity and returns without
		// opening the SDK payment.
		if (pInfo == null || !pInfo.isValid()) {
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}
		// Kept on the shared manager so that GetOrder can return its order id later.
		ASyvotiaSDKManager.Instance().mPayInfo = pInfo;

		doSDKPay(pInfo);
	}

	public void doSDKPay(final PayInfo payInfo) {
		Util.handler.post(new Runnable() {
			public void run() {
				try {
					MiBuyInfoOnline miBuyInfo = new MiBuyInfoOnline();
					miBuyInfo.setCpOrderId(payInfo.getOrder());
					miBuyInfo.setCpUserInfo(ASyvotiaSDKManager.Instance().GluonID);
					// The order fee must be an integer string; a non-numeric fee throws, is caught
					// below and reported as a failure through message 30000.
					miBuyInfo.setMiBi(Integer.parseInt(payInfo.getFee()));
					Bundle bundle = new 	Bundle();
					bundle.putString("lv", ASyvotiaSDKManager.Instance().level);
					// roleId is the SDK login uid from GetUserID.
					bundle.putString("roleId", GetUserID());
					bundle.putString("serverName", "ChinaAndroid");
					MiCommplatform.getInstance()
							.update_screen_orientation(ScreenOrientation.horizontal);
					MiCommplatform.getInstance().miUniPayOnline(Util.GetGameActivity(), miBuyInfo, bundle,
							new OnPayProcessListener() {
								@Override
								public void finishPayProcess(int code) {
									// Each listed SDK code is translated into one handler message;
									// codes not listed here are reported as a failure.
									if (code == 0) {
										handler.sendEmptyMessage(10000);
									} else if (code == -12 || code == -18004) {
										handler.sendEmptyMessage(20000);
									} else if (code == -18003) {
										handler.sendEmptyMessage(30000);
									} else if (code == -18006) {
										handler.sendEmptyMessage(40000);
									} else if (code == -102) {
										handler.sendEmptyMessage(50000);
									} else {
										handler.sendEmptyMessage(30000);
									}
								}
							});
				} catch (Exception e) {
					Debug.LogError("doSDKPay " + e.getMessage());
					e.printStackTrace();
					// Any exception while building or starting the payment is reported as a
					// failure.
					handler.sendEmptyMessage(30000);
				}
			}
		});
	}
	
	@Override
	public String GetOrder() { 
		// Reads the order stored by onGotPayInfo, so a successful order request must come first.
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}
	
	@Override
	public void ShowBBS() {
		// The entrance page is opened through an implicit intent action only when the SDK reports
		// it available; otherwise a toast is shown.
		if(MiCommplatform.getInstance().canOpenEntrancePage()) {
			Intent intent = new Intent();
			intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
			Util.GetGameActivity().startActivity(intent);
		} else {
			Util.ShowToast("入口不可用,请升级小米游戏安全插件到最新版本");
		}
	}
	
	@Override
	public void CustomerService() { 
		ShowBBS();
	}
	
	private void Print(String log) {
		Debug.LogDebug(log);
	}
}
