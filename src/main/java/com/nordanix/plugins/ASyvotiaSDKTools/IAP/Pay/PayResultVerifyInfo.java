/*
 * Parses the server's pay verification reply into a value object. A reply yields an object only
 * when it has "status" and "data" and status is "ok". Otherwise parseJson returns null, which
 * covers empty input and malformed JSON, whose exception is printed and swallowed. The product
 * name is built locally from the manager's hcAmount and a string resource rather than taken from
 * the reply.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

import android.text.TextUtils;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultVerifyInfo
{
    private String verifyCode;
    private String userID;
    private String verifiedProductID;
    private String verifiedProductName;
    private String message;
    private String signature;

    public static PayResultVerifyInfo parseJson(String jsonString)
    {
        PayResultVerifyInfo verifyInfo = null;

        if (TextUtils.isEmpty(jsonString))
        {
            return verifyInfo;
        }

        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            // Both keys are required even when status is not ok; a missing one throws
            // JSONException and the method returns null.
            String status = jsonObj.getString("status");
            JSONObject dataJsonObj = jsonObj.getJSONObject("data");

            // 只有 status 为 ok 时才生成验证结果
            if (status != null && status.equals("ok"))
            {
                // id, verifyCode and product are required inside data. A missing key aborts before
                // the object is built, so callers never get a result with these fields half
                // filled.
                String uID = dataJsonObj.getString("id");
                String verifyCode = dataJsonObj.getString("verifyCode");
                String verifiedProduct = dataJsonObj.getString("product");

                // 得到结果
                verifyInfo = new PayResultVerifyInfo();

                verifyInfo.setVerifyCode(verifyCode);
                verifyInfo.setUserID(uID);
                verifyInfo.setVerifiedProductID(verifiedProduct);
                // Joins hcAmount with the iap_item_name resource text; with hcAmount 100 the name
                // is "100" followed by that text.
                verifyInfo.setVerifiedProductName(new StringBuilder()
                        .append(ASyvotiaSDKManager.Instance().hcAmount)
                        .append(Util.GetGameActivity().getString(
                                Util.GetResID("iap_item_name", "string")))
                        .toString());

                Debug.LogDebug("dataJsonObj.has signature = "
                        + dataJsonObj.has("signature"));

                // message and signature are optional and stay null when the reply leaves them out.
                if (dataJsonObj.has("message"))
                {
                    String message = dataJsonObj.getString("message");
                    verifyInfo.setMessage(message);
                }

                if (dataJsonObj.has("signature"))
                {
                    String signature = dataJsonObj.getString("signature");
                    Debug.LogDebug("signature = " + signature);
                    verifyInfo.setSignature(signature);
                }

            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return verifyInfo;
    }

    public int getErrorCode()
    {
        // Parses verifyCode as a decimal int, so "0" gives 0. A non-numeric code throws
        // NumberFormatException, and so does a null code on an object not built by parseJson.
        return Integer.parseInt(verifyCode);
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getVerifyCode()
    {
        return verifyCode;
    }

    public String getVerifiedProductID()
    {
        return verifiedProductID;
    }

    public void setVerifiedProductID(String verifiedProductID)
    {
        this.verifiedProductID = verifiedProductID;
    }

    public String getVerifiedProductName()
    {
        return verifiedProductName;
    }

    public void setVerifiedProductName(String verifiedProductName)
    {
        this.verifiedProductName = verifiedProductName;
    }

    public void setVerifyCode(String verifyCode)
    {
        this.verifyCode = verifyCode;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

}
