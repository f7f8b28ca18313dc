/* Stand-in for the UC SDK enum UCLogLevel. */
package cn.uc.gamesdk;

public enum UCLogLevel {
	ERROR
}
