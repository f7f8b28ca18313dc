/*
 * The logged-in user as the user info call returns it: id, username and the Kebi balance in
 * hundredths.
 */
package com.nearme.oauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public String id;

	public String username;

	public int gameBalance;

	public UserInfo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.getString("id");
		username = obj.optString("username", "");
		gameBalance = obj.optInt("gameBalance", 0);
	}
}
