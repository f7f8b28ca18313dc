/*
 * Drives the step after UC SDK login: using the sid stored by the login callback, it asks the app
 * server for the user's info and acts on the answer. A missing result, or one with no id, shows a
 * toast and a retry dialog. A valid result is kept and sent to Unity, while an invalid one only
 * shows a toast. The instance is its own UCUserInfoListener, so doGetUserInfo and onGotUserInfo
 * form a loop that the retry dialog can restart.
 */
package com.nordanix.plugins.glucniap.uc.login;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.glucniap.uc.appserver.UCUserInfo;
import com.nordanix.plugins.glucniap.uc.appserver.UCUserInfoListener;
import com.nordanix.plugins.glucniap.uc.appserver.UCUserInfoTask;
import com.nordanix.plugins.glucniap.uc.callback.UnityCallback;

public class LoginProcess implements UCUserInfoListener{
    private static LoginProcess _instance;
    private UCUserInfo uInfo;
    private UCUserInfoTask uTask;
    private String sid;

    public static LoginProcess Instance(){
        if (_instance == null){
            _instance = new LoginProcess();
        }
        return _instance;
    }

    @Override
    public void onGotUserInfo(UCUserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getId())) {
            Util.ShowToast(Util.GetResID("get_token_fail", "string"));
            loginRetry();
            return;
        }
        if (userInfo != null && userInfo.isValid()) {
           uInfo = userInfo;
            // The Unity message is loginType, then the user id, then a trailing bar, so id 123
            // yields loginType followed by |123|. Dropping uTask makes the next doGetUserInfo
            // create a fresh task.
            UnityCallback.Instance().UnityOnLoginCallback(ASyvotiaSDKManager.Instance().loginType+"|"+uInfo.getId()+"|");
            uTask = null;
            return;
        } else {
            Util.ShowToast(Util.GetResID("get_user_fail", "string"));
            return;
        }

    }
    public void doGetUserInfo(){
        clearLoginResult();
        // A kept task is reused after a failed lookup, so its doRequest cancels any request from
        // it that is still pending.
        if(uTask == null){
            uTask = UCUserInfoTask.newInstance();
        }
        uTask.doRequest(Util.GetGameActivity(),getSid(),this);
    }
    private void loginRetry() {
        UnityCallback.Instance().TrackLoginKontagnet("false");
        // The dialog is built on Util.handler's thread. Retry repeats the lookup with the same
        // sid, and cancel finishes the game activity.
        Util.handler.post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                doGetUserInfo();
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                Util.GetGameActivity().finish();
                                break;
                        }
                    }
                };
                Util.ShowAlert(
                        "",
                        "连接超时或无返回信息,是否重试?", "重试", "取消",
                        clicklistener);
            }
        });
    }

    public void clearLoginResult() {
        uInfo = null;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public UCUserInfo getUCUserInfo(){
        return uInfo;
    }
}
