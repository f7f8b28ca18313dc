/*
 * Holds the OPPO user info and drives the user-info lookup and the login retry dialog. GetUserInfo
 * hands OPPOCallback's userInfoCallback to the SDK, and that callback fills uInfo on success.
 */
package com.nordanix.plugins.glucniap.oppo.login;

import android.content.DialogInterface;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.oppo.callback.OPPOCallback;
import com.nordanix.plugins.glucniap.oppo.callback.UnityCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.oauth.model.UserInfo;

public class LoginProcess {

	/**
	 * Stays null until a lookup succeeds.
	 */
	public UserInfo uInfo = null;
	private static LoginProcess _instance;
	
	public static LoginProcess Instance() {
		if (_instance == null) {
			_instance = new LoginProcess();
		}
		return _instance;
	}
	
	public void GetUserInfo() {
		GameCenterSDK.getInstance().doGetUserInfo(OPPOCallback.Instance().userInfoCallback, Util.GetGameActivity());
	}
	
	public void loginRetry(final String content) {
		// 埋点的调用
		UnityCallback.Instance().TrackLoginKontagnet("false");
		
		// Posted to Util.handler so that the alert is built on that handler's thread instead of
		// the SDK callback's thread.
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Confirm repeats only the user-info lookup, and cancel finishes the game
						// activity.
						case DialogInterface.BUTTON1:// 重连
							GetUserInfo();
							break;
						case DialogInterface.BUTTON_NEGATIVE:// 取消游戏
							Util.GetGameActivity().finish();
						default:
							break;
						}
					}
				};
				Util.ShowAlert("", content, "确定", "取消", clicklistener);
			}
		});
	}
}
