/* Stand-in for the Wandoujia SDK's sign-in listener. */
package com.wandoujia.paydef;

public interface LoginCallBack {
	void onSuccess(User user, int errcode);

	void onError(int errcode, String info);
}
