/*
 * Stand-in for the wap payment library's settings: its debug switch.
 */
package com.nearme.wappay.util;

public class Constants {

	public static boolean Debug = false;
}
