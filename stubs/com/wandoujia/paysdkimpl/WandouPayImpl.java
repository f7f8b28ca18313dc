/*
 * Stand-in for the Wandoujia SDK's payment service: it never takes money, so every payment ends
 * in onError, unpaid (or not signed in). The result is delivered later on the main thread.
 */
package com.wandoujia.paysdkimpl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wandoujia.login.AccountHelper;
import com.wandoujia.paydef.PayCallBack;
import com.wandoujia.paydef.User;
import com.wandoujia.paydef.WandouOrder;
import com.wandoujia.paydef.WandouPay;

public class WandouPayImpl implements WandouPay {
	private final Handler main = new Handler(Looper.getMainLooper());

	public void pay(Activity activity, final WandouOrder order, final PayCallBack callback) {
		final User user = AccountHelper.signedIn();
		order.message = user == null ? "NOT_LOGIN" : "PAY_FAILED";
		main.post(new Runnable() {
			public void run() {
				callback.onError(user, order);
			}
		});
	}
}
