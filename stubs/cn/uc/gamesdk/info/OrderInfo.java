/* Stand-in for the UC SDK's paid order (the stand-in never makes one: it takes no money). */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private String orderId;
	private float orderAmount;
	private int payWay;
	private String payWayName;

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}
}
