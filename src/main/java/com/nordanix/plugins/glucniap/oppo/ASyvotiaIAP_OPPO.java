/*
 * Connects the game to the OPPO game-center SDK for init, login, the floating sprite, the forum
 * and fixed-price payment. mHandler runs work on the main looper: message 1 initialises the SDK
 * and message 3 fetches an order from the app server. A purchase goes BuyProduct → message 3 →
 * onGotPayInfo → doPay. The order is kept in ASyvotiaSDKManager, and login state is read from
 * LoginProcess, where a non-null uInfo means logged in.
 */
package com.nordanix.plugins.glucniap.oppo;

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
import com.nordanix.plugins.glucniap.oppo.callback.OPPOCallback;
import com.nordanix.plugins.glucniap.oppo.common.Config;
import com.nordanix.plugins.glucniap.oppo.login.LoginProcess;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;

public class ASyvotiaIAP_OPPO extends SDKHandleBase
{
	public static ASyvotiaIAP_OPPO instance;

	/**
	 * Bound to the game activity's main looper, so SDK init and the pay-info request start on the
	 * UI thread whatever thread the caller is on.
	 */
	private Handler mHandler = new Handler(Util.GetGameActivity().getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				doInit();
				break;
			case 3:
				clearPayInfoResult();
				// A fresh task replaces the earlier one in the shared ASyvotiaSDKManager slot. The
				// dialog's cancel listener reads that slot when it fires, so it cancels whichever
				// request is current.
				ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
				Util.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mProgress = ProgressUtil.show(Util.GetGameActivity(), Util.GetResID("get_pay_info_from_our_server_title", "string"),
								Util.GetResID("get_pay_info_from_our_server", "string"), new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										if (ASyvotiaSDKManager.Instance().mPayInfoTask != null)
										{
											ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
										}
									}
								});
					}
				});
				// The URL ends with the product id stored by BuyProduct and the GluonID as userid.
				// instance is the listener that later receives onGotPayInfo.
				String url = Config.APP_SERVER_URL_GET_PAY_INFO + productID + "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
				ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(Util.GetGameActivity(), url, instance);
				break;
			}
		}

	};

	@Override
	public String GetUserID()
	{
		// Call only when IsLogin is true, because uInfo is null before login.
		return LoginProcess.Instance().uInfo.id;
	}

	@Override
	public boolean IsLogin()
	{
		return LoginProcess.Instance().uInfo != null;
	}

	@Override
	public String GetOrder()
	{
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}

	@Override
	public void Init()
	{
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = Config.APP_SERVER_URL_VERIFY_PAY_INFO;
		// Only queues message 1, so doInit runs later on the main thread, while instance is
		// assigned at once.
		mHandler.sendEmptyMessage(1);
		instance = (ASyvotiaIAP_OPPO) ASyvotiaSDKManager.sdkHandle;
	}

	private void doInit()
	{
		GameCenterSettings settings = new GameCenterSettings("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
		{
			@Override
			public void onForceUpgradeCancel()
			{
				// Declining a forced upgrade ends the whole process.
				System.exit(0);
			}
			
			@Override
			public void onForceReLogin() {}
		};
		if (Debug.debug)
		{
			GameCenterSettings.isDebugModel = true;
		}
		else
		{
			GameCenterSettings.isDebugModel = false;
		}
		GameCenterSettings.isOritationPort = false;
		GameCenterSDK.init(settings, Util.GetGameActivity());
	}

	@Override
	public void Login()
	{
		GameCenterSDK.setmCurrentContext(Util.GetGameActivity());		
		GameCenterSDK.getInstance().doLogin(OPPOCallback.Instance().loginCallback, Util.GetGameActivity());
	}

	@Override
	public void BuyProduct(String productID, int hc)
	{
		this.productID = productID;
		mHandler.sendEmptyMessage(3);
	}

	@Override
	public void SdkSettings(boolean isShow)
	{		
		Util.handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				GameCenterSDK.getInstance().doShowSprite(Util.GetGameActivity());
			}
		});
	}

	@Override
	public void OnPause()
	{
		super.OnPause();
		Util.handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				// The sprite is hidden on pause and shown again on resume, but only while a user
				// is logged in. Resume also resets the SDK's current context to the game activity
				// first.
				if (IsLogin())
				{
					GameCenterSDK.getInstance().doDismissSprite(Util.GetGameActivity());
				}
			}
		});
	}

	@Override
	public void OnResume()
	{
		super.OnResume();
		Util.handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				if (IsLogin())
				{
					GameCenterSDK.setmCurrentContext(Util.GetGameActivity());
					GameCenterSDK.getInstance().doShowSprite(Util.GetGameActivity());
				}
			}
		});
	}

	@Override
	public void ShowBBS()
	{
		GameCenterSDK.setmCurrentContext(Util.GetGameActivity());
		GameCenterSDK.getInstance().doShowForum(Util.GetGameActivity());
	}

	@Override
	public void onGotPayInfo(PayInfo pInfo)
	{
		ProgressUtil.dismiss(mProgress);
		if (pInfo == null || !pInfo.isValid())
		{
			// A missing or invalid order ends the purchase: Unity gets result 1 with empty fields,
			// and no SDK payment starts.
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
			return;
		}
		
		// Stored so that GetOrder can return this order's id later.
		ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
		doPay(ASyvotiaSDKManager.Instance().mPayInfo);
	}

	private void doPay(PayInfo pInfo)
	{
		GameCenterSDK.getInstance().doFixedKebiPayment(OPPOCallback.Instance().kebiPaymentCallback, GetPayment(pInfo), Util.GetGameActivity());
	}

	private FixedPayInfo GetPayment(PayInfo pInfo)
	{
		// The fee must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException. Both the goods count and the description take hcAmount from
		// ASyvotiaSDKManager.
		FixedPayInfo payment = new FixedPayInfo(pInfo.getOrder(), "userid=" + ASyvotiaSDKManager.Instance().GluonID, Integer.parseInt(pInfo.getFee()));
		payment.setProductDesc("购买" + ASyvotiaSDKManager.Instance().hcAmount + "宝石");
		payment.setProductName("宝石");
		payment.setCallbackUrl(Config.APP_SERVER_NOTIFY_URI);
		payment.setGoodsCount(ASyvotiaSDKManager.Instance().hcAmount);
		return payment;
	}
}
