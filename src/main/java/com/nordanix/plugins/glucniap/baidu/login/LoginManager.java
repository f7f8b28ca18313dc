/*
 * Wraps the Duoku login and account calls and checks each platform login against the game's server
 * before Unity is told. Login opens the platform login and registers a logout listener. On process
 * code 1021 it starts a UserInfoTask with the session ID and user ID, and only a valid server
 * reply sends loginType|uid|name to UnityCallback. Any other process code, or a failed check,
 * requests login again with no retry limit. The static mUserInfoTask is replaced on each success
 * code and cleared after a valid reply.
 */
package com.nordanix.plugins.glucniap.baidu.login;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.duoku.platform.entry.DkLoginStatus;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.baidu.UnityCallback;

public class LoginManager {

	static UserInfoTask mUserInfoTask;

	public static void Login() {
		DkPlatform.getInstance().dkLogin(Util.GetGameActivity(),
				new DkProCallbackListener.OnLoginProcessListener() {

					@Override
					public void onLoginProcess(int process) {
						Debug.LogDebug("[BaiduKD] [onLoginProcess]=" + process);
						switch (process) {
						// login succeeded: verify the session with our server
						case 1021: {
							mUserInfoTask = UserInfoTask.newInstance();
							mUserInfoTask.doRequest(Util.GetGameActivity(),
									GetSessionId(), GetUid(),
									new UserInfoListener() {

										@Override
										public void onGotUserInfo(
												UserInfo userInfo) {
											// A null reply means the request was cancelled or
											// timed out, or that the JSON could not be parsed; in
											// that case the toast has no server message.
											if (userInfo == null
													|| userInfo.isInvalid()) {
												if (userInfo == null) {
													Util.ShowToast(
															Util.GetResID(
																	"get_user_fail",
																	"string"));
												} else {
													Util.ShowToast(Util.GetGameActivity().getString(Util.GetResID(
															"get_user_fail",
															"string"))
															+ " "
															+ userInfo
																	.getErrMsg());
												}
												// The failure is tracked, then the platform session
												// is dropped before the fresh login, so the next
												// attempt starts logged out.
												UnityCallback.Instance().TrackLoginKontagnet("false");
												Logout();
												Login();
											} else {
												// For example, loginType 1, uid 123 and name Bob
												// give "1|123|Bob", which UnityCallback passes
												// through before resetting the type to -1.
												UnityCallback.Instance().UnityOnLoginCallback(
														ASyvotiaSDKManager.Instance().loginType
																+ "|" + GetUid()
																+ "|"
																+ GetUserName());
												mUserInfoTask = null;

											}
										}
									});
							break;
						}
						default: {
							Util.ShowToast("必须登录才可以玩游戏");
							// Login is called again from inside its own callback, which also sets
							// the logout listener again.
							Login();
							break;
						}
						}
					}

				});

		DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {

			@Override
			public void onUserLogout() {
				// If loginType is still 1, "1||" is passed through as a login; for any other type,
				// UnityCallback sends "2||".
				UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType+ "||");
			}
		});

	}

	public static void Logout() {
		DkPlatform.getInstance().dkLogout(Util.GetGameActivity());
	}

	public static boolean IsLogin() {
		return DkPlatform.getInstance().dkIsLogined();
	}

	public static void AccountManager() {
		DkPlatform.getInstance().dkAccountManager(Util.GetGameActivity());
	}

	public static String GetSessionId() {
		return DkPlatform.getInstance().dkGetSessionId();
	}
	
	public static String GetUid() {
		return DkPlatform.getInstance().dkGetLoginUid();
	}

	public static DkLoginStatus GetUserLoginStatus(String uid) {
		return DkPlatform.getInstance().dkGetLoginStatus(uid);
	}
	
	public static String GetUserName() {
		return DkPlatform.getInstance().dkGetLoginUserName();
	}
	
	public static DkBaseUserInfo GetInfo() {
		return DkPlatform.getInstance().dkGetMyBaseInfo(Util.GetGameActivity());
	}
	
	public static boolean IsBindPhoneNumber() {
		return DkPlatform.getInstance().dkHadBindPhoneNumber(Util.GetGameActivity());
	}
	
}
