/* Stand-in for the 91 SDK's payment listener. */
package com.nd.commplatform;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
