/*
 * Holds what both verify flows share: the server result codes, the attempt counter and its limit,
 * the verifyAgain flag, one lazily made PayResultVerifyTask, the progress dialog, and the two
 * reports to Unity. Each report joins result, product id, order id and signature with "|" and
 * posts UnitySendMessage to the handler, resetting the attempt counter in the same posted step.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process;

import android.app.ProgressDialog;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayResultVerifyListener;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayResultVerifyTask;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

public abstract class VerifyProcess implements PayResultVerifyListener {
    protected static final int CODE_OUT_TIME = -5;// 验证超时
    protected static final int CODE_ALREADY_SEND = -3;// 该交易之前已经发放，禁止重复发放
    protected static final int CODE_USER_ERROR = -2;// 用户错误
    protected static final int CODE_NO_RESULT = -1;// 暂无结果
    protected static final int CODE_VERIFY_SUCCESS = 1;
    /**
     * Used by PayVerifyProcess as the most requests made for one order, counted in verifyTime.
     */
    protected final int MAX_VERIFY_TIME = 3;
    private int verifyTime;

    protected boolean verifyAgain;

    protected PayResultVerifyTask verifyTask;
    protected ProgressDialog mProgress;

    /**
     * Made on first use and reused afterwards, so doCancel on verifyTask reaches the task that
     * sent the request.
     */
    protected PayResultVerifyTask getTask() {
        if (verifyTask == null) {
            verifyTask = PayResultVerifyTask.newInstance();
        }
        return verifyTask;
    }

    public void UnityOnBuyCompleteCallback(int result, String productId, String orderID, String sign) {
        Debug.LogError("UnityOnBuyCompleteCallback result = " + result + " orderID = " + orderID);
        // Empty fields keep their separators: result 1 with product p1 and empty order and
        // signature gives 1|p1||.
        final String params = new StringBuilder().append(result).append("|").append(productId).append("|").append(orderID).append("|").append(sign).toString();
        Util.handler.post(new Runnable() {
            public void run() {
                // The counter is cleared when the posted message runs, so the next order starts
                // counting from zero.
                cleanVerifyTime();
                UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnBuyCompleteCallback", params);
            }
        });
    }

    /**
     * Same format as the buy report but sent to OnVerifyCompleteCallback, which the launch-time
     * flow uses.
     */
    public void UnityOnVerifyCompleteCallback(int result, String productId, String orderID, String sign) {
        Debug.LogDebug("in UnityOnVerifyCompleteCallback orderID = " + orderID);
        final String params = new StringBuilder().append(result).append("|").append(productId).append("|").append(orderID).append("|").append(sign).toString();
        Util.handler.post(new Runnable() {
            public void run() {
                cleanVerifyTime();
                UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnVerifyCompleteCallback", params);
            }
        });
    }

    protected void addVerifyTime() {
        this.verifyTime += 1;
    }

    protected void cleanVerifyTime() {
        verifyTime = 0;
    }

    protected int getVerifyTime() {
        return this.verifyTime;
    }
}
