/*
 * Sends one GET to the session-check endpoint and passes the parsed UserInfo to a listener. Each
 * instance keeps at most one pending SdkHttpTask: a new doRequest cancels the old one, and every
 * outcome clears the field.
 */
package com.nordanix.plugins.glucniap.baidu.login;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.baidu.Const;

public class UserInfoTask {

	private SdkHttpTask sSdkHttpTask;

	public static UserInfoTask newInstance() {
		return new UserInfoTask();
	}

	public void doRequest(Context context, String sid, String uid,
			final UserInfoListener listener) {
		// For example, sid abc and uid 7 give ...check_session?session_id=abc&userid=7, with
		// neither value escaped.
		final String url = Const.APP_SERVER_URL_CHECK_SESSION + sid
				+ "&userid=" + uid;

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

		// the session id is left out of the log
		Debug.LogError("doRequest QihooUserInfoTask completed, url=" + Const.APP_SERVER_URL_CHECK_SESSION);
	}

	/**
	 * Returns false when no request is pending; otherwise it returns whatever cancel(true)
	 * reports.
	 */
	public boolean doCancel() {
		boolean isCancelled = false;
		if (sSdkHttpTask != null) {
			isCancelled = sSdkHttpTask.cancel(true);
		}

		return isCancelled;

	}

}
