/*
 * Holds the account record type of the SDK. The account service itself is
 * core.account.AccountManager.
 */
package com.nearme.gamecenter.open.core.framework;

import com.nearme.oauth.model.AccessToken;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares nothing except the nested record type. That type is static, so it can be
 * created without an AccountManager instance.
 */
public abstract class AccountManager {

	/**
	 * One game-center account: the user fields from the server's user info JSON (id, username,
	 * nickname, status, mobile, email, profilePicture), its access token, and what the device keeps
	 * about it (shown name, last login, login count, remember password). toJson writes all of it,
	 * and the JSON constructor reads it back.
	 */
	public static class AccountInfo {
		/**
		 * uid is the only required field: the constructor reads "id" with getString, which throws
		 * if the key is missing.
		 */
		private String uid;
		private String username;
		private String nickname;
		private String status;
		private String mobile;
		private String email;
		private String profilePicture;
		/**
		 * The token and shown-name fields default to null, while the profile strings default to
		 * "". Code reading them must expect null.
		 */
		private String tokenKey;
		private String tokenSecret;
		private String showAccountName;
		private boolean lastLoginUser;
		private Date lastLoginDate;
		private int loginTimes;
		private boolean needRemPwd;

		/**
		 * The constructor throws JSONException for text that is not JSON or that has no "id".
		 * Every other key is optional. For example, {"id":"7","status":"VISITOR"} gives username
		 * "", null tokens, no last login date, loginTimes 0 and needRemPwd false.
		 */
		public AccountInfo(String json) throws JSONException {
			JSONObject obj = new JSONObject(json);
			uid = obj.getString("id");
			username = obj.optString("username", "");
			nickname = obj.optString("nickname", "");
			status = obj.optString("status", "");
			mobile = obj.optString("mobile", "");
			email = obj.optString("email", "");
			profilePicture = obj.optString("profilePicture", "");
			tokenKey = obj.optString("tokenKey", null);
			tokenSecret = obj.optString("tokenSecret", null);
			showAccountName = obj.optString("showName", null);
			lastLoginUser = obj.optBoolean("lastLoginUser", false);
			// The last login date is stored as epoch milliseconds. A value that is not numeric
			// makes getLong throw, and then the whole constructor fails.
			lastLoginDate = obj.has("lastLoginDate") ? new Date(obj.getLong("lastLoginDate")) : null;
			loginTimes = obj.optInt("loginTimes", 0);
			needRemPwd = obj.optBoolean("needRemPwd", false);
		}

		/**
		 * toJson writes the same keys the constructor reads, so its output can be parsed back.
		 * Putting a null value removes the key, so a null token or shown name is left out and
		 * reads back as null. A JSONException is swallowed, and whatever was put so far is
		 * returned.
		 */
		public String toJson() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", uid);
				obj.put("username", username);
				obj.put("nickname", nickname);
				obj.put("status", status);
				obj.put("mobile", mobile);
				obj.put("email", email);
				obj.put("profilePicture", profilePicture);
				obj.put("tokenKey", tokenKey);
				obj.put("tokenSecret", tokenSecret);
				obj.put("showName", showAccountName);
				obj.put("lastLoginUser", lastLoginUser);
				if (lastLoginDate != null) {
					obj.put("lastLoginDate", lastLoginDate.getTime());
				}
				obj.put("loginTimes", loginTimes);
				obj.put("needRemPwd", needRemPwd);
			} catch (JSONException e) {
			}
			return obj.toString();
		}

		/**
		 * The token values are concatenated as they are. With null tokens the result is
		 * "oauth_token=null&oauth_token_secret=null".
		 */
		public String getRequestTokenString() {
			return "oauth_token=" + tokenKey + "&oauth_token_secret=" + tokenSecret;
		}

		public AccessToken getAccessToken() {
			return new AccessToken(tokenKey, tokenSecret);
		}

		/**
		 * This is a substring test, so "VISITOR" anywhere in the status counts. After the JSON
		 * constructor status is never null, and an empty status gives false.
		 */
		public boolean isVisitor() {
			return status.contains("VISITOR");
		}

		public String getUid() {
			return uid;
		}

		public String getUsername() {
			return username;
		}

		public String getNickname() {
			return nickname;
		}

		public String getStatus() {
			return status;
		}

		public String getMobile() {
			return mobile;
		}

		public String getEmail() {
			return email;
		}

		public String getProfilePicture() {
			return profilePicture;
		}

		public String getTokenKey() {
			return tokenKey;
		}

		/**
		 * Only the token and device-side fields have setters. The server's user fields are fixed
		 * once the object is built.
		 */
		public void setTokenKey(String tokenKey) {
			this.tokenKey = tokenKey;
		}

		public String getTokenSecret() {
			return tokenSecret;
		}

		public void setTokenSecret(String tokenSecret) {
			this.tokenSecret = tokenSecret;
		}

		public String getShowAccountNameString() {
			return showAccountName;
		}

		public void setShowAccountName(String showAccountName) {
			this.showAccountName = showAccountName;
		}

		public boolean isLastLoginUser() {
			return lastLoginUser;
		}

		public void setLastLoginUser(boolean lastLoginUser) {
			this.lastLoginUser = lastLoginUser;
		}

		public Date getLastLoginDate() {
			return lastLoginDate;
		}

		public void setLastLoginDate(Date lastLoginDate) {
			this.lastLoginDate = lastLoginDate;
		}

		public int getLoginTimes() {
			return loginTimes;
		}

		public void setLoginTimes(int loginTimes) {
			this.loginTimes = loginTimes;
		}

		/**
		 * Login times are counted up by one with no upper limit.
		 */
		public void addLoginTimes() {
			loginTimes++;
		}

		public boolean isNeedRemPwd() {
			return needRemPwd;
		}

		public void setNeedRemPwd(boolean needRemPwd) {
			this.needRemPwd = needRemPwd;
		}
	}
}
