package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

public interface PayResultVerifyListener
{
    public void onGotPayResultVerifyInfo(PayResultVerifyInfo verifyInfo);

    public void onTimeOut();

}
