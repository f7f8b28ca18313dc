/*
 * Base of the network calls about the player's money: HttpRequestBusiness plus a loading dialog
 * over the caller's activity while the server answers.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.view.LoadingDialog;

public abstract class PaymentBusiness extends HttpRequestBusiness {

	private LoadingDialog mLoadingDialog;

	public PaymentBusiness(ApiCallback callback, ApiManager mApiManager, Activity activity) {
		super(callback, mApiManager, activity);
	}

	protected void showLoading(Activity activity) {
		try {
			mLoadingDialog = new LoadingDialog(activity);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
		} catch (Exception e) {
		}
	}

	protected void dismissLoading() {
		if (mLoadingDialog != null) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
