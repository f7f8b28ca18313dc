/*
 * Holds one stored application log record and rebuilds it from a database row. switchCursor2Bean
 * copies the type, strategy and event time columns and parses the stored body text into a
 * JSONObject.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import com.oppo.statistics.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogBean {
	
	private String type;
	private JSONObject body;
	private long eventTime;
	private String strategy;
	
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public JSONObject getBody() {
		return body;
	}

	public void setAppLog(JSONObject appLog) {
		this.body = appLog;
	}
	
	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	
	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	/**
	 * Reads the row the cursor currently points at. A null cursor gives null, and so does a row
	 * whose app_log_body text is not valid JSON, so callers get either a complete bean or none.
	 */
	public static AppLogBean switchCursor2Bean(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String applog = cursor.getString(cursor.getColumnIndex("app_log_body"));
		String strategy = cursor.getString(cursor.getColumnIndex("strategy"));
		long eventTime = cursor.getLong(cursor.getColumnIndex("eventTime"));
		
		AppLogBean appLogBean = new AppLogBean();
		appLogBean.setEventTime(eventTime);
		appLogBean.setStrategy(strategy);
		appLogBean.setType(type);
		try {
			appLogBean.setAppLog(new JSONObject(applog));
		} catch (JSONException e) {
			LogUtil.e("NearMeStatistics", e);
			appLogBean = null;
		}
		return appLogBean;
	}
}
