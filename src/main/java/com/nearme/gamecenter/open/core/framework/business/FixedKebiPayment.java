/*
 * Opens KebiFixedPayActivity for a fixed-price payment, with the FixedPayInfo and this call's id;
 * that screen reports the result by id. A player who is not logged in (1002) or has no network
 * (1003) fails at once.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.core.KebiFixedPayActivity;
import com.nearme.gamecenter.open.core.KebiNormalPayActivity;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.NetUtil;
import com.nearme.gamecenter.open.core.util.GetResource;

public class FixedKebiPayment extends ApiBusiness {

	private FixedPayInfo mPayInfo;

	public FixedKebiPayment(ApiCallback callback, ApiManager manager, FixedPayInfo payInfo, Activity activity) {
		super(callback, manager, activity);
		mPayInfo = payInfo;
	}

	@Override
	public void onExcute() {
		AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");
		if (!accountManager.isLogin()) {
			onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_errorstring_notlogin")), 1002);
		} else if (!NetUtil.isNetWorkOk(getContext())) {
			onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_networkerror")), 1003);
		} else {
			Intent it = new Intent(mActivity, KebiFixedPayActivity.class);
			it.putExtra(KebiNormalPayActivity.TAG_PAY_INFO, mPayInfo);
			it.putExtra(ApiManager.TAG_API_ID, hashCode());
			mActivity.startActivity(it);
		}
	}
}
