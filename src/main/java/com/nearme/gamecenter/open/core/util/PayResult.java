/*
 * A pay response's outcome: pay_result is "success" when paid.
 */
package com.nearme.gamecenter.open.core.util;

public class PayResult {

	public String pay_result;
}
