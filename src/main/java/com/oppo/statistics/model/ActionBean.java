/*
 * Carries one counted user action, its id, count and date, from the actions table to the upload
 * request.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

public class ActionBean {
	private int actionId;
	private int actionAmount;
	private String actionDate;

	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public int getActionAmount() {
		return actionAmount;
	}
	public void setActionAmount(int actionAmount) {
		this.actionAmount = actionAmount;
	}
	public String getActionDate() {
		return actionDate;
	}
	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}
	/**
	 * Reads the row the cursor is on, without checking or moving it.
	 */
	public static ActionBean toBean(Cursor cur){
		ActionBean bean = new ActionBean();
		bean.setActionId(cur.getInt(cur.getColumnIndex("action_id")));
		bean.setActionAmount(cur.getInt(cur.getColumnIndex("action_amount")));
		bean.setActionDate(cur.getString(cur.getColumnIndex("action_date")));
		return bean;
	}
}
