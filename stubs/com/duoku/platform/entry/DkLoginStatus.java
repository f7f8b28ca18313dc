/* Stand-in for the Duoku platform's login status of an account. */
package com.duoku.platform.entry;

public class DkLoginStatus {
}
