/*
 * Asks the app server to verify a payment for a user and order, and holds at most one request at a
 * time. A new call cancels the previous task. The reply is parsed into PayResultVerifyInfo for the
 * listener, cancel gives the listener null, and a timeout is reported through its own callback.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

import android.content.Context;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http.SdkHttpTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

/**
 * 支付结果验证网络任务
 */
public class PayResultVerifyTask
{
    public static PayResultVerifyTask newInstance()
    {
        return new PayResultVerifyTask();
    }

    private SdkHttpTask sSdkHttpTask;

    public void doRequest(Context context, String userID, String order,
                          final PayResultVerifyListener listener)
    {
        // Appends userID, then "&order=" and the order, to the configured base, so the base must
        // end where the user ID value goes; userID "u1" and order "o9" add "u1&order=o9".
        String url = ASyvotiaSDKManager.Instance().APP_SERVER_URL_VERIFY_PAY
                + userID + "&order=" + order;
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
                PayResultVerifyInfo verifyInfo = PayResultVerifyInfo
                        .parseJson(response);
                listener.onGotPayResultVerifyInfo(verifyInfo);
                PayResultVerifyTask.this.sSdkHttpTask = null;
            }

            @Override
            public void onCancelled()
            {
                listener.onGotPayResultVerifyInfo(null);
                PayResultVerifyTask.this.sSdkHttpTask = null;
            }

            @Override
            public void onTimeOut()
            {
                // Unlike onCancelled, this delivers no null result and keeps the task reference,
                // so doCancel still calls cancel on that task afterwards.
                Util.ShowToast("连接超时,请稍后重进游戏再试");
                listener.onTimeOut();
            }
        }, url);

        Debug.LogError("doRequest PayResultVerifyTask completed, url=" + url);
    }

    public boolean doCancel()
    {
        return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
    }
}
