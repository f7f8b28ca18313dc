/*
 * Receives results from the OPPO game-center SDK for login, user-info lookup and coin payment, and
 * turns them into plugin actions. A successful login asks LoginProcess for user info, and a
 * successful lookup stores the UserInfo on LoginProcess and sends "loginType|id|" to Unity. A
 * failed lookup shows a toast and restarts login, a failed login opens a retry dialog, and both
 * payment outcomes hand off to IAPCallback.
 */
package com.nordanix.plugins.glucniap.oppo.callback;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.IAPCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.oppo.ASyvotiaIAP_OPPO;
import com.nordanix.plugins.glucniap.oppo.login.LoginProcess;
import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.oauth.model.UserInfo;

public class OPPOCallback {

    /**
     * Created lazily by Instance() without any locking.
     */
    private static OPPOCallback  _instance;
    
    public static OPPOCallback Instance() {
        if (_instance == null) {
            _instance = new OPPOCallback();
        }
        return _instance;
    }
    
    public ApiCallback userInfoCallback = new ApiCallback() {
        @Override
        public void onSuccess(String content, int code) {
        	Debug.LogError("获取用户信息成功:" + content + "# code = " +code);
            try {
            	LoginProcess.Instance().uInfo = new UserInfo(content);
            	// 访问令牌须能解析为 key=...&secret=...
            	String tokenKey = GameCenterSDK.getInstance().doGetAccessToken().split("&")[0].split("=")[1];
				String tokenSecret = GameCenterSDK.getInstance().doGetAccessToken().split("&")[1].split("=")[1];
				String id = LoginProcess.Instance().uInfo.id;
				Debug.LogError("id = " + id);
				// loginType | userId |
				UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType+"|"+id+"|");
			}  catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        @Override
        public void onFailure(String content, int code) {
        	Debug.LogError("获取用户信息失败:" + content + "# code = " +code);
            Util.ShowToast("获取用户信息失败,请重新登录");
            // Restarts the whole login rather than retrying only the lookup.
            ASyvotiaIAP_OPPO.instance.Login();
        }
    };
    
    public ApiCallback kebiPaymentCallback = new ApiCallback() {
        @Override
        public void onSuccess(String content, int code) {
        	Debug.LogError("消耗可币成功 content = " + content + " code = " +code);
        	// Success and failure take the same step, so the purchase outcome is not decided from
        	// this callback.
        	IAPCallback.Instance().OnBuyProcessng();
		}
        
        @Override
        public void onFailure(String content, int code) {
        	Debug.LogError("消耗可币失败 content = " + content + " code = " +code);
        	IAPCallback.Instance().OnBuyProcessng();
        }
    };
    public ApiCallback loginCallback = new ApiCallback() {
        @Override
        public void onSuccess(String content, int code) {
        	Debug.LogDebug("login success content = " + content + " code = " +code);
            LoginProcess.Instance().GetUserInfo();
        }
        @Override
        public void onFailure(String content, int code) {
        	// Code 1008 gets the must-log-in prompt and every other code gets the timeout prompt;
        	// either way the dialog's confirm button repeats the user-info lookup, not the login.
        	switch (code) {
			case 1008:
				LoginProcess.Instance().loginRetry("必须登录才可继续游戏，是否继续?");
				break;

			default:
				LoginProcess.Instance().loginRetry("连接超时或无返回信息,是否重试?");
				break;
			}
            Debug.LogDebug("login failed content = " + content + " code = " +code);

        }
    };
}
