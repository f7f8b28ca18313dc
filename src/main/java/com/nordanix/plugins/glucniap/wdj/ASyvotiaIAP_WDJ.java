/*
 * Connects the Wandoujia SDK to SDKHandleBase for init, login, account switch and purchase. Init,
 * Login and BuyProduct only post messages 1, 2 and 3 to mHandler, which runs the SDK work on the
 * main looper. A purchase first fetches pay info from the app server through PayInfoTask while
 * showing a cancellable progress dialog. The answer arrives at onGotPayInfo, which stores it,
 * builds a WandouOrder and calls the pay SDK; the pay result is then mapped to IAPCallback.
 */
package com.nordanix.plugins.glucniap.wdj;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.wdj.callback.WDJCallback;
import com.nordanix.plugins.glucniap.wdj.common.Const;
import com.wandoujia.login.AccountHelper;
import com.wandoujia.paydef.PayCallBack;
import com.wandoujia.paydef.User;
import com.wandoujia.paydef.WandouAccount;
import com.wandoujia.paydef.WandouOrder;
import com.wandoujia.paydef.WandouPay;
import com.wandoujia.paysdk.PayConfig;
import com.wandoujia.paysdkimpl.WandouPayImpl;

@SuppressLint("HandlerLeak") public class ASyvotiaIAP_WDJ extends SDKHandleBase {

	public static ASyvotiaIAP_WDJ instance;
	private WandouPay wandoupay;
	private WandouAccount account;
	public  User curUser;

	@Override
	public void Init() {

		wandoupay = new WandouPayImpl();
		account = new AccountHelper();
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Const.APP_SERVER_URL_VERIFY_PAY_INFO;
		mHandler.sendEmptyMessage(1);
		// The cast throws ClassCastException unless ASyvotiaSDKManager.sdkHandle holds an
		// ASyvotiaIAP_WDJ.
		instance = (ASyvotiaIAP_WDJ) ASyvotiaSDKManager.sdkHandle;
	}

	@Override
	public void Login() {
		mHandler.sendEmptyMessage(2);
	}

    @Override
    public void SwitchAccount() {
       // Uses a new AccountHelper instead of the account field, and logout results go to
       // WDJCallback's logoutCallback.
       new AccountHelper().doLogout(Util.GetGameActivity(), WDJCallback.Instance().logoutCallback);
    }

    @Override
	public void onGotPayInfo(final PayInfo pInfo) {

		ProgressUtil.dismiss(this.mProgress);

		// Missing or invalid pay info ends the purchase with code 1 and empty strings before any
		// SDK call is made.
		if (pInfo == null || !pInfo.isValid()) {
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}

		ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
		doPay(getWandouOrder(ASyvotiaSDKManager.Instance().mPayInfo));
	}

	private WandouOrder getWandouOrder(PayInfo pInfo) {
		
		String pName = ASyvotiaSDKManager.Instance().hcAmount + Util.GetGameActivity().getString(Util.GetResID("iap_item_name", "string"));
		// The fee string must be a plain integer: "600" gives 600, while "6.00" or null makes
		// parseLong throw. The app server's order id travels in out_trade_no.
		long price = Long.parseLong(pInfo.getFee());
		WandouOrder order = new WandouOrder("永恒战士3", pName, price);
		order.out_trade_no = pInfo.getOrder();
		

		return order;
	}

	private void doPay(WandouOrder order) {

        wandoupay.pay(Util.GetGameActivity(), order, new PayCallBack() {
        	public void onSuccess(final User user, final WandouOrder order) {
        		Debug.LogDebug("onSuccess:"+order);

        		// 4: 成功, 2: 处理中, 16: 用户取消
        		if (order.status(4L)) {
                    IAPCallback.Instance().OnBuySuccess("购买成功");
        		} else if (order.status(2L)) {
                    IAPCallback.Instance().OnBuyProcessng();
        		} else if (order.status(16L)) {
                    IAPCallback.Instance().OnBuyCancel();
        		} else {
        			// A status outside the three known ones counts as processing when the SDK
        			// assigned an order number, and otherwise as a failure carrying the SDK
        			// message.
        			if(order.order_no != null) {
						IAPCallback.Instance().OnBuyProcessng();
					} else {
						IAPCallback.Instance().OnBuyFailed(order.message);
					}
        		}
        	}

  			public void onError(final User user, final WandouOrder order) {
        		Debug.LogDebug("onError:"+order);

				Debug.LogDebug("onError message:"+order.message);
  				// Only the USER_CANCEL_PAY message is treated as a cancel; any other error message
  				// is passed on as a failure.
  				if (order.message.equals("USER_CANCEL_PAY")) {
					IAPCallback.Instance().OnBuyCancel();
                } else {
					IAPCallback.Instance().OnBuyFailed(order.message);
                }

  			}
		});
	}

	@Override
	public void BuyProduct(String productID, int hc) {
		this.productID = productID;

		mHandler.sendEmptyMessage(3);
	}

	@Override
    public boolean IsLogin() {
        return curUser != null;
    }

	@Override
	public String GetOrder() {
		// Reads the pay info stored by onGotPayInfo, so a purchase must have reached that point
		// first.
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}

	@Override
	public String GetUserID() {
		return curUser.getUid().toString();
	}

	private void doInit() {
		PayConfig.init(Util.GetGameActivity(), Const.APP_KEY, "YOUR_WDJ_SECRET_KEY");
	}

	private void doLogin() {
		account.doLogin(Util.GetGameActivity(), WDJCallback.Instance().loginCallback);
	}

	//Handler
	private Handler mHandler = new Handler(Util.GetGameActivity().getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					doInit();
					break;

				case 2:
					doLogin();
					break;

				case 3:
					// The old pay info is cleared and a new PayInfoTask is stored on the manager
					// before the dialog is posted, so cancelling the dialog cancels this request.
					clearPayInfoResult();
					ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
					Util.handler.post(new Runnable()
					{
						public void run()
						{
							mProgress = ProgressUtil.show(Util
									.GetGameActivity(),Util.GetResID("get_pay_info_from_our_server_title", "string"),
									Util.GetResID("get_pay_info_from_our_server", "string"),new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (ASyvotiaSDKManager.Instance().mPayInfoTask != null){
										ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
									}
								}
							});
						}
					});

					// The URL appends the product id and GluonID, so product p1 and user 42 give
					// APP_SERVER_URL_GET_PAY_INFO + p1&userid=42. The result returns to
					// onGotPayInfo through this.
					String url = Const.APP_SERVER_URL_GET_PAY_INFO + productID + "&userid="+ ASyvotiaSDKManager.Instance().GluonID;
					ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(Util.GetGameActivity(), url, ASyvotiaIAP_WDJ.this);
					break;

				default:
					break;
			}
		}
	};
}
