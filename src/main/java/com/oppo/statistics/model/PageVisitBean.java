/*
 * Holds one stored page-visit record and rebuilds it from a database row, parsing the
 * page_visit_body column into a JSONObject and copying the type, strategy and event time alongside
 * it.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import com.oppo.statistics.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面访问数据bean
 *
 */
public class PageVisitBean {
	private String type;
	private JSONObject body;
	private String strategy;
	private long eventTime;
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public JSONObject getBody() {
		return body;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	
	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * 数据库中转换为bean的方法
	 * 
	 * @param cursor
	 *            从数据库中查找后的Cursor对象
	 * @return 转换后的bean对象
	 */
	public static PageVisitBean switchCursor2Bean(Cursor cursor) {
		// A null cursor yields null before any column is read.
		if (cursor == null) {
			return null;
		}
	
		// The bean is filled before the body is parsed. On a JSON parse failure the half-filled
		// bean is discarded and null is returned, so its type, strategy and time are lost with it.
		PageVisitBean pageVisitBean = new PageVisitBean();
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String strategy = cursor.getString(cursor.getColumnIndex("strategy"));
		String pageVisitBody = cursor.getString(cursor.getColumnIndex("page_visit_body"));
		long eventTime = cursor.getLong(cursor.getColumnIndex("eventTime"));
		
		pageVisitBean.setEventTime(eventTime);
		pageVisitBean.setStrategy(strategy);
		pageVisitBean.setType(type);
		
		try {
			pageVisitBean.setBody(new JSONObject(pageVisitBody));
		} catch (JSONException e) {
			LogUtil.e("NearMeStatistics", e);
			pageVisitBean = null;
		}
		return pageVisitBean;
	}
}
