/* Stand-in for the 91 SDK's init listener; destroy detaches it, so a later result is dropped. */
package com.nd.commplatform;

public abstract class OnInitCompleteListener {
	boolean destroyed;

	protected abstract void onComplete(int code);

	public void destroy() {
		destroyed = true;
	}
}
