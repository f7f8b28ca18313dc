/* Stand-in for the Xiaomi SDK enum ScreenOrientation. */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal
}
