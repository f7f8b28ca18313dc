/*
 * On a worker thread, after the common callback, login and network checks, requests the user's
 * Kebi balance from AccountAgent and reports the server's reply ({"gameBalance":"..."}) with code
 * 1001, or the failure's code.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

public class GetBalanceBusiness extends PaymentBusiness {

	public GetBalanceBusiness(ApiCallback callback, ApiManager mApiManager, Activity activity) {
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
			String result = AccountAgent.getInstance().getUserBalance(getContext(), getAccessToken());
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
			onSuccess(b.getString("data"), 1001);
		} else {
			int code = b.getInt(HttpRequestBusiness.RESULT_ERROR_CODE);
			onFailure(Util.getStringByCode(code), code);
		}
	}
}
