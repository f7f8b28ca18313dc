/*
 * Callback that receives each gift result code and its gift strings, which are null on failure.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Gifting;

public interface IGiftListener {

    public void OnGiftRequestResult(int result, String[] gifts);

}
