/* Stand-in for the 91 SDK's listener for the player leaving through its exit page. */
package com.nd.commplatform;

public interface OnExitCompleteListener {
	void onComplete();
}
