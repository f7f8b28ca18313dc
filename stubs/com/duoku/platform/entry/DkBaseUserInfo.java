/* Stand-in for the Duoku platform's base info of the signed-in account. */
package com.duoku.platform.entry;

public class DkBaseUserInfo {
}
