/*
 * Forwards login results to Unity as one string, sent to OnLoginComplete on the callback game
 * object after a toast, through a lazily created singleton.
 */
package com.nordanix.plugins.glucniap.baidu;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback.BaseUnityCallback;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

public class UnityCallback extends BaseUnityCallback {

    private static UnityCallback _instance;

    String message = "";

    @Override
    public void UnityOnLoginCallback(String userInfo) {
        // loginType 1 passes the caller's string through and resets the type to -1; any other
        // value, including 2, marks the session as logged out, sends "2||" and asks the user to
        // restart the game.
        switch (ASyvotiaSDKManager.Instance().loginType) {
            case Constants.TYPE_LOGIN: {
                message = userInfo;
                ASyvotiaSDKManager.Instance().loginType = Constants.TYPE_NONE;
                Util.ShowToast("登录成功");
                break;
            }
            case Constants.TYPE_SWITCHACCOUNT:
            default: {
                ASyvotiaSDKManager.Instance().loginType = Constants.TYPE_SWITCHACCOUNT;
                message = "2||";
                Util.ShowToast("用户已注销，请重启游戏", 1);
                break;
            }
        }

        // The message is posted to the UI handler rather than sent from the calling thread, and it
        // sends the message field as it stands when the runnable runs.
        Util.handler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnLoginComplete", message);
            }
        });
    }

    public static UnityCallback Instance() {
        if (_instance == null) {
            _instance = new UnityCallback();
        }
        return _instance;
    }
}
