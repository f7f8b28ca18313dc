/*
 * Offers one static upload method per kind of record. Each checks its input, builds a request
 * body, sends it through a new NetExcuteHelper under a fixed url id, and turns the server reply
 * into a boolean. Ids 0, 1 and 8 expect JSON replies checked by JsonParser, and ids 3 to 7 expect
 * XML replies checked by XMLParser. False means nothing was sent, the request failed, the status
 * was not 200, or the reply did not signal success.
 */
package com.oppo.statistics.net;

import android.content.Context;

import com.oppo.statistics.model.ActLocationBean;
import com.oppo.statistics.model.ActionBean;
import com.oppo.statistics.model.AppStartBean;
import com.oppo.statistics.model.DownloadBean;
import com.oppo.statistics.model.RequestEntity;
import com.oppo.statistics.model.SharedBean;
import com.oppo.statistics.model.SpecialClickBean;
import com.oppo.statistics.provider.RequestProvider;
import com.oppo.statistics.provider.URLProvider;
import com.oppo.statistics.util.FormatUtil;

import java.util.List;

public class HttpRequestHelper {
	
	/**
	 *	上传行为日志
	 */
	public static boolean uploadAppLog(Context context, String content) {

		boolean success = false;
		
		// Null or empty content returns false with no network call. The raw string is sent as is
		// under url id 0, which HttpCreateHelper sends without the extra headers.
		if (!FormatUtil.isEmpty(content)) {
			NetExcuteHelper httpHelper = new NetExcuteHelper(context);
			String responseBody = httpHelper.askForResult(URLProvider.INTERFACE_APPLOG, content);
			
			if (responseBody != null) {
				success = JsonParser.parseUploadResult(responseBody);
			}
		}
		return success;
	}
	
	/**
	 *	上传页面访问路径日志
	 */
	public static boolean uploadPageVisitLog(Context context, String content) {

		boolean success = false;
		
		if (!FormatUtil.isEmpty(content)) {
			NetExcuteHelper httpHelper = new NetExcuteHelper(context);
			// Same flow as uploadAppLog but under url id 1, so this request carries the client
			// headers.
			String responseBody = httpHelper.askForResult(URLProvider.INTERFACE_PAGEVISIT, content);
			
			if (responseBody != null) {
				success = JsonParser.parseUploadResult(responseBody);
			}
		}
		return success;
	}
	
	/**
	 * 	上传启动信息
	 */
	public static boolean uploadAppStart(Context context, List<AppStartBean> listAppStartBean) {

		boolean success = false;
		// A null or empty list returns false at once. Otherwise RequestProvider turns the whole
		// list into one request body, which is sent as a single batch under id 3.
		if (listAppStartBean != null && listAppStartBean.size() > 0) {
			NetExcuteHelper httpHelper = new NetExcuteHelper(context);
			RequestEntity entity = RequestProvider.getAppStartRequest(listAppStartBean);
			
			String clientInfo = entity.getBody();
			String responseBody = httpHelper.askForResult(URLProvider.INTERFACE_APPSTART, clientInfo);
			
			if (responseBody != null) {
				// This reply is XML; success means it reports a size above zero.
				success = XMLParser.parseUploadResult(responseBody);
			}
		}

		return success;
	}

	public static boolean uploadUserAction(Context context, List<ActionBean> acList) throws Exception {
		boolean result = false;
		if (acList != null && acList.size() > 0) {
			RequestEntity re = RequestProvider.getActionRequest(acList);
			NetExcuteHelper helper = new NetExcuteHelper(context);
			String content = re.getBody();
			// Sent under id 4. A null reply, caused by any send failure or a non-200 status,
			// leaves the result false.
			String returnStr = helper.askForResult(URLProvider.INTERFACE_USERACTION, content);
			if(returnStr != null){
				result = XMLParser.parseUploadResult(returnStr);
			}
		}
		
		return result;
	}
	
	//分享数据上传
	public static boolean uploadShared(Context context, List<SharedBean> acList) {
		boolean result = false;
		if (acList != null && acList.size() > 0) {
			RequestEntity re = RequestProvider.getShareRequest(acList);
			NetExcuteHelper helper = new NetExcuteHelper(context);
			String returnStr = helper.askForResult(URLProvider.INTERFACE_SHARED, re.getBody());
			if(returnStr != null){
				result = XMLParser.parseUploadResult(returnStr);
			}
		}
		
		return result;
	}
	
	//特色点击上传
	public static boolean uploadSpecialClick(Context context, List<SpecialClickBean> acList) throws Exception {
		boolean result = false;
		if (acList != null && acList.size() > 0) {
			RequestEntity re = RequestProvider.getSpecialClickRequest(acList);
			NetExcuteHelper helper = new NetExcuteHelper(context);
			String returnStr = helper.askForResult(URLProvider.INTERFACE_SPECIALCLICK, re.getBody());
			if(returnStr != null){
				result = XMLParser.parseUploadResult(returnStr);
			}
		}
		
		return result;
	}
	
	//游戏中心客户端埋点数据
	public static boolean uploadGameCenterClick(Context context, List<ActLocationBean> acList) throws Exception {
		boolean result = false;
		if (acList != null && acList.size() > 0) {
			RequestEntity re = RequestProvider.getActLocationsRequest(acList);
			NetExcuteHelper helper = new NetExcuteHelper(context);
			String returnStr = helper.askForResult(URLProvider.INTERFACE_GAMECENTERCLICK, re.getBody());
			if(returnStr != null){
				result = XMLParser.parseUploadResult(returnStr);
			}
		}
		
		return result;
	}
	
	public static boolean uploadDownload(Context context, List<DownloadBean> acList) throws Exception {
		boolean result = false;
		if (acList != null && acList.size() > 0) {
			// Only this request builder receives the context. Although this upload takes a list
			// like ids 3 to 7, it expects a JSON reply.
			RequestEntity re = RequestProvider.getDownRequest(context, acList);
			NetExcuteHelper helper = new NetExcuteHelper(context);
			String returnStr = helper.askForResult(URLProvider.INTERFACE_DOWNLOAD, re.getBody());
			if(returnStr != null){
				result = JsonParser.parseUploadResult(returnStr);
			}
		}
		return result;
	}

}
