/* Stand-in for the 91 SDK's listener for the end of its pause page. */
package com.nd.commplatform;

public interface OnPauseCompleteListener {
	void onComplete();
}
