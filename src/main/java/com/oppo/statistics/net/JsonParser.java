/*
 * Decides whether a JSON upload reply means success by reading its numeric code field.
 */
package com.oppo.statistics.net;

import com.oppo.statistics.util.LogUtil;

import org.json.JSONObject;

public class JsonParser {
	
	public static boolean parseUploadResult(String content) {
		boolean result = false;
		try {
			JSONObject root = new JSONObject(content);
			result = root.getInt("code") == 1001 ? true : false;
			
			// msg is optional: a reply without it reads as "", so the 3001 check below still runs.
			String errorCode = root.optString("msg");
			
			if (result) {
				LogUtil.i("NearMeStatistics", "Parser success! " + result);
			} else {
				LogUtil.e("NearMeStatistics", "Parser error:" + errorCode);
			}
			
			// code 3001 is also treated as a successful upload
			if(root.getInt("code") == 3001){
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return result;
	}
}
