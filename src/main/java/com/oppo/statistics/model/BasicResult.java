/*
 * The parsed XML upload reply: the number of records the server took.
 */
package com.oppo.statistics.model;

public class BasicResult {
	private int size;

	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
}
