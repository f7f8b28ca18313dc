/*
 * Reads pay responses, e.g. {"pay_result":"success"}.
 */
package com.nearme.gamecenter.open.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * The response's pay_result (null when it has none), or null when it is not JSON.
	 */
	public static PayResult getPayResult(String response) {
		try {
			PayResult payResult = new PayResult();
			payResult.pay_result = new JSONObject(response).optString("pay_result", null);
			return payResult;
		} catch (JSONException e) {
			return null;
		}
	}
}
