/*
 * Callback that receives the user info fetched by UCUserInfoTask, or null when the fetch fails.
 */
package com.nordanix.plugins.glucniap.uc.appserver;

public interface UCUserInfoListener {
    public void onGotUserInfo(UCUserInfo uinfo);
}
