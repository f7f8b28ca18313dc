/*
 * Abstract base that each platform SDK handler extends. Subclasses must supply init, login, user
 * ID, order and purchase. Lifecycle, account and service hooks default to doing nothing. It also
 * receives fetched pay info through PayInfoListener.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoListener;

public abstract class SDKHandleBase implements PayInfoListener {
    /**
     * Message codes for the init, login and pay steps, kept protected so subclasses can use them.
     */
    protected final int HANDLE_INIT = 1;
    protected final int HANDLE_LOGIN = 2;
    protected final int HANDLE_PAY = 3;
    protected String productID;

    protected ProgressDialog mProgress;

    public abstract void Init();

    public abstract void Login();

    public abstract String GetUserID();

    public abstract String GetOrder();

    public abstract void BuyProduct(String productId,int addHC);

    public void SwitchAccount() {
    }

    public void OnCreate(Bundle savedInstanceState) {
    }

    public void OnStop() {
    }

    public void OnResume() {
    }

    public void OnDestroy() {
    }

    public void OnPause() {
    }

    public void Quit() {
    }

    public void ShowBBS() {
    }

    public void CustomerService() {
    }

    public void SdkSettings(boolean isShow) {
    }

    public void AntiAddictionQuery() {
    }

    public void RealNameRegister() {
    }

    /**
     * Defaults to reporting no login and an empty user name until a subclass overrides them.
     */
    public boolean IsLogin() {
        return false;
    }

    public String GetUserName() {
        return "";
    }

    // 清空请求的支付信息
    protected void clearPayInfoResult() {
        // Drops the manager's shared pay request, so any later read of mPayInfo sees null.
        ASyvotiaSDKManager.Instance().mPayInfo = null;
    }
}
