/*
 * Drives the Xiaomi login flow through one shared listener instance. Login starts the SDK login
 * and finishLoginProcess receives the result. On success it stores uid and session, then asks
 * UserInfoTask to check the session with the app server. onGotUserInfo then either sends
 * "loginType|uid|session" to Unity or logs out and starts a fresh login.
 */
package com.nordanix.plugins.glucniap.mi.login;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.mi.UnityCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LoginManager implements OnLoginProcessListener, UserInfoListener
{
	private static LoginManager _instance;
	public static LoginManager Instance()
	{
		if (_instance == null)
		{
			_instance = new LoginManager();
		}
		return _instance;
	}
	
	String session;
	String uid;
	
	public void Login()
	{
		MiCommplatform.getInstance().miLogin(Util.GetGameActivity(), LoginManager.Instance());
	}
	
	public void Logout()
	{
		ClearLogin();
		MiCommplatform.getInstance().miLogout(LoginManager.Instance());
	}
	
	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo)
	{
		// Code -18006 ends the flow with no retry. Code -102 is tracked as a failed login and then
		// falls through to default, so it and every other non-zero code start a new login.
		switch (code)
		{
		case -18006:
			break;
		case -102:
			UnityCallback.Instance().TrackLoginKontagnet("false");
		default:
			Login();
			break;
		case 0: //用户登录成功
			ClearLogin();
			uid = Long.toString(accountInfo.getUid());
			session = accountInfo.getSessionId();
			//检测session是否有效
			Util.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// LoginManager.Instance() is the listener here, so the server reply arrives in
					// onGotUserInfo.
					mUserInfoTask = UserInfoTask.newInstance();
					mUserInfoTask.doRequest(Util.GetGameActivity(), session, uid, LoginManager.Instance());
				}
			});
			break;
		}
	}

	public String GetUid()
	{
		return uid;
	}
	
	public String GetSession()
	{
		return session;
	}
	
	public void ClearLogin()
	{
		uid = null;
		session = null;
	}
	
	/** 用户信息验证回调 */
	@Override
	public void onGotUserInfo(UserInfo userInfo)
	{
		// A null result (from cancel or timeout) and a non-200 errcode both show the failure
		// toast. Both then clear uid and session through Logout before starting a new login.
		if (userInfo == null || userInfo.isInvalid())
		{
			if (userInfo == null)
			{
				Util.ShowToast(Util.GetResID("get_user_fail", "string"));
			}
			else
			{
				Util.ShowToast(Util.GetGameActivity().getString(Util.GetResID("get_user_fail", "string")) + " " + userInfo.getErrcode());
			}
			Logout();
			Login();
		}
		else
		{
			UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType + "|" + GetUid() + "|" + GetSession());
			mUserInfoTask = null;
		}
	}
	
	private UserInfoTask mUserInfoTask;
}
