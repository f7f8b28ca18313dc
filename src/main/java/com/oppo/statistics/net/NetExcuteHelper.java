/*
 * Wraps one HttpCreateHelper to send a request and return the reply body as a UTF-8 string, or
 * null on any failure.
 */
package com.oppo.statistics.net;

import android.content.Context;

import com.oppo.statistics.util.LogUtil;

import org.apache.http.HttpResponse;

public class NetExcuteHelper {
	
	HttpCreateHelper httpCreateHelper;
	
	public NetExcuteHelper(Context context){
		httpCreateHelper = new HttpCreateHelper(context);
	}
	
	public String askForResult(int urlID, String content) {
		String resposeBody = null;
		try {
			HttpResponse response = httpCreateHelper.excuteHttpRequest(urlID, content);
			LogUtil.i("NearMeStatistics", "statusCode: " + response.getStatusLine().getStatusCode());
			
			// Only status 200 yields a body. Other status codes, exceptions and out-of-memory
			// errors all end in null, which callers treat as a failed upload.
			if (response.getStatusLine().getStatusCode() == 200) {
				byte[] buf = httpCreateHelper.getResponseBody(response.getEntity());
				LogUtil.i("NearMeStatistics", "response: " + new String(buf, "UTF-8"));
				resposeBody =  new String(buf, "UTF-8");
			}
			
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		} catch (OutOfMemoryError e) {
			LogUtil.e("NearMeStatistics", e.getLocalizedMessage());
		}
		
		return resposeBody;
	}

}
