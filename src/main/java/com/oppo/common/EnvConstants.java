/*
 * Build-time settings shared by the bundled SDKs: ENV picks the set of statistics upload hosts
 * (URLProvider), and CHANNEL is the channel number used when no channel asset is packaged.
 */
package com.oppo.common;

public class EnvConstants {
	/**
	 * 0 selects the named release hosts, which is also what any value outside 0 to 3 falls back
	 * to; 1 to 3 select the test hosts.
	 */
	public static int ENV = 0;

	/**
	 * Channel reported when the "channel" asset is missing or empty.
	 */
	public static int CHANNEL = 0;
}
