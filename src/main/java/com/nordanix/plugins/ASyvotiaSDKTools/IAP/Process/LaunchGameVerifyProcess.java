/*
 * Re-verifies, one at a time, the stored orders given through setVerifyList. doVerify reads the
 * entry at verifyIndex: a state 1 entry is reported to Unity at once, a state 0 entry is sent to
 * the server through the shared verify task, whose answer arrives in onGotPayResultVerifyInfo.
 * Both paths then advance verifyIndex and call doVerify again, until after the last entry the
 * index returns to 0, a toast is shown and the progress dialog closes. verifyAgain marks that the
 * walk is past its first entry, so the dialog opens at most once per walk.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayResultVerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.VerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.ProgressUtil;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

import java.util.ArrayList;

public class LaunchGameVerifyProcess extends VerifyProcess {
    private static LaunchGameVerifyProcess _instance;
    /**
     * Position in vList of the entry being handled; reset to 0 when a walk ends, but left as is by
     * onTimeOut.
     */
    private int verifyIndex = 0;

    private ArrayList<VerifyInfo> vList;
    /**
     * The entry whose result is awaited; the callback reads its oid, pid and sign, so it must not
     * change before the answer arrives.
     */
    private VerifyInfo vInfo;

    public void setVerifyList(ArrayList<VerifyInfo> list) {
        this.vList = list;
    }

    public static LaunchGameVerifyProcess Instance() {
        if (_instance == null) {
            _instance = new LaunchGameVerifyProcess();
        }
        return _instance;
    }

    @Override
    public void onGotPayResultVerifyInfo(PayResultVerifyInfo verifyInfo) {
        if (verifyInfo != null) {
            Debug.LogDebug("onGotPayResultVerifyInfo getErrorCode = " + verifyInfo.getErrorCode());
            // Success stores the returned signature with state 1 and reports it; user error or
            // timeout deletes the row without a report; already-sent marks the row state 1 with
            // its stored signature and reports it. No result leaves the row at state 0.
            switch (verifyInfo.getErrorCode()) {
                case CODE_NO_RESULT:
                    break;
                case CODE_VERIFY_SUCCESS:
                    Debug.LogDebug("onGotPayResultVerifyInfo getSignature = " + verifyInfo.getSignature());
                    DataBaseProcess.Instance().UpdateData(vInfo.getOid(), verifyInfo.getSignature(), 1);
                    UnityOnVerifyCompleteCallback(1, vInfo.getPid(), vInfo.getOid(), verifyInfo.getSignature());
                    break;
                case CODE_USER_ERROR:
                case CODE_OUT_TIME:
                    DataBaseProcess.Instance().DeleteData(vInfo.getOid());
                    break;
                case CODE_ALREADY_SEND:
                    DataBaseProcess.Instance().UpdateData(vInfo.getOid(), vInfo.getSign(), 1);
                    UnityOnVerifyCompleteCallback(1, vInfo.getPid(), vInfo.getOid(), vInfo.getSign());
                    break;
            }
        }

        // Set before moving on so the next doVerify does not open another progress dialog.
        verifyAgain = true;

        // Example: with three entries, answers at index 0 and 1 move on to the next entry, and the
        // answer at index 2 ends the walk.
        if (verifyIndex < vList.size() - 1) {
            verifyIndex = verifyIndex + 1;
            doVerify(Util.GetGameActivity());
        } else {
            verifyAgain = false;
            verifyIndex = 0;
            Util.ShowToast("付费验证结束", Toast.LENGTH_LONG);
            ProgressUtil.dismiss(mProgress);
        }
    }

    @Override
    public void onTimeOut() {
        ProgressUtil.dismiss(mProgress);
        // A timeout stops the walk at the current entry; the remaining entries are not visited.
        verifyTask.doCancel();
        verifyAgain = false;
    }

    public void doVerify(Context context) {
        Debug.LogDebug("verifyIndex = " + verifyIndex + " size = " + vList.size());
        vInfo = vList.get(verifyIndex);
        switch (vInfo.getState()) {
            case 0:
                // The dialog opens only for the first entry of a walk and only when InGame is
                // false.
                if (!verifyAgain && !ASyvotiaSDKManager.Instance().InGame) {
                    mProgress = ProgressUtil.show(context, Util.GetResID("get_pay_result_from_our_server_title", "string"), Util.GetResID("get_pay_result_from_our_server", "string"), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (verifyTask != null) {
                                verifyTask.doCancel();
                            }
                        }
                    });
                }
                try {
                    Thread.currentThread();
                    // Blocks the calling thread for 2000 ms before the request is sent.
                    Thread.sleep(2000);
                    Debug.LogDebug("after sleep 5s and begining to verify pay info");
                    getTask().doRequest(context, vInfo.getUid(), vInfo.getOid(), this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            // A row already verified needs no request; it is reported to Unity as verified with
            // its stored signature, then the walk moves on as in the callback.
            case 1:
                UnityOnVerifyCompleteCallback(1, vInfo.getPid(), vInfo.getOid(), vInfo.getSign());
                if (verifyIndex < vList.size() - 1) {
                    verifyAgain = true;
                    verifyIndex = verifyIndex + 1;
                    doVerify(Util.GetGameActivity());
                } else {
                    verifyAgain = false;
                    verifyIndex = 0;
                    Util.ShowToast("付费验证结束", Toast.LENGTH_LONG);
                    ProgressUtil.dismiss(mProgress);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queries the database on each call; true when the current user has at least one row in state
     * 0 or 1.
     */
    public boolean HasRecord() {
        ArrayList<VerifyInfo> list = DataBaseProcess.Instance().GetVerifyList();
        return list.size() > 0;
    }
}
