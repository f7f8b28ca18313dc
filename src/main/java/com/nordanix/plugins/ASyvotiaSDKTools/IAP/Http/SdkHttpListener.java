/*
 * The three ways an SdkHttpTask GET can end, reported back to its caller.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http;

public interface SdkHttpListener
{
    public void onResponse(String response);

    public void onCancelled();

    public void onTimeOut();
}
