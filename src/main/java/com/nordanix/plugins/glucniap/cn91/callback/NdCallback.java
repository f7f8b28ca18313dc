/*
 * Holds the listeners handed to the 91 SDK. A successful login or account switch stores the SDK
 * uid in LoginProcess and reports it to Unity; a failed one shows a dialog that either logs in
 * again or closes the game activity. Every pay result goes to IAPCallback, which leaves the real
 * outcome to verification. Leaving through the SDK's exit page finishes the game activity.
 */
package com.nordanix.plugins.glucniap.cn91.callback;

import android.content.DialogInterface;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.OnExitCompleteListener;
import com.nd.commplatform.OnLoginProcessListener;
import com.nd.commplatform.OnPauseCompleteListener;
import com.nd.commplatform.OnPayProcessListener;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.cn91.ASyvotiaIAP_91;
import com.nordanix.plugins.glucniap.cn91.login.LoginProcess;

public class NdCallback {
	private static NdCallback _instance;

	public static NdCallback Instance() {
		if (_instance == null) {
			_instance = new NdCallback();
		}
		return _instance;
	}

	public OnLoginProcessListener loginListener = new OnLoginProcessListener() {
		@Override
		public void finishLoginProcess(int code) {
			Debug.LogDebug("finishLoginProcess code = " + code);
			if (code == NdCommplatform.SUCCESS) {
				LoginProcess.Instance().setUid(NdCommplatform.getInstance().getLoginUid());
				UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType + "|" + LoginProcess.Instance().getUid() + "|");
				return;
			}
			UnityCallback.Instance().TrackLoginKontagnet("false");
			Util.handler.post(new Runnable() {
				@Override
				public void run() {
					DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ASyvotiaIAP_91.instance.Login();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								Util.GetGameActivity().finish();
								break;
							}
						}
					};
					Util.ShowAlert("", "必须登录才可进入游戏,是否重新登录?", "确定", "取消", clicklistener);
				}
			});
		}
	};

	public OnPayProcessListener payListener = new OnPayProcessListener() {
		@Override
		public void finishPayProcess(int code) {
			Debug.LogDebug("finishPayProcess code = " + code);
			if (code == NdCommplatform.SUCCESS) {
				IAPCallback.Instance().OnBuySuccess("购买成功");
			} else {
				IAPCallback.Instance().OnBuyFailed(code);
			}
		}
	};

	public OnPauseCompleteListener pauseListener = new OnPauseCompleteListener() {
		@Override
		public void onComplete() {
			Debug.LogDebug("91 pause page closed");
		}
	};

	public OnExitCompleteListener exitListener = new OnExitCompleteListener() {
		@Override
		public void onComplete() {
			Util.GetGameActivity().finish();
		}
	};
}
