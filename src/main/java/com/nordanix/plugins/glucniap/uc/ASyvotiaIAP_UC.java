/*
 * Drives the UC game SDK for init, login, purchase, float button and exit behind the SDKHandleBase
 * interface. Init, Login and BuyProduct only post numbered messages to mHandler, which runs the
 * SDK calls on the game activity's main looper. A purchase first fetches an order from the game
 * server through PayInfoTask, whose result comes back to onGotPayInfo. It then builds a UC
 * PaymentInfo and pays with UCCallback's listener. The shared ASyvotiaSDKManager holds the pay task,
 * the fetched PayInfo and the user id, and GetOrder and GetUserID read that state later.
 */
package com.nordanix.plugins.glucniap.uc;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.uc.callback.UCCallback;
import com.nordanix.plugins.glucniap.uc.common.UCSdkConfig;
import com.nordanix.plugins.glucniap.uc.login.LoginProcess;

public class ASyvotiaIAP_UC extends SDKHandleBase{

	/**
	 * Set by Init from the manager's sdkHandle and passed to PayInfoTask as the receiver of
	 * onGotPayInfo.
	 */
	public static ASyvotiaIAP_UC instance;
	/**
	 * When true, the next successful SDK init logs in straight away and then clears the flag.
	 */
	public static boolean initFromLogin = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Util.GetGameActivity().getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
        	// Message 1 runs doInit, 2 runs doLogin and 3 starts a purchase for the stored
        	// productID; any other value is ignored.
        	switch (msg.what) {
			case 1:
				doInit();
				break;
			case 2:
				doLogin();
				break;
			case 3:
				// Drops any earlier pay-info result before a fresh task is made for this purchase.
				clearPayInfoResult();
				ASyvotiaSDKManager.Instance().mPayInfoTask = PayInfoTask.newInstance();
				Util.handler.post(new Runnable() {
					@Override
					public void run() {
						mProgress = ProgressUtil.show(Util.GetGameActivity(), Util.GetResID("get_pay_info_from_our_server_title", "string"),
								Util.GetResID("get_pay_info_from_our_server", "string"), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the progress dialog cancels the pending order
								// request.
								if (ASyvotiaSDKManager.Instance().mPayInfoTask != null)
									ASyvotiaSDKManager.Instance().mPayInfoTask.doCancel();
							}
						});
					}
				});
				
				/** 从我们服务器获取订单信息 */
				String url = UCSdkConfig.APP_SERVER_URL_GET_PAY_INFO + productID + "&userid=" + ASyvotiaSDKManager.Instance().GluonID;
				ASyvotiaSDKManager.Instance().mPayInfoTask.doRequest(Util.GetGameActivity(), url, instance);
				break;
			default:
				break;
			}
        }
    };
	@Override
	public void Init() {
		ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY = UCSdkConfig.APP_SERVER_URL_VERIFY_PAY_INFO;
     	mHandler.sendEmptyMessage(1);
		// Assigned after the init message is queued, because the handler runs doInit later and not
		// inside this call.
		instance = (ASyvotiaIAP_UC)ASyvotiaSDKManager.sdkHandle;
	}

	@Override
	public void BuyProduct(String productID, int hc) {
		// Stored for message 3, which reads it when the handler builds the order URL.
		this.productID = productID;
		mHandler.sendEmptyMessage(3);
	}

	@Override
	public void Login() {
		mHandler.sendEmptyMessage(2);
	}

	@Override
	public boolean IsLogin() {
		return LoginProcess.Instance().getUCUserInfo() != null;
	}

	@Override
	public void Quit() {
		UCGameSDK.defaultSDK().exitSDK();
	}
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(Util.GetGameActivity());
			}
		});
		// exitSDK runs at once, while the float button is destroyed later on Util.handler.
		UCGameSDK.defaultSDK().exitSDK();
	}
	@Override
	public void SwitchAccount() {}

	@Override
	public void ShowBBS() {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(Util.GetGameActivity(), 
					new UCCallbackListener<String>() {
				@Override
				public void callback(int statuscode, String data) {
					// Every status code is ignored.
					switch (statuscode) {
					default:
						return;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ucSdkLogout() {
        try {
            // A null-listener exception from logout is swallowed.
            UCGameSDK.defaultSDK().logout();
        } catch (UCCallbackListenerNullException e) {
        }
    }
    /** 调用浮点窗体的api，创建浮点窗体 */
    public void ucSdkCreateFloatButton() {
    	Util.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(Util.GetGameActivity(), new UCCallbackListener<String>() {
		                @Override
		                public void callback(int statuscode, String data) {
		                	Debug.LogDebug("statusCode == " + statuscode + "  data == " + data);
		                }
		            });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
    }
    @Override
	public void SdkSettings(final boolean isShow) {
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton(Util.GetGameActivity(), 100, 50, isShow);
					// After each call that does not throw, the shared flag holds the value the next SDKSetting passes.
					ASyvotiaSDKManager.floatButtonShow = !isShow;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    private void doPay(PaymentInfo paymentInfo) {
    	try {
    		UCGameSDK.defaultSDK().pay(Util.GetGameActivity(), paymentInfo, UCCallback.Instance().payResultListener);
    	} catch (Exception e) {
    		e.printStackTrace();
    		IAPCallback.Instance().OnBuyFailed("支付失败");
    	}
    }
	@Override
	public void onGotPayInfo(PayInfo pInfo) {
		// Dismissed first, so the dialog closes on both branches.
		ProgressUtil.dismiss(mProgress);
		if (pInfo != null && pInfo.isValid()) {
			ASyvotiaSDKManager.Instance().mPayInfo = pInfo;
			doPay(GetPayment(ASyvotiaSDKManager.Instance().mPayInfo));
		} else {
			// Reports status 1 with empty fields to Unity, alongside a toast.
			PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(1, "", "", "");
			Util.ShowToast("获取订单失败,请重试");
		}		
	}
	@Override
	public String GetOrder() {
		// Reads the order that onGotPayInfo stored on the manager.
		return ASyvotiaSDKManager.Instance().mPayInfo.getOrder();
	}

	@Override
	public String GetUserID() {
		// Throws when IsLogin would be false, since getUCUserInfo then returns null.
		return LoginProcess.Instance().getUCUserInfo().getId();
	}
	
	private PaymentInfo GetPayment(PayInfo pInfo) {
	 	PaymentInfo paymentInfo = new PaymentInfo();
	 	// Packs the order and GluonID as order##GluonID; for example, A1 and 42 give A1##42.
	 	paymentInfo.setCustomInfo(pInfo.getOrder()+"##"+ASyvotiaSDKManager.Instance().GluonID);// 设置CP订单号
	 	Debug.LogDebug(pInfo.getOrder()+"##"+ASyvotiaSDKManager.Instance().GluonID);
		paymentInfo.setServerId(UCSdkConfig.serverId);// 这里的游戏服务器与初始化的游戏服务器相同
		paymentInfo.setNotifyUrl(UCSdkConfig.APP_SERVER_NOTIFY_URI);
		// The fee string must parse as an int, or parseInt throws here, before doPay's try is
		// reached.
		paymentInfo.setAmount(Integer.parseInt(pInfo.getFee()));
		return paymentInfo;
	}

	private void doInit() {
		try {
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(UCSdkConfig.cpId);
			gpi.setGameId(UCSdkConfig.gameId);
			gpi.setServerId(UCSdkConfig.serverId);
			gpi.setFeatureSwitch(new FeatureSwitch(true,false));

			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			
			UCGameSDK.defaultSDK().initSDK(Util.GetGameActivity(), UCLogLevel.ERROR,
					Debug.debug, gpi,
					new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Debug.LogDebug("UCGameSDK初始化接口返回数据 msg:"+msg+",code:"+code+",debug:"+Debug.debug+"\n");
							switch (code) {
							// -100 calls Init again, which re-queues message 1; 0 may chain into
							// login; any other code is only logged.
							case -100:// 重新初始化
								ASyvotiaIAP_UC.this.Init();
								break;
							case 0:// 初始化成功
								if(initFromLogin){
									ASyvotiaIAP_UC.this.doLogin();
									initFromLogin = false;
								}
								break;
							default:
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doLogin() {
		try {
			// Login results go to UCCallback's loginCallbackListener, not back to this class.
			UCGameSDK.defaultSDK().login(Util.GetGameActivity(), UCCallback.Instance().loginCallbackListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
