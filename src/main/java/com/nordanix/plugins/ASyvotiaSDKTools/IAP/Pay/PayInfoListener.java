/*
 * Receives the parsed pay info, or null when the request was cancelled or timed out.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

public interface PayInfoListener
{
    public void onGotPayInfo(PayInfo pInfo);
}
