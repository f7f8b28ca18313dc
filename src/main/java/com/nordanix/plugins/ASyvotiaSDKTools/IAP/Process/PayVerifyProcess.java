/*
 * Drives verification of the purchase just made. BuySuccess records the order with state 0 and
 * shows an alert; its positive button calls doVerify, which counts an attempt, opens a progress
 * dialog on the first attempt and, 2000 ms later, sends the request through the shared verify
 * task. The server answer arrives in onGotPayResultVerifyInfo and a timeout in onTimeOut. Both
 * retry through doVerify while fewer than MAX_VERIFY_TIME attempts have been made, and otherwise
 * report to Unity through OnBuyCompleteCallback, which also resets the attempt count.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayResultVerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

public class PayVerifyProcess extends VerifyProcess {
    private static PayVerifyProcess _instance;

    public static PayVerifyProcess Instance() {
        if (_instance == null) {
            _instance = new PayVerifyProcess();
        }
        return _instance;
    }

    @Override
    public void onGotPayResultVerifyInfo(PayResultVerifyInfo verifyInfo) {
        // Cleared first so every branch that does not retry leaves the flag false.
        verifyAgain = false;
        if (verifyInfo != null) {
            switch (verifyInfo.getErrorCode()) {
                case CODE_NO_RESULT:// 暂无结果
                    Debug.LogDebug("verifyTime = " + getVerifyTime());
                    // doVerify counts before each request, so with the limit of 3: attempt 1 gives
                    // no result, 1 < 3, retry; attempt 2, 2 < 3, retry; attempt 3, 3 < 3 fails and
                    // the failure steps below run.
                    if (getVerifyTime() < MAX_VERIFY_TIME) {
                        verifyAgain = true;
                        doVerify(Util.GetGameActivity(), ASyvotiaSDKManager.Instance().GluonID, ASyvotiaSDKManager.Instance().GetOrder());
                        // The break sits inside the if, so once retries are used up control
                        // continues into the failure steps.
                        break;
                    }
                    ProgressUtil.dismiss(mProgress);
                    Util.ShowToast(verifyInfo.getMessage(), Toast.LENGTH_LONG);
                    Util.ShowToast("付费验证失败,请稍后重进游戏再试", Toast.LENGTH_LONG);
                    verifyAgain = false;
                    verifyTask.doCancel();
                    // Result 1 with empty order and signature reports failure; the row is not
                    // deleted and stays at state 0, where GetVerifyList will still return it.
                    UnityOnBuyCompleteCallback(1, verifyInfo.getVerifiedProductID(), "", "");
                    break;
                case CODE_VERIFY_SUCCESS:// 验证成功
                    ProgressUtil.dismiss(mProgress);
                    // Stores the server signature and moves the row to state 1, then reports
                    // result 0 with the order and signature.
                    DataBaseProcess.Instance().UpdateData(ASyvotiaSDKManager.Instance().mPayInfo.getOrder(), verifyInfo.getSignature(), 1);
                    UnityOnBuyCompleteCallback(0, verifyInfo.getVerifiedProductID(), ASyvotiaSDKManager.Instance().GetOrder(), verifyInfo.getSignature());
                    Util.ShowToast(verifyInfo.getVerifiedProductName() + ":付费验证成功", Toast.LENGTH_LONG);
                    break;
                case CODE_USER_ERROR:// 用户错误
                case CODE_OUT_TIME:// 验证超时
                    ProgressUtil.dismiss(mProgress);
                    DataBaseProcess.Instance().DeleteData(ASyvotiaSDKManager.Instance().GetOrder());
                    UnityOnBuyCompleteCallback(1, verifyInfo.getVerifiedProductID(), "", "");
                    Util.ShowToast(verifyInfo.getMessage(), Toast.LENGTH_LONG);
                    break;
                case CODE_ALREADY_SEND:// 该交易之前已经发放，禁止重复发放
                    ProgressUtil.dismiss(mProgress);
                    // Unlike the launch-time flow, an already-sent answer here deletes the row and
                    // reports failure.
                    DataBaseProcess.Instance().DeleteData(ASyvotiaSDKManager.Instance().GetOrder());
                    UnityOnBuyCompleteCallback(1, verifyInfo.getVerifiedProductID(), "", "");
                    Util.ShowToast(verifyInfo.getVerifiedProductName() + ":" + verifyInfo.getMessage(), Toast.LENGTH_LONG);
                    break;
            }
        } else {
            // A null answer is reported as failure at once, with no retry and no change to the
            // stored row.
            ProgressUtil.dismiss(mProgress);
            Util.ShowToast("未从应用服务器获取付费信息,请稍后重进游戏再试", Toast.LENGTH_LONG);
            UnityOnBuyCompleteCallback(1, ASyvotiaSDKManager.Instance().mPayInfo.getProductID(), "", "");
        }
    }

    @Override
    public void onTimeOut() {
        Debug.LogDebug("verifyTime = " + getVerifyTime());
        // Timeouts share the attempt counter with no-result answers, so both together are bounded
        // by MAX_VERIFY_TIME.
        if (getVerifyTime() < MAX_VERIFY_TIME) {
            verifyAgain = true;
            doVerify(Util.GetGameActivity(), ASyvotiaSDKManager.Instance().GluonID, ASyvotiaSDKManager.Instance().GetOrder());
        } else {
            ProgressUtil.dismiss(mProgress);
            verifyAgain = false;
            verifyTask.doCancel();
            // With no server answer there is no product id to report, so every field after the
            // result is empty.
            UnityOnBuyCompleteCallback(1, "", "", "");
        }
    }

    /**
     * The attempt count is not reset here; it carries over between calls until a Unity report
     * clears it.
     */
    public void doVerify(final Context context, final String uId, final String orderId) {
        addVerifyTime();
        // On retries verifyAgain is true, so the dialog from the first attempt stays and no second
        // one opens.
        if (!verifyAgain) {
            mProgress = ProgressUtil.show(context, Util.GetResID("get_pay_result_from_our_server_title", "string"), Util.GetResID("get_pay_result_from_our_server", "string"), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (verifyTask != null) {
                        verifyTask.doCancel();
                    }
                }
            });
        }
        // The request is posted to the handler to run 2000 ms later, so this method returns
        // without waiting.
        Util.handler.postDelayed(new Runnable() {
            public void run() {
                Debug.LogDebug("after sleep 5s and begining to verify pay info");
                getTask().doRequest(context, uId, orderId, PayVerifyProcess.this);
            }
        }, 2000);
    }

    public void BuySuccess(String message) {
        // Written with an empty signature and state 0 before any server check, so the order is
        // still recorded if verification never completes.
        DataBaseProcess.Instance().InsertData(ASyvotiaSDKManager.Instance().GluonID, ASyvotiaSDKManager.Instance().mPayInfo.getProductID(),
                ASyvotiaSDKManager.Instance().mPayInfo.getOrder(), "", 0);
        // The alert is shown through the handler; verification starts only on the positive button,
        // otherwise the row stays at state 0.
        Util.handler.post(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                PayVerifyProcess.Instance().doVerify(Util.GetGameActivity(), ASyvotiaSDKManager.Instance().GluonID, ASyvotiaSDKManager.Instance().mPayInfo.getOrder());
                                break;
                            default:
                                break;
                        }
                    }
                };
                Util.ShowAlert("", message, "确定", "", clicklistener);
            }
        });
    }
}
