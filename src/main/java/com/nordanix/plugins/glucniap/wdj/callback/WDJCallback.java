/*
 * Supplies the login and logout listeners handed to the payment SDK. On success, both store the
 * returned User on ASyvotiaIAP_WDJ.instance and report it to Unity through UnityCallback. A login
 * error instead shows a dialog that either retries the login or closes the game activity.
 */
package com.nordanix.plugins.glucniap.wdj.callback;

import android.content.DialogInterface;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.wdj.ASyvotiaIAP_WDJ;
import com.wandoujia.paydef.LoginCallBack;
import com.wandoujia.paydef.User;

public class WDJCallback{
	
	private static WDJCallback _instance;
	
	/**
	 * Called by the SDK after a login attempt. Either branch leaves the user on a path that leads
	 * to a logged-in state or to leaving the game.
	 */
	public LoginCallBack loginCallback = new LoginCallBack() {

		@Override
		public void onSuccess(User user, int errcode) {
			Debug.LogDebug("Login onSuccess");
			Debug.LogDebug("Login uid = " + String.valueOf(user.getUid()));
			
			// The user is stored before Unity is told, so Unity code reacting to the message can
			// already read curUser.
			ASyvotiaIAP_WDJ.instance.curUser = user;
			
			// The message is the login type and the uid, each followed by a bar: a loginType of 1
			// and uid 42 give "1|42|".
			UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType + "|" + user.getUid() + "|");
		}
		
		@Override
		public void onError(int errcode, String errInfo) {
			// The dialog is built inside a Runnable posted to Util.handler rather than directly in
			// the SDK callback.
			Util.handler.post(new Runnable(){
				@Override
				public void run() {
					DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The positive button calls Login again, which can lead back to this
							// same listener; the negative button finishes the game activity.
							switch (id) {
							case DialogInterface.BUTTON_POSITIVE:
								ASyvotiaIAP_WDJ.instance.Login();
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
			
			Debug.LogDebug("Login onError info = " + errInfo);
		}
	};
/** 注销回调-带Uid版 */
	public LoginCallBack logoutCallback = new LoginCallBack() {

		@Override
        public void onSuccess(User user, int errcode) {
	        Debug.LogDebug("Login onSuccess");
	        Debug.LogDebug("Login uid = " + String.valueOf(user.getUid()));
	        
	        ASyvotiaIAP_WDJ.instance.curUser = user;
	        
	        UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType + "|" + user.getUid() + "|");
        }
        
		@Override
		public void onError(int errcode, String errInfo) {		
		}
	};
	
	public static WDJCallback Instance(){
		if(_instance == null){
			_instance = new WDJCallback();
		}
		return _instance;
	}
}
