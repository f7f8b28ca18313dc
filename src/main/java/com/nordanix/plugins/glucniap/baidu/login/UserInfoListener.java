/*
 * Receives the session-check result; null means cancelled, timed out or unparsable.
 */
package com.nordanix.plugins.glucniap.baidu.login;

public interface UserInfoListener {

	public void onGotUserInfo(UserInfo userInfo);
}
