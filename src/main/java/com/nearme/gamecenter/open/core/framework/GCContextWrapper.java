/*
 * Base of the SDK services: holds the GCContext they were created with.
 */
package com.nearme.gamecenter.open.core.framework;

import android.content.Context;

public class GCContextWrapper {

	private GCContext mGCContext;

	public GCContextWrapper(GCContext mGContext) {
		this.mGCContext = mGContext;
	}

	public GCContext getGCContext() {
		return mGCContext;
	}

	public Context getContext() {
		return mGCContext.getAndroidContext();
	}
}
