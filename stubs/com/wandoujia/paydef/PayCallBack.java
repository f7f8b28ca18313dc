/* Stand-in for the Wandoujia SDK's payment listener. */
package com.wandoujia.paydef;

public interface PayCallBack {
	void onSuccess(User user, WandouOrder order);

	void onError(User user, WandouOrder order);
}
