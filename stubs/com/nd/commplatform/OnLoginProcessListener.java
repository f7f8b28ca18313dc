/* Stand-in for the 91 SDK's sign-in listener. */
package com.nd.commplatform;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code);
}
