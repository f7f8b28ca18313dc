/*
 * Fetches a UC user's info from the app server by session id, then passes the parsed result to a
 * UCUserInfoListener, or null when the request is cancelled or times out. Each task tracks at most
 * one request. Starting a new request cancels the pending one, and a finished request clears the
 * field, so doCancel then returns false.
 */
package com.nordanix.plugins.glucniap.uc.appserver;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.uc.common.UCSdkConfig;

public class UCUserInfoTask {
    private SdkHttpTask sSdkHttpTask;

    public UCUserInfoTask() {
    }

    public static UCUserInfoTask newInstance() {
        return new UCUserInfoTask();
    }

    public void doRequest(Context context, String sid, final UCUserInfoListener listener) {
        // The sid is appended directly to the check_session URL, so sid abc gives
        // APP_SERVER_URL_GET_USER followed by abc.
        final String url = UCSdkConfig.APP_SERVER_URL_GET_USER + sid;

        if (sSdkHttpTask != null) {
            sSdkHttpTask.cancel(true);
        }
        sSdkHttpTask = new SdkHttpTask(context);
        sSdkHttpTask.doGet(new SdkHttpListener() {
            @Override
            public void onResponse(final String response) {
                Debug.LogDebug("onResponse=" + response);
                UCUserInfo info = UCUserInfo.parseJson(response);
                listener.onGotUserInfo(info);
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                listener.onGotUserInfo(null);
                sSdkHttpTask = null;
            }

            @Override
            public void onTimeOut() {
                // A timeout reports null to the listener in the same way as a cancel, then shows a
                // toast.
                onCancelled();
                Util.ShowToast("连接超时");
            }
        }, url);
        Debug.LogError("doRequest UCUserInfoTask completed, url=" + url);
    }

    public boolean doCancel() {
        if (sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }
        return false;
    }
}
