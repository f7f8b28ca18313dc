/*
 * The order that the billing server creates for a purchase (get_trade_code). The reply is
 * {"status":"ok","data":{"order":..,"productID":..,"fee":..}}; parseJson returns null for empty
 * input, malformed JSON or a status other than ok.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo
{
    private String order;
    private String productID;
    private String fee;

    public static PayInfo parseJson(String jsonString)
    {
        if (TextUtils.isEmpty(jsonString))
        {
            return null;
        }
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (!"ok".equals(jsonObj.getString("status")))
            {
                return null;
            }
            JSONObject data = jsonObj.getJSONObject("data");
            PayInfo payInfo = new PayInfo();
            payInfo.order = data.optString("order");
            payInfo.productID = data.optString("productID");
            payInfo.fee = data.optString("fee");
            return payInfo;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /** An order is usable when it has an order id and a fee. */
    public boolean isValid()
    {
        return !TextUtils.isEmpty(order) && !TextUtils.isEmpty(fee);
    }

    public String getOrder()
    {
        return order;
    }

    public String getProductID()
    {
        return productID;
    }

    public String getFee()
    {
        return fee;
    }
}
