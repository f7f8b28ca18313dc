/*
 * Holds the two listeners handed to the UC SDK: one for login results and one for payment results,
 * both chosen by the SDK status code. A successful login stores the SDK sid in LoginProcess and
 * starts the app-server user lookup. Status -10 on either path runs the plugin Init again. The
 * single instance is created lazily on the first Instance call.
 */
package com.nordanix.plugins.glucniap.uc.callback;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.glucniap.uc.ASyvotiaIAP_UC;
import com.nordanix.plugins.glucniap.uc.login.LoginProcess;

public class UCCallback {
    private static UCCallback _instance;

    public static UCCallback Instance() {
        if (_instance == null) {
            _instance = new UCCallback();
        }
        return _instance;
    }

    public UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
        @Override
        public void callback(int statuscode, String data) {
            Debug.LogError("UCGameSdk登录接口返回数据:" + "code=" + statuscode
                    + ",msg=" + data);
            switch (statuscode) {
                // 登录成功
                case 0:
                    String sid = UCGameSDK.defaultSDK().getSid();
                    ASyvotiaIAP_UC.instance.ucSdkCreateFloatButton();
                    Debug.LogDebug("sid = " + sid);
                    // The sid must be stored before doGetUserInfo, which reads it back through
                    // getSid to build the request URL.
                    LoginProcess.Instance().setSid(sid);
                    // 根据sid到应用服务器获取用户信息
                    LoginProcess.Instance().doGetUserInfo();
                    break;
                // 需重新初始化后再登录
                case -10:
                    // Unlike the payment path's -10 case, this path sets initFromLogin before
                    // calling Init.
                    ASyvotiaIAP_UC.initFromLogin = true;
                    ASyvotiaIAP_UC.instance.Init();
                    break;

                default:
                    break;
            }
        }
    };

    public UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
        // Keeps the last successful order id across callbacks. It is overwritten only when a
        // status 0 callback carries a non-null OrderInfo.
        String orderId = null;

        @Override
        public void callback(int statuscode, OrderInfo orderInfo) {
            Debug.LogDebug("statuscode = " + statuscode + " orderInfo = "
                    + orderInfo);

            switch (statuscode) {
                case 0:
                    if (orderInfo != null) {
                        orderId = orderInfo.getOrderId();
                        float orderAmount = orderInfo.getOrderAmount();
                        int payWay = orderInfo.getPayWay();
                        String payWayName = orderInfo.getPayWayName();
                        Debug.LogDebug("Pay Success");
                        Debug.LogDebug(orderId + "," + orderAmount + "," + payWay + "," + payWayName);
                    }
                    break;
                // 需重新初始化
                case -10:
                    ASyvotiaIAP_UC.instance.Init();
                    break;
                // Status -500 is reported to IAPCallback as processing. Success (0) and any
                // unlisted code make no IAPCallback call here and are only logged.
                case -500:
                    IAPCallback.Instance().OnBuyProcessng();
                    break;
                default:
                    break;
            }
        }
    };
}
