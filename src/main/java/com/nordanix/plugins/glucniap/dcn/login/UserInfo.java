/*
 * Holds the account details parsed from the server's user-info response and decides whether they
 * are usable. parseJson builds an instance only when error_code equals "0", and it fills
 * memberId, token, username and error_msg; LoginManager checks isInvalid before using the result.
 */
package com.nordanix.plugins.glucniap.dcn.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private String memberId;
	private String token;
	private String username; 
	
	private String error_code;
	private String error_msg;
	private String nickname;
	private String avatar_url;
	private String gender;
	private String level;
	private String created_date;

	/**
	 * 解析json串
	 */
	public static UserInfo parseJson(String response) {
		UserInfo info = null;
		// Returns null for an empty response, a non-zero error_code, or when getString throws
		// because a key is missing or the text is not JSON.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				String errorCode = json.getString("error_code");
				if (!TextUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
					info = new UserInfo();
					info.setErrorMsg(json.optString("error_msg"));
					info.setMemberId(json.getString("memberId"));
					info.setToken(json.getString("token"));
					info.setUserName(json.getString("username"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	public boolean isInvalid() {
		// Username is not checked, so an account with a mid and token but no name still counts as
		// valid.
		return TextUtils.isEmpty(memberId) || TextUtils.isEmpty(token);
	}
	
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}
	
	public String getErrorMsg() {
		return error_msg;
	}
	
	public void setErrorMsg(String error_msg) {
		this.error_msg = error_msg;
	}
}
