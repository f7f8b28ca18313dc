/*
 * Stand-in for the Wandoujia SDK's order: what the game sells and, after payment, the payment's
 * status (none: the stand-in takes no money), order number and message.
 */
package com.wandoujia.paydef;

public class WandouOrder {
	public String out_trade_no;
	public String order_no;
	public String message;

	private final String subject;
	private final String desc;
	private final long price;
	private long status;

	public WandouOrder(String subject, String desc, long price) {
		this.subject = subject;
		this.desc = desc;
		this.price = price;
	}

	/** True when the payment's status is this one. */
	public boolean status(long status) {
		return this.status == status;
	}

	public String toString() {
		return subject + " " + desc + " " + price + " out_trade_no=" + out_trade_no + " order_no=" + order_no
				+ " status=" + status + " message=" + message;
	}
}
