/*
 * Pays a product with the user's N-dou. After the common checks a loading dialog is shown, and on
 * a worker thread the payment is sent with AccountAgent. A reply with resultCode "1001" succeeds;
 * the server's other resultCodes 5001 (not enough N-dou) and 5002 (repeated order) are passed on,
 * anything else fails with 1004.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONObject;

public class NDOUPaymentBusiness extends PaymentBusiness {

	private NDouProductInfo mProductInfo;

	public NDOUPaymentBusiness(ApiCallback callback, ApiManager mApiManager, Activity activity) {
		super(callback, mApiManager, activity);
	}

	public NDOUPaymentBusiness setProductInfo(NDouProductInfo productInfo) {
		mProductInfo = productInfo;
		return this;
	}

	@Override
	protected boolean onBeforeRun() {
		if (onCommonBefore()) {
			showLoading(mActivity);
			return true;
		}
		return false;
	}

	@Override
	protected Bundle onRun() {
		Bundle b;
		try {
			String result = AccountAgent.getInstance().requestNDouPayment(getContext(), getAccessToken(), mProductInfo);
			String code = "";
			try {
				code = new JSONObject(result).getString("resultCode");
			} catch (Exception e) {
			}
			if (code.equals("1001")) {
				b = getOKBundle();
			} else if (code.equals("5001") || code.equals("5002")) {
				b = getFailureBundle(Integer.parseInt(code));
			} else {
				b = getFailureBundle(1004);
			}
		} catch (NearMeException e) {
			b = getFailureBundle(Util.changeCauseToCode(e));
		}
		return b;
	}

	@Override
	protected void onHandleResult(Bundle b) {
		dismissLoading();
		if (isBundleOk(b)) {
			onSuccess(Util.getStringByCode(1001), 1001);
		} else {
			int code = b.getInt(HttpRequestBusiness.RESULT_ERROR_CODE);
			onFailure(Util.getStringByCode(code), code);
		}
	}
}
