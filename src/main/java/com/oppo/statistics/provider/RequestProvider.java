/*
 * Serializes batches of recorded statistics into RequestEntity bodies and sets the item count to
 * the list size. Actions, action locations and app starts become a <request> wrapper with one
 * self-closing element per item, so an empty list gives "<request></request>". Shares and special
 * clicks become flat text with "#\t#" between fields and "##\t\t##" between records, and an empty
 * list gives "". Downloads become a JSON object holding a header from JsonProvider and an array of
 * items. Each method only reads the list, once and by index.
 */
package com.oppo.statistics.provider;

import android.content.Context;
import android.text.TextUtils;

import com.oppo.statistics.model.ActLocationBean;
import com.oppo.statistics.model.ActionBean;
import com.oppo.statistics.model.AppStartBean;
import com.oppo.statistics.model.DownloadBean;
import com.oppo.statistics.model.RequestEntity;
import com.oppo.statistics.model.SharedBean;
import com.oppo.statistics.model.SpecialClickBean;
import com.oppo.statistics.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestProvider {
	/**
	 * Field separator within one record, while changeLineCode separates records; values are
	 * appended without escaping either sequence.
	 */
	private static final String dividerCode = "#\t#";
	private static final String changeLineCode = "##\t\t##";
	
	public static RequestEntity getActionRequest(List<ActionBean> list){
		RequestEntity result = new RequestEntity();
		
		int len = list.size();
		// Capacity is an estimate of about 80 chars per item plus the wrapper tags; the builder
		// grows if it runs past this.
		StringBuilder data = new StringBuilder((len*80)+20);
		
		data.append("<request>");

		for(int i=0; i<len; i++){
			// Only span_time passes through htmlEncode; the action id and amount are appended as
			// they are.
			data.append("<action action_code=\"")
				.append(list.get(i).getActionId())
				.append("\" action_amount=\"")
				.append(list.get(i).getActionAmount())
				.append("\" span_time=\"")
				.append(TextUtils.htmlEncode(String.valueOf(list.get(i).getActionDate())))
				.append("\" />");
		}
		
		data.append("</request>");
		result.setBody(data.toString());
		result.setItems(len);
		return result;
	}
	
	public static RequestEntity getActLocationsRequest(List<ActLocationBean> list){
		RequestEntity result = new RequestEntity();
		
		int len = list.size();
		StringBuilder data = new StringBuilder((len*100)+20);
		
		data.append("<request>");

		for(int i=0; i<len; i++){
			// span_time and ext_info go through String.valueOf before encoding, so a null value is
			// written as the text "null".
			data.append("<action action_code=\"")
				.append(list.get(i).getActLocationId())
				.append("\" click_pos=\"")
				.append(list.get(i).getActLocationPosition())
				.append("\" action_amount=\"")
				.append(list.get(i).getActLocationAmount())
				.append("\" span_time=\"")
				.append(TextUtils.htmlEncode(String.valueOf(list.get(i).getActLocationDate())))
				.append("\" ext_info=\"")
				.append(TextUtils.htmlEncode(String.valueOf(list.get(i).getActLocationOther())))
				.append("\" />");
		}
		
		data.append("</request>");
		result.setBody(data.toString());
		result.setItems(len);
		return result;
	}
	
	public static RequestEntity getAppStartRequest(List<AppStartBean> list) {
		RequestEntity result = new RequestEntity();
		
		int len = list.size();
		StringBuilder data = new StringBuilder((len*60)+20);
		data.append("<request>");

		for (int i = 0; i < len; i++) {
			// Both attributes are HTML-encoded, so a quote or ampersand in the ssoid is escaped
			// and cannot end the attribute early.
			data.append("<start ssoid=\"")
				.append(TextUtils.htmlEncode(String.valueOf(list.get(i).getSsoid())))
				.append("\" login_time=\"")
				.append(TextUtils.htmlEncode(String.valueOf(list.get(i).getTime())))
				.append("\"/>");
		}
		data.append("</request>");

		result.setBody(data.toString());
		result.setItems(len);
		
		return result;
	}
	
	public static RequestEntity getShareRequest(List<SharedBean> list) {
		RequestEntity result = new RequestEntity();
		
		int len = list.size();
		StringBuilder data = new StringBuilder((len*30)+20);
		
		// The separator goes before every record except the first, e.g. two shares give
		// "p1#\t#c1#\t#to1#\t#t1##\t\t##p2#\t#c2#\t#to2#\t#t2" with nothing trailing.
		for(int i=0; i<len; i++){
			if (i != 0) {
				data.append(changeLineCode);
			}
			
			data.append(list.get(i).getPid())
				.append(dividerCode)
				.append(list.get(i).getCid())
				.append(dividerCode)
				.append(list.get(i).getShareTo())
				.append(dividerCode)
				.append(list.get(i).getTime());
		}
		
		result.setBody(data.toString());
		result.setItems(len);
		return result;
	}
	
	public static RequestEntity getSpecialClickRequest(List<SpecialClickBean> list) {
		RequestEntity result = new RequestEntity();
		
		int len = list.size();
		// Starts at a fixed capacity of 30 whatever the list size; the StringBuilder grows as
		// needed.
		StringBuilder data = new StringBuilder((30));
		
		for(int i=0; i<len; i++){
			if (i != 0) {
				data.append(changeLineCode);
			}
			
			// Same layout as shares, with the fields in order cid, desc, type, time.
			data.append(list.get(i).getCid())
				.append(dividerCode)
				.append(list.get(i).getDesc())
				.append(dividerCode)
				.append(list.get(i).getType())
				.append(dividerCode)
				.append(list.get(i).getTime());
		}
		
		result.setBody(data.toString());
		result.setItems(len);
		return result;
	}
	
	public static RequestEntity getDownRequest(Context ctx, List<DownloadBean> list) {
		RequestEntity result = new RequestEntity();
		JSONObject jsonObj = new JSONObject();
		
		int len = list.size();
		JSONArray jsonList = new JSONArray();
		
		// If any put or the header lookup throws, jsonObj stays as it was, so the body may be "{}"
		// or lack "body" while items still reports the full list length.
		try {
			for(int i=0; i<len; i++){
				JSONObject jsonItem = new JSONObject();
				
				jsonItem.put("productId", list.get(i).getProductId());
				jsonItem.put("productDesc", list.get(i).getProductDesc());
				jsonItem.put("sourceCode", list.get(i).getSourceCode());
				jsonItem.put("sourceVersion", list.get(i).getSourceVersion());
				jsonItem.put("categoryId", list.get(i).getCategoryId());
				jsonItem.put("chargeType", list.get(i).getChargeType());
				jsonItem.put("clickIndex", list.get(i).getClickIndex());
				jsonItem.put("visitTime", list.get(i).getVisitTime());
				
				jsonList.put(jsonItem);
			}
			
			jsonObj.put("head", JsonProvider.getHeaderObject(ctx));
			jsonObj.put("body", jsonList);
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		
		result.setBody(jsonObj.toString());
		result.setItems(len);
		return result;
	}
}
