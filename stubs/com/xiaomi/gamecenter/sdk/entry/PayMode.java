/* Stand-in for the Xiaomi SDK enum PayMode. */
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom
}
