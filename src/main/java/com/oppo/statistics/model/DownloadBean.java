/*
 * Carries one download record between the local database and the upload path; toBean fills every
 * field from the current cursor row, reading columns named exactly after the fields.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

public class DownloadBean {
	
	/**
	 * No field is validated: nulls and any values read from the row pass straight through the
	 * setters.
	 */
	private String productId;
	/**产品名称*/
	private String productDesc;
	/**广告ID*/
	private String sourceCode;
	/**产品版本号*/
	private String sourceVersion;
	/**分类编号*/
	private String categoryId;
	/**产品的付费类型*/
	private int chargeType;
	/**点击的游戏的编号*/
	private int clickIndex;
	/**产品访问时间*/
	private String visitTime;

	public String getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
	public String getSourceCode() {
		return sourceCode;
	}
	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getSourceVersion() {
		return sourceVersion;
	}
	public void setSourceVersion(String sourceVersion) {
		this.sourceVersion = sourceVersion;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public int getClickIndex() {
		return clickIndex;
	}
	public void setClickIndex(int clickIndex) {
		this.clickIndex = clickIndex;
	}
	/**
	 * Unlike the switchCursor2Bean methods of the other beans, this neither checks for a null
	 * cursor nor moves it, so the caller must pass a cursor already positioned on a row. Each call
	 * builds a new bean, so reading the same row twice gives two separate objects with equal
	 * values.
	 */
	public static DownloadBean toBean(Cursor cur){
		DownloadBean bean = new DownloadBean();
		bean.setProductId(cur.getString(cur.getColumnIndex("productId")));
		bean.setProductDesc(cur.getString(cur.getColumnIndex("productDesc")));
		bean.setSourceCode(cur.getString(cur.getColumnIndex("sourceCode")));
		bean.setSourceVersion(cur.getString(cur.getColumnIndex("sourceVersion")));
		bean.setCategoryId(cur.getString(cur.getColumnIndex("categoryId")));
		bean.setChargeType(cur.getInt(cur.getColumnIndex("chargeType")));
		bean.setClickIndex(cur.getInt(cur.getColumnIndex("clickIndex")));
		bean.setVisitTime(cur.getString(cur.getColumnIndex("visitTime")));
		return bean;
	}
	
	
	
	

}
