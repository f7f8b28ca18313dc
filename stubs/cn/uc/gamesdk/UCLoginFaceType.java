/* Stand-in for the UC SDK enum UCLoginFaceType. */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
