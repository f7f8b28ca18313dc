/*
 * Forwards SDK login results to Unity. It shows a toast chosen by the manager's loginType, then
 * queues messages on Util.handler for the Unity callback object. The anti-addiction and real-name
 * hooks do nothing here and are left for subclasses to override.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback;

import android.widget.Toast;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

public abstract class BaseUnityCallback {
    /**
     * 登录回调：按登录类型提示,并将用户信息通知到u3d的脚本
     *
     * @param userInfo 用户信息
     */
    public void UnityOnLoginCallback(final String userInfo) {
        // loginType 1 shows a short success toast and 2 shows a long one asking the player to
        // restart; any other value shows nothing.
        switch (ASyvotiaSDKManager.Instance().loginType) {
            case Constants.TYPE_LOGIN:
                Util.ShowToast("登录成功");
                break;
            case Constants.TYPE_SWITCHACCOUNT:
                Util.ShowToast("登录成功,请退出游戏重进", Toast.LENGTH_LONG);
                break;
            default:
                break;
        }

        // This is posted before the OnLoginComplete message, so it sits ahead of it on the same
        // handler queue.
        TrackLoginKontagnet("true");

        Util.handler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(
                        Constants.UnityCallbackGameObjectName,
                        "OnLoginComplete", userInfo);
            }
        });

        // 重置 loginType 状态
        ASyvotiaSDKManager.Instance().loginType = Constants.TYPE_NONE;
    }

    public void UnityOnAntiAddictionQueryCallback(int ageSetting) {
    }

    public void UnityOnRealNameRegisterCallback() {
    }

    public void TrackLoginKontagnet(final String success) {
        Util.handler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(
                        Constants.UnityCallbackGameObjectName,
                        "OnLoginKontagent", success);
            }
        });
    }
}
