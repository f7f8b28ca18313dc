/* Stand-in for the Xiaomi SDK enum MiAppType. */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType {
	online
}
