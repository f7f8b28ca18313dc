/*
 * Callback that LoginManager passes to UserInfoTask to receive the user-info result, which may be
 * null.
 */
package com.nordanix.plugins.glucniap.dcn.login;

public interface UserInfoListener {
	void onGotUserInfo(UserInfo userInfo);
}
