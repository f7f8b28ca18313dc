/*
 * Carries one special click from the special_click table to the upload request.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

public class SpecialClickBean {
	private String cid;
	private String desc;
	private String type;
	private String time;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Reads the row the cursor is on, without checking or moving it.
	 */
	public static SpecialClickBean toBean(Cursor cur){
		SpecialClickBean bean = new SpecialClickBean();
		bean.setCid(cur.getString(cur.getColumnIndex("cid")));
		bean.setDesc(cur.getString(cur.getColumnIndex("desc")));
		bean.setType(cur.getString(cur.getColumnIndex("type")));
		bean.setTime(cur.getString(cur.getColumnIndex("time")));
		return bean;
	}
}
