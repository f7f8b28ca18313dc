/* Stand-in for the Wandoujia SDK's account service. */
package com.wandoujia.paydef;

import android.app.Activity;

public interface WandouAccount {
	void doLogin(Activity activity, LoginCallBack callback);

	void doLogout(Activity activity, LoginCallBack callback);
}
