/*
 * Holds the error code and message from the session-check reply. parseJson returns null for empty
 * input, for malformed JSON, or when either key is missing, because getString throws in that case.
 */
package com.nordanix.plugins.glucniap.baidu.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private String errCode;
	private String errMsg;

	public static UserInfo parseJson(String jsonString) {
		UserInfo userInfo = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				String code = jsonObj.getString("error_code");
				String msg = jsonObj.getString("error_msg");
				if (code != null && msg != null) {
					userInfo = new UserInfo();
					userInfo.setErrCode(code);
					userInfo.setErrMsg(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return userInfo;
	}

	public boolean isInvalid() {
		// An empty code fails the first test, so "" and "1" are both invalid and only "0" passes.
		return TextUtils.isEmpty(errCode) || !"0".equals(errCode);
	}

	public void setErrCode(String code) {
		errCode = code;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrMsg(String msg) {
		errMsg = msg;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
