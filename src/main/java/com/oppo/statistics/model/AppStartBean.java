/*
 * Carries one app-start record, the ssoid and login time, from the app_start table to the upload
 * request.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

public class AppStartBean {
	private String ssoid;
	private String time;

	public String getSsoid() {
		return ssoid;
	}
	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Reads the row the cursor is on; like DownloadBean.toBean it neither checks nor moves the
	 * cursor.
	 */
	public static AppStartBean toBean(Cursor cur){
		AppStartBean bean = new AppStartBean();
		bean.setSsoid(cur.getString(cur.getColumnIndex("ssoid")));
		bean.setTime(cur.getString(cur.getColumnIndex("time")));
		return bean;
	}
}
