/* Stand-in for the UC SDK enum UCOrientation. */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
