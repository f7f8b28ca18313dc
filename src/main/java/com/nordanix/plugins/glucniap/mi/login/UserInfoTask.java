/*
 * Sends one HTTP GET that checks a session id and uid with the app server. The result goes to a
 * UserInfoListener. The sSdkHttpTask field holds the request in flight: a new doRequest on the
 * same object cancels the earlier one, and each outcome of the request in flight clears the field.
 */
package com.nordanix.plugins.glucniap.mi.login;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.mi.Const;

public class UserInfoTask
{
	private SdkHttpTask sSdkHttpTask;

	public static UserInfoTask newInstance()
	{
		return new UserInfoTask();
	}

	/** 验证session */
	public void doRequest(final Context context, final String sid, final String uid, final UserInfoListener listener)
	{
		// The session id is appended directly to the base URL, with uid added as the next query
		// parameter.
		String urlUserInfo = Const.APP_SERVER_URL_CHECK_SESSION + sid + "&uid=" + uid;
		if (sSdkHttpTask != null) sSdkHttpTask.cancel(true);

		sSdkHttpTask = new SdkHttpTask(context);
		final SdkHttpTask task = sSdkHttpTask;
		sSdkHttpTask.doGet( 
				new SdkHttpListener()
				{

					@Override
					public void onResponse(String response)
					{
						Debug.LogDebug("onResponse=" + response);

						// parseJson may return null here, and the listener treats that the same as
						// a failed check.
						UserInfo info = UserInfo.parseJson(response);
						listener.onGotUserInfo(info);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled()
					{
						if (sSdkHttpTask != task) return;
						listener.onGotUserInfo(null);
						sSdkHttpTask = null;
					}

					@Override
					public void onTimeOut()
					{
						// A timeout reuses the cancel path, so the listener gets null and the
						// field is cleared before the toast shows.
						onCancelled();
						Util.ShowToast("连接超时");
					}
				},
				urlUserInfo);
		
		Debug.LogError("doRequest QihooUserInfoTask completed, url=" + urlUserInfo);
	}

	/** 取消请求 */
	public boolean doCancel()
	{
		boolean result = false;
		if(sSdkHttpTask != null) result = sSdkHttpTask.cancel(true);
        
		return result;
	}

}
