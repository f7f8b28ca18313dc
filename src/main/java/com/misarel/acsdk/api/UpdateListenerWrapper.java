/*
 * Adapts an AcUpdateListener to the UpdateCallback that StreamSaver expects, passing the
 * completion code and message through unchanged.
 */
package com.misarel.acsdk.api;

import com.misarel.core.update.UpdateCallback;

final class UpdateListenerWrapper implements UpdateCallback {
    private final AcUpdateListener listener;

    UpdateListenerWrapper(AcUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onUpdateComplete(int code, String message) {
        listener.updateComplete(code, message);
    }
}
