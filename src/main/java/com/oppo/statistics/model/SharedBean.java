/*
 * Carries one share record from the share table to the upload request; the package id is stored
 * in the source column.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

public class SharedBean {
	private int pid;
	private int cid;
	private int shareTo;
	private String time;

	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getShareTo() {
		return shareTo;
	}
	public void setShareTo(int shareTo) {
		this.shareTo = shareTo;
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
	public static SharedBean toBean(Cursor cur){
		SharedBean bean = new SharedBean();
		bean.setPid(cur.getInt(cur.getColumnIndex("source")));
		bean.setCid(cur.getInt(cur.getColumnIndex("cid")));
		bean.setShareTo(cur.getInt(cur.getColumnIndex("shareto")));
		bean.setTime(cur.getString(cur.getColumnIndex("time")));
		return bean;
	}
}
