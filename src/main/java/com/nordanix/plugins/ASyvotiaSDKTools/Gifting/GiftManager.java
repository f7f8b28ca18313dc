/*
 * Keeps one process-wide list of gift listeners with no duplicates and passes each gifting outcome
 * to all of them. The result codes it carries are zero for success and negative values for
 * failures. Registration and dispatch lock the same list, so a listener added from another thread
 * waits until the current delivery finishes.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Gifting;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;

import java.util.ArrayList;

public final class GiftManager {

    public static final int GIFT_RESULT_SUCCESS = 0;
    public static final int GIFT_RESULT_CODE_ALREADY_USED = -1;
    public static final int GIFT_RESULT_INVALID_CODE = -2;
    public static final int GIFT_RESULT_SERVER_ERROR = -3;

    private final static ArrayList<IGiftListener> giftListeners = new ArrayList<IGiftListener>();

    /**
     * Duplicates are found with contains, so registering the same listener twice does nothing, and
     * a null listener throws.
     */
    public static void RegisterGiftListener(IGiftListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        synchronized (giftListeners) {
            if (!giftListeners.contains(listener)) {
                giftListeners.add(listener);
            }
        }
    }

    // This method is invoked from multiple threads, sync is needed.
    public static synchronized void OnGiftRequestResult(int result, String[] gifts) {
        synchronized (giftListeners) {
            if (giftListeners.size() == 0) {
                Debug.LogWarning("GiftManager.OnGiftRequestResult: No listener registered. This should never get hit.");
            }
            // Listeners run one after another on the caller's thread while both locks are held, so
            // a slow listener delays every later one.
            for (IGiftListener giftListener : giftListeners) {
                giftListener.OnGiftRequestResult(result, gifts);
            }
        }
    }
}
