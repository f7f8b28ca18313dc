/*
 * On a worker thread, after the common callback, login and network checks, requests the user's
 * NDou value from AccountAgent. It reports the raw result string with code 1001, or turns a
 * failure's error code into a message.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

public class GetNDouBusiness extends PaymentBusiness {

	public GetNDouBusiness(ApiCallback callback, ApiManager mApiManager,
			Activity activity) {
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
			String result = AccountAgent.getInstance().getUserNDou(getContext(), getAccessToken());
			b = getOKBundle();
			b.putString("data", result);
		} catch (NearMeException e) {
			e.printStackTrace();
			// Util.changeCauseToCode turns the NearMeException into an error code. The code is
			// stored in the failure bundle and read back in onHandleResult.
			b = getFailureBundle(Util.changeCauseToCode(e));
		}
		return b;
	}

	@Override
	protected void onHandleResult(Bundle b) {
		if(isBundleOk(b)){
			// The server text is passed through without parsing.
			onSuccess(b.getString("data"), 1001);
		}else{
			int code = b.getInt(HttpRequestBusiness.RESULT_ERROR_CODE);
			onFailure(Util.getStringByCode(code), code);
		}
	}

}
