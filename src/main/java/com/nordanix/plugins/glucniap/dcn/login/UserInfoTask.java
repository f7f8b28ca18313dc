/*
 * Sends one GET that asks the app server to check a Downjoy token and member id, and passes the
 * parsed UserInfo to a listener. Each instance keeps at most one pending SdkHttpTask: a new
 * doRequest cancels the old one, and every outcome clears the field.
 */
package com.nordanix.plugins.glucniap.dcn.login;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.dcn.Const;

public class UserInfoTask {

	private SdkHttpTask sSdkHttpTask;

	public static UserInfoTask newInstance() {
		return new UserInfoTask();
	}

	public void doRequest(Context context, String token, String mid,
			final UserInfoListener listener) {
		// For example, token abc and mid 7 give ...check_session?token=abc&mid=7, with neither
		// value escaped.
		final String url = Const.APP_SERVER_URL_CHECK_SESSION + token
				+ "&mid=" + mid;

		if (sSdkHttpTask != null) {
			sSdkHttpTask.cancel(true);
		}
		sSdkHttpTask = new SdkHttpTask(context);
		sSdkHttpTask.doGet(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.LogDebug("onResponse=" + response);
				UserInfo userInfo = UserInfo.parseJson(response);
				listener.onGotUserInfo(userInfo);
				sSdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				listener.onGotUserInfo(null);
				sSdkHttpTask = null;
			}

			@Override
			public void onTimeOut() {
				// A timeout reuses the cancellation path, so the listener gets null before the
				// toast appears.
				onCancelled();
				Util.ShowToast("连接超时");
			}
		}, url);

		// the token is left out of the log
		Debug.LogError("doRequest UserInfoTask completed, url=" + Const.APP_SERVER_URL_CHECK_SESSION);
	}
}
