/*
 * Routes every purchase outcome from the payment SDK down one path. Success, cancel and both
 * failure forms all show an in-progress toast and report status -2 with the current product ID to
 * PayVerifyProcess, which leaves the real outcome to later verification.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

/**
 * iap sdk 的回调
 *
 */
public class IAPCallback {
    private static IAPCallback _instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static IAPCallback Instance() {
        if (_instance == null)
            _instance = new IAPCallback();

        return _instance;
    }

    /**
     * 支付成功的回调，提示交易进行中并通知u3d的脚本
     *
     * @param success 支付结果信息
     */
    public void OnBuySuccess(String success) {
        OnBuyProcessng();
    }

    // 支付取消 提示交易进行中
    public void OnBuyCancel() {
        OnBuyProcessng();
    }

    /**
     * 支付失败 提示交易进行中,并将信息通知到u3d的脚本
     *
     * @param errorCode 失败的错误码
     */
    public void OnBuyFailed(int errorCode) {
        OnBuyProcessng();
    }

    public void OnBuyFailed(String msg) {
        OnBuyProcessng();
    }

    public void OnBuyProcessng() {
        Util.ShowToast("交易进行中");
        // Reads mPayInfo from the manager, so it must be non-null whenever any buy callback fires.
        PayVerifyProcess.Instance().UnityOnBuyCompleteCallback(-2,
                ASyvotiaSDKManager.Instance().mPayInfo.getProductID(), "", "");
    }

}
