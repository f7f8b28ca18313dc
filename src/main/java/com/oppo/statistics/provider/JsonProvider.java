/*
 * Builds the "head" object of the JSON uploads (app log, page visit, download). The app log is
 * posted without the client headers, so the head carries the same values under the header names,
 * together with the SDK version and the package name.
 */
package com.oppo.statistics.provider;

import android.content.Context;

import com.oppo.statistics.helper.ApkInfoHelper;
import com.oppo.statistics.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonProvider {

	public static JSONObject getHeaderObject(Context context) throws JSONException {
		JSONObject head = new JSONObject();
		head.put(HeaderProvider.getClientTsTag(), HeaderProvider.getClientTs());
		head.put(HeaderProvider.getUserAgentTag(), HeaderProvider.getUserAgent(context));
		head.put(HeaderProvider.getExtSystemTag(), HeaderProvider.getExtSystem(context));
		head.put(HeaderProvider.getExtUserTag(), HeaderProvider.getExtUser(context));
		head.put("sdkVersion", Constants.SDK_VERSION);
		head.put("packageName", ApkInfoHelper.getPackageName(context));
		return head;
	}
}
