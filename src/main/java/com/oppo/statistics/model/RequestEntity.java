/*
 * One upload request body as built by RequestProvider, with the number of records it holds.
 */
package com.oppo.statistics.model;

public class RequestEntity {
	private String body;
	private int items;

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public int getItems() {
		return items;
	}
	public void setItems(int items) {
		this.items = items;
	}
}
