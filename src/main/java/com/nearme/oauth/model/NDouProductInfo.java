/*
 * A product bought with N-dou: the game's order id, the product name and its price in N-dou.
 */
package com.nearme.oauth.model;

public class NDouProductInfo {

	private String order;
	private String productName;
	private int price;

	public NDouProductInfo(String order, String productName, int price) {
		this.order = order;
		this.productName = productName;
		this.price = price;
	}

	public String getOrder() {
		return order;
	}

	public String getProductName() {
		return productName;
	}

	public int getPrice() {
		return price;
	}
}
