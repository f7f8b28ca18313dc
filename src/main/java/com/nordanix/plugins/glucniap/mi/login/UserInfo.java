/*
 * Holds the errcode from the session-check server's JSON reply. parseJson returns null for empty
 * input, for unparsable JSON or when errcode is absent.
 */
package com.nordanix.plugins.glucniap.mi.login;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo
{
	/** 从用户信息验证url返回的json字符串中解析用户信息 */
	public static UserInfo parseJson(String json)
	{
		if (TextUtils.isEmpty(json))
		{
			return null;
		}

		UserInfo userInfo = null;
		try
		{
			JSONObject data = new JSONObject(json);
			String errcode = data.getString("errcode");
			Log.d("Xiaomi", "parseJson   " + errcode);
			if (errcode != null)
			{
				userInfo = new UserInfo();
				userInfo.setErrcode(errcode);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return userInfo;
	}

	/** 判断用户信息是否无效 */
	public boolean isInvalid()
	{
		// Valid only for exactly "200". For example, "200" gives false, while "500", "" or null
		// give true.
		return !(!TextUtils.isEmpty(errcode) && "200".equals(errcode));
	}

	public void setErrcode(String errcode)
	{
		this.errcode = errcode;
	}

	public String getErrcode()
	{
		return errcode;
	}

	private String errcode;

}
