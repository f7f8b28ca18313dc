/*
 * Carries one counted click at a position, with its extra text, from the act_location table to
 * the upload request.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A plain holder with no checks: each setter stores its value as given, and toBean fills all five
 * fields from the matching columns.
 */
public class ActLocationBean {
	private int actLocationId;
	private int actLocationPosition;
	private int actLocationAmount;
	/**
	 * Kept as the text stored in the row; nothing here parses or checks its format.
	 */
	private String actLocationDate;
	/**
	 * Null when the row's column is SQL null, since Cursor.getString returns null for it.
	 */
	private String actLocationOther;

	public int getActLocationId() {
		return actLocationId;
	}
	public void setActLocationId(int actLocationId) {
		this.actLocationId = actLocationId;
	}
	public int getActLocationPosition() {
		return actLocationPosition;
	}
	public void setActLocationPosition(int actLocationPosition) {
		this.actLocationPosition = actLocationPosition;
	}
	public int getActLocationAmount() {
		return actLocationAmount;
	}
	public void setActLocationAmount(int actLocationAmount) {
		this.actLocationAmount = actLocationAmount;
	}
	public String getActLocationDate() {
		return actLocationDate;
	}
	public void setActLocationDate(String actLocationDate) {
		this.actLocationDate = actLocationDate;
	}
	public String getActLocationOther() {
		return actLocationOther;
	}
	public void setActLocationOther(String actLocationOther) {
		this.actLocationOther = actLocationOther;
	}
	/**
	 * Reads the row the cursor is on, without checking or moving it.
	 */
	public static ActLocationBean toBean(Cursor cur){
		ActLocationBean bean = new ActLocationBean();
		// Columns are found by name on every call, so their order in the query does not matter; a
		// name missing from the cursor gives index -1, which is not checked here.
		bean.setActLocationId(cur.getInt(cur.getColumnIndex("act_location_id")));
		bean.setActLocationPosition(cur.getInt(cur.getColumnIndex("act_location_position")));
		bean.setActLocationAmount(cur.getInt(cur.getColumnIndex("act_location_amount")));
		bean.setActLocationDate(cur.getString(cur.getColumnIndex("act_location_date")));
		bean.setActLocationOther(cur.getString(cur.getColumnIndex("act_location_other")));
		return bean;
	}
}
