/*
 * Drives login through the Downjoy SDK and keeps the signed-in account in static fields shared by
 * every caller. Login clears uid and token, opens the SDK login dialog, and stores the returned
 * mid and token. It then asks UserInfoTask for the account details, and only a non-null, valid
 * UserInfo produces the Unity login callback. Every failure path reports "false" to
 * TrackLoginKontagnet and calls Login again, so the dialog reopens after each failed attempt.
 * Logout, GetInfo and OpenMemberCenter open separate SDK dialogs and only show toasts.
 */
package com.nordanix.plugins.glucniap.dcn.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.dcn.UnityCallback;

public class LoginManager { 
	/**
	 * Null or empty until a login succeeds; IsLogin and GetUid read it, and ClearLogin resets it
	 * together with token.
	 */
	static String uid;
	static String token;
	/**
	 * Keeps the pending user-info request referenced while it runs; it is set to null once a valid
	 * result has been sent to Unity.
	 */
	static UserInfoTask mUserInfoTask;
	
	public static void Login() { 
		// Clearing first means IsLogin reports false the whole time the dialog is open, including
		// on every retry.
		ClearLogin();
		Downjoy.getInstance().openLoginDialog(Util.GetGameActivity(), new CallbackListener() {

			@Override
			public void onLoginSuccess(Bundle arg) {
				uid = arg.getString("dj_mid");
				token = arg.getString("dj_token");
				
				// A new task is created for each successful SDK login, and it is given that
				// login's token and mid.
				mUserInfoTask = UserInfoTask.newInstance();
				mUserInfoTask.doRequest(Util.GetGameActivity(), token, uid, new UserInfoListener() {
					
					@Override
					public void onGotUserInfo(UserInfo userInfo) {
						// Null covers an empty response, a non-zero error_code or unparseable
						// JSON; isInvalid covers an empty memberId or token.
						if (userInfo == null || userInfo.isInvalid()) {
							if (userInfo == null) {
								Util.ShowToast(Util.GetResID("get_user_fail", "string"));
							} else {
								Util.ShowToast(Util.GetGameActivity().getString(Util.GetResID("get_user_fail", "string")) + " " + userInfo.getErrorMsg());
							}
							UnityCallback.Instance().TrackLoginKontagnet("false");
							// Signs the SDK session out and reopens the login dialog for a new
							// attempt.
							Logout();
							Login();
							return;
							
						}
						
						// Unity receives one pipe-separated string, loginType|uid|username; for
						// example, loginType 1, uid 42 and user "abc" give "1|42|abc".
						UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType + "|" + GetUid() + "|" + userInfo.getUserName());
						mUserInfoTask = null;
					}
				});
			}
			
			@Override
			public void onLoginError(DownjoyError arg) {
				Util.ShowToast("登录失败，请重新登录！");
				UnityCallback.Instance().TrackLoginKontagnet("false");
				// Reopens the dialog, so the player stays on the login screen until a login
				// succeeds.
				Login();
			}
			
			@Override
			public void onError(Error arg) {
				Util.ShowToast("登录失败，请重新登录！");
				UnityCallback.Instance().TrackLoginKontagnet("false");
				Login();
			}
		});
	}
	
	public static void Logout() {
		Downjoy.getInstance().logout(Util.GetGameActivity(), new CallbackListener() {
			
			@Override
			public void onLogoutSuccess() {
				// 注销成功
				Util.ShowToast("logout ok");
			}
			
			@Override
			public void onLogoutError(DownjoyError arg) {
				// 注销失败
				int error_code = arg.getMErrorCode();
				String error_message = arg.getMErrorMessage();
				Util.ShowToast("onLogoutError:" + error_code + "|" + error_message);
			}
			
			@Override
			public void onError(Error arg) {
				String error_message = arg.getMessage();
				Util.ShowToast("onError:" + error_message);
			}
		});
	}
	
	public static boolean IsLogin() {
		// True as soon as onLoginSuccess stores a non-empty mid, and it stays true while the
		// user-info check runs.
		return !TextUtils.isEmpty(uid);
	}
	
	public static String GetUid() {
		return uid;
	}
	
	public static void ClearLogin() {
		uid = null;
		token = null;
	}
	
	public static void GetInfo() {
		Downjoy.getInstance().getInfo(Util.GetGameActivity(), new CallbackListener(){

			@Override
			public void onInfoSuccess(Bundle arg) {
				String mid = arg.getString("dj_mid");
				String username = arg.getString("dj_username");
				String nickname = arg.getString("dj_nickname");
				String gender = arg.getString("dj_gender");
				// dj_level and dj_createdDate arrive as strings and are parsed to numbers only to
				// build the toast text.
				int level = Integer.parseInt(arg.getString("dj_level"));
				String avatarUrl = arg.getString("dj_avatarUrl");
				long createdDate = Long.parseLong(arg.getString("dj_createdDate"));
				
				Util.ShowToast("mid: "+mid+"\n username: "+username+"\n nickname: "+nickname+"\n gender: "+gender+
						"\n level: "+level+"\n avatarUrl: "+avatarUrl+"\n createdDate: "+createdDate);
			}

			@Override
			public void onInfoError(DownjoyError arg) {
				int error_code = arg.getMErrorCode();
				String error_message = arg.getMErrorMessage();
				Util.ShowToast("onInfoError:" + error_code + "|" + error_message);
			}

			@Override
			public void onError(Error arg) {
				String error_message = arg.getMessage();
				Util.ShowToast("onError:" + error_message);
			}
		});
	}
	
	public static void OpenMemberCenter() {
		Downjoy.getInstance().openMemberCenterDialog(Util.GetGameActivity(), new CallbackListener(){

			@Override
			public void onMemberCenterBack() {

			}

			@Override
			public void onMemberCenterError(DownjoyError arg) {
				
			}

			@Override
			public void onSwitchAccountAndRestart() {
				
			}

			@Override
			public void onError(Error arg) {
				String error_message = arg.getMessage();
				Util.ShowToast("onError:" + error_message);
			}
		});
	}
}
