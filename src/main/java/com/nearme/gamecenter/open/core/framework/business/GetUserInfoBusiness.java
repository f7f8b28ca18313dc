/*
 * On a worker thread, after the common callback, login and network checks, requests the logged-in
 * user's info (id, username, gameBalance, ...) from AccountAgent. The reply refreshes the stored
 * account and is reported as the content with code 1001; a failure reports its code.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

public class GetUserInfoBusiness extends HttpRequestBusiness {

	public GetUserInfoBusiness(ApiCallback callback, ApiManager mApiManager, Activity activity) {
		super(callback, mApiManager, activity);
	}

	@Override
	protected boolean onBeforeRun() {
		return onCommonBefore();
	}

	@Override
	protected Bundle onRun() {
		Bundle b;
		try {
			String result = AccountAgent.getInstance().getGCUserInfo(getContext(), getAccessToken());
			b = getOKBundle();
			b.putString("data", result);
		} catch (NearMeException e) {
			b = getFailureBundle(Util.changeCauseToCode(e));
		}
		return b;
	}

	@Override
	protected void onHandleResult(Bundle b) {
		if (isBundleOk(b)) {
			String data = b.getString("data");
			try {
				AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");
				accountManager.refreshCurrentAccount(
						new com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo(data));
			} catch (Exception e) {
			}
			onSuccess(data, 1001);
		} else {
			int code = b.getInt(HttpRequestBusiness.RESULT_ERROR_CODE);
			onFailure(Util.getStringByCode(code), code);
		}
	}
}
