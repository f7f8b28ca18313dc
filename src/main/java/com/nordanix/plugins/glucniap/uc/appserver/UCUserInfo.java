/*
 * The game server's answer to a UC session check (check_session?sid=): {"status":"ok","data":{"id":..}}
 * for a session the UC SDK handed out, another status otherwise. parseJson returns null for empty
 * input or malformed JSON; the id stays empty when the reply has none.
 */
package com.nordanix.plugins.glucniap.uc.appserver;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UCUserInfo {
    private String status;
    private String id;

    public static UCUserInfo parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            UCUserInfo info = new UCUserInfo();
            info.status = jsonObj.optString("status");
            JSONObject data = jsonObj.optJSONObject("data");
            info.id = data != null ? data.optString("id") : "";
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Valid when the server accepted the session and named the account. */
    public boolean isValid() {
        return "ok".equals(status) && !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }
}
