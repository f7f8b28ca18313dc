/*
 * Connects the game's account and payment layer to the NdCommplatform SDK: it initialises the SDK,
 * logs in, shows the floating toolbar and runs purchases. Init, Login and BuyProduct only queue
 * numbered messages on a Handler bound to the game activity's main looper, so doInit, doLogin and
 * the order fetch run on that thread. A purchase first asks the app server for an order through
 * PayInfoTask, which calls back onGotPayInfo; that order becomes an NdBuyInfo for ndUniPayAsyn,
 * whose result goes to NdCallback's payListener. The shared ASyvotiaSDKManager singleton carries the
 * PayInfoTask, PayInfo and user ids between these steps.
 */
package com.nordanix.plugins.glucniap.cn91;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.cn91.callback.NdCallback;
import com.nordanix.plugins.glucniap.cn91.common.Const;
import com.nordanix.plugins.glucniap.cn91.login.LoginProcess;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.gc.widget.NdToolBar;

/**
 * The lint warning is suppressed because mHandler is an anonymous inner Handler that keeps a
 * reference to this object.
 */
@SuppressLint("HandlerLeak")
public class ASyvotiaIAP_91 extends SDKHandleBase {

	/**
	 * Set by doInit and released in OnDestroy; SdkSettings does nothing while it is null.
	 */
	private NdToolBar toolBar;
	public static ASyvotiaIAP_91 instance;
	/**
	 * Set false by OnStop when the app has left the foreground, so that the next OnResume can call
	 * ndPause once and then reset it.
	 */
	private boolean isAppForeground = true;
	public OnInitCompleteListener mOnInitCompleteListener;
	/**
	 * Message codes: 1 runs doInit, 2 runs doLogin, 3 starts the order request for the productID
	 * stored by BuyProduct.
	 */
	private Handler mHandler = new Handler(Util.GetGameActivity().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doInit();
				break;
			case 2:
				doLogin();
				break;
			case 3:
				// A fresh PayInfoTask is created per purchase, so the cancel listener below and
				// the request always refer to the same task.
				clearPayInfoResult();
				ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
				// The wait dialog goes through Util.handler, so mProgress may be assigned after
				// the request has started; cancelling it aborts the task.
				Util.handler.post(new Runnable() {
					@Override
					public void run() {
						//弹出获取订单信息的等待提示，取消时中止请求。
						mProgress = ProgressUtil.show(Util.GetGameActivity(), Util.GetResID("get_pay_info_from_our_server_title", "string"), Util.GetResID("get_pay_info_from_our_server", "string"), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (ASyvotiaSDKManager.Instance().mPayInfoTask != null) {
									ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
								}
							}
						});
					}
				});
				// The query is built by plain concatenation: the stored productID, then the user's
				// GluonID as the userid parameter.
				String url = Const.APP_SERVER_URL_GET_PAY_INFO + productID + "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
				// Passing this as the callback makes the task deliver its result to onGotPayInfo.
				ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(Util.GetGameActivity(), url, ASyvotiaIAP_91.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void Init() {
		// Verification requests made later by the shared manager use this channel's server URL.
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Const.APP_SERVER_URL_VERIFY_PAY_INFO;
		// The static instance is taken from the manager's sdkHandle, not from this, so it matches
		// whatever handle the manager holds.
		instance = (ASyvotiaIAP_91) ASyvotiaSDKManager.sdkHandle;
		if (Debug.debug) {
			Const.APP_ID = 110938;
			Const.APP_KEY = "3fa71006db8630506a6369116ed39b8fe81683f4958114ef";
		} else {
			Const.APP_ID = 110528;
			Const.APP_KEY = "1e5c84bb3f451efe1cd5ea57001e36f73b131008ac83fa94";
		}
		// doInit runs from the handler queue instead of directly here, and it reads Const.APP_ID
		// and Const.APP_KEY, which the lines above assign.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void Login() {
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Debug mode is switched on only in debug builds; the app context, id and key are then handed
	 * to ndInit.
	 */
	private void doInit() {
		if (Debug.debug) {
			NdCommplatform.getInstance().ndSetDebugMode(0);
		}

		// 设置屏幕方向
		NdCommplatform.getInstance().ndSetScreenOrientation(0);

		NdAppInfo appInfo = new NdAppInfo();
		// 当前activity
		appInfo.setCtx(Util.GetGameActivity());
		appInfo.setAppId(Const.APP_ID);
		appInfo.setAppKey(Const.APP_KEY);
		appInfo.setNdVersionCheckStatus(0);
		// 初始化SDK
		NdCommplatform.getInstance().ndInit(Util.GetGameActivity(), appInfo, mOnInitCompleteListener = new OnInitCompleteListener() {
			protected void onComplete(int ndFlag) {
				switch (ndFlag) {
				default:
					break;
				}
			}

		});

		// The toolbar is created right after ndInit is called and kept for SdkSettings and
		// OnDestroy.
		toolBar = NdToolBar.create(Util.GetGameActivity(), 4);
	}

	@Override
	public void OnDestroy() {
		Debug.LogDebug("OnDestroy 91");
		super.OnDestroy();
		// Both SDK objects are released only if init created them, and toolBar is cleared so
		// SdkSettings stops using it.
		if (mOnInitCompleteListener != null) {
			mOnInitCompleteListener.destroy();
		}
		if (toolBar != null) {
			Debug.LogDebug("recycle toolBar");
			toolBar.recycle();
			toolBar = null;
		}
	}

	@Override
	public void OnResume() {
		Debug.LogDebug("OnResume 91 isAppForeground = " + isAppForeground);
		super.OnResume();
		// Only a return from the background triggers ndPause; ordinary resumes skip it.
		if (!isAppForeground) {
			Util.handler.post(new Runnable() {
				@Override
				public void run() {
					NdCommplatform.getInstance().ndPause(NdCallback.Instance().pauseListener);
				}
			});

			isAppForeground = true;
		}
	}

	@Override
	public void OnStop() {
		Debug.LogDebug("OnStop 91 Util.isAppOnForeground() = " + Util.isAppOnForeground());
		super.OnStop();
		// 利用系统的API的监听是否移动到桌面
		if (!Util.isAppOnForeground()) {
			isAppForeground = false;
		}

	}

	private void doLogin() {
		// 登录结果由loginListener回调
		NdCommplatform.getInstance().ndLogin(Util.GetGameActivity(), NdCallback.Instance().loginListener);
	}

	@Override
	public boolean IsLogin() {
		return NdCommplatform.getInstance().isLogined();
	}

	// 浮动按钮,
	@Override
	public void SdkSettings(final boolean isShow) {
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				if (toolBar != null) {
					if (isShow) {
						toolBar.show();
					} else {
						toolBar.hide();
					}
					ASyvotiaSDKManager.floatButtonShow = !isShow;
				}
			}
		});
	}

	@Override
	public void Quit() {
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				NdCommplatform.getInstance().ndExit(NdCallback.Instance().exitListener);
			}
		});	
	}

	@Override
	public void ShowBBS() {
		NdCommplatform.getInstance().ndEnterAppBBS(Util.GetGameActivity(), 0);
	}

	@Override
	public void SwitchAccount() {
		// Account switching reports through the same loginListener as doLogin, so both paths share
		// one result handler.
		NdCommplatform.getInstance().ndEnterAccountManage(Util.GetGameActivity(), NdCallback.Instance().loginListener);
	}

	@Override
	public void onGotPayInfo(PayInfo pInfo) {
		ProgressUtil.dismiss(mProgress);
		// A null or invalid order reports result code 1 with empty strings to the Unity callback
		// and shows a retry toast; no payment starts.
		if (pInfo == null || !pInfo.isValid()) {
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}
		// The order is stored on the manager before paying, so GetOrder can return it afterwards.
		ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
		doPay(getBuyInfo(ASyvotiaSDKManager.Instance().mPayInfo));
	}
	
	private NdBuyInfo getBuyInfo(PayInfo pInfo) {
		NdBuyInfo myInfo = new NdBuyInfo();
		// Fee arrives as text; a non-numeric value makes Double.parseDouble throw
		// NumberFormatException.
		double price = Double.parseDouble(pInfo.getFee());

		myInfo.setSerial(pInfo.getOrder());
		myInfo.setProductId(getProduct(pInfo.getProductID()));
		// The name is the hcAmount number followed by the localised item name, e.g. an amount of
		// 360 gives "360" plus that string.
		myInfo.setProductName(ASyvotiaSDKManager.Instance().hcAmount + Util.GetGameActivity().getString(Util.GetResID("iap_item_name", "string")));
		myInfo.setProductPrice(price);
		// One item at the order's fee, with the same value as original price, and the user's
		// GluonID as the description.
		myInfo.setProductOrginalPrice(price);
		myInfo.setCount(1);
		myInfo.setPayDescription(ASyvotiaSDKManager.Instance().GluonID);
		
		return myInfo;
	}
	
	private void doPay(NdBuyInfo myInfo) {
		NdCommplatform.getInstance().ndUniPayAsyn(myInfo, Util.GetGameActivity(), NdCallback.Instance().payListener);
	}
	
	@Override
	public void BuyProduct(String productID, int hc) {
		// The id is kept in the inherited field for message 3 to read; the hc argument is not used
		// here.
		this.productID = productID;
		mHandler.sendEmptyMessage(3);
	}
	
	@Override
	public String GetOrder() {
		// This needs mPayInfo, which only a valid onGotPayInfo stores.
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}

	@Override
	public String GetUserID() {
		return LoginProcess.Instance().getUid();
	}

	/**
	 * Calls the same app-centre entry as ShowGameCenter.
	 */
	private void MoreGame() {
		NdCommplatform.getInstance().ndEnterAppCenter(0, Util.GetGameActivity());
	}

	private void FeedBack() {
		// 显示反馈界面
		NdCommplatform.getInstance().ndUserFeedback(Util.GetGameActivity());
	}

	private void ShowFriend() {
		NdCommplatform.getInstance().ndEnterFriendCenter(0, Util.GetGameActivity());
	}

	private void ShowGameCenter() {
		NdCommplatform.getInstance().ndEnterAppCenter(0, Util.GetGameActivity());
	}

	private void ShowSocial() {
		NdCommplatform.getInstance().ndEnterPlatform(0, Util.GetGameActivity());
	}

	/**
	 * Maps a store product id to the SDK's product id, with separate tables for debug and release
	 * builds chosen by Debug.debug.
	 */
	private String getProduct(String pid) {
		if (Debug.debug) {
			if (pid.equals("com.nordanix.ewarriors3.HC_360")) {
				return "110938-20131231-103725312-74";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_370")) {
				return "110938-20131231-103749468-29";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_380")) {
				return "110938-20131231-103811000-74";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_390")) {
				return "110938-20131231-103832218-64";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_400")) {
				return "110938-20131231-103852921-88";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_410")) {
				return "110938-20140113-103142543-45";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_420")) {
				return "110938-20140113-103204293-80";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_430")) {
				return "110938-20140113-103225621-23";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_440")) {
				return "110938-20140113-103246808-85";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_10")) {
				return "110938-20140218-100024551-61";
			}
		} else {
			if (pid.equals("com.nordanix.ewarriors3.HC_360")) {
				return "110528-20131224-133120781-75";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_370")) {
				return "110528-20131224-133309234-96";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_380")) {
				return "110528-20131224-133605062-20";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_390")) {
				return "110528-20131224-133650906-13";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_400")) {
				return "110528-20131224-133748875-85";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_410")) {
				return "110528-20131224-133925843-21";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_420")) {
				return "110528-20131224-133950703-98";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_430")) {
				return "110528-20131224-134023656-48";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_440")) {
				return "110528-20131224-134048000-74";
			} else if (pid.equals("com.nordanix.ewarriors3.HC_10")) {
				return "110528-20140218-102114416-14";
			}
		}
		// Any product id not in the table for the current build falls through to here.
		return "";
	}

}
