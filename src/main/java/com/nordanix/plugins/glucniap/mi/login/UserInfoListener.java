/*
 * Callback for the session-check result, which is null on failure.
 */
package com.nordanix.plugins.glucniap.mi.login;

public abstract interface UserInfoListener
{
	abstract void onGotUserInfo(UserInfo userInfo);
}
