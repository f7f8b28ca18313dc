/*
 * Update completion callback of the SDK's public side; it is handed to StreamSaver as an
 * UpdateListener, whose results it passes on unchanged.
 */
package com.misarel.core.update;

import com.misarel.update.UpdateListener;

public interface UpdateCallback extends UpdateListener {
    void onUpdateComplete(int code, String message);

    @Override
    default void onResult(int code, String msg) {
        onUpdateComplete(code, msg);
    }
}
