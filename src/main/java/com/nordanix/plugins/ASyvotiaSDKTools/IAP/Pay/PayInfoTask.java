/*
 * Fetches pay info from a given URL and holds one SdkHttpTask at a time. Starting a new request
 * cancels any task still held. The reply is parsed into PayInfo and handed to the listener, while
 * cancel or timeout hand it null.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

public class PayInfoTask
{
    /**
     * Held only while a request is pending and cleared on response or cancel, so doCancel then
     * returns false.
     */
    private SdkHttpTask sSdkHttpTask;

    public static PayInfoTask newInstance()
    {
        return new PayInfoTask();
    }

    public void doRequest(Context context, String url, final PayInfoListener listener)
    {
        if (sSdkHttpTask != null)
        {
            sSdkHttpTask.cancel(true);
        }

        sSdkHttpTask = new SdkHttpTask(context);

        sSdkHttpTask.doGet(new SdkHttpListener()
        {
            @Override
            public void onResponse(String response)
            {
                Debug.LogDebug("onResponse=" + response);
                PayInfo pInfo = PayInfo.parseJson(response);
                listener.onGotPayInfo(pInfo);
                PayInfoTask.this.sSdkHttpTask = null;
            }

            @Override
            public void onCancelled()
            {
                listener.onGotPayInfo(null);
                PayInfoTask.this.sSdkHttpTask = null;
            }

            @Override
            public void onTimeOut()
            {
                // Reuses the cancel path, so the listener gets null and the task reference is
                // cleared before the toast shows.
                onCancelled();
                Util.ShowToast("连接超时，请重试");
            }
        }, url);

        Debug.LogError("doRequest PayInfoTask completed, url=" + url);
    }

    public boolean doCancel()
    {
        // Returns false when no task is held.
        return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
    }
}
