/*
 * Base for the Kebi payment activities: it reads the PayInfo from the launching Intent, can start
 * a recharge at once, and runs the payment through NormalKebiPayment. A successful recharge result
 * calls triggerOk with the stored PayInfo, and subclasses override that method. A successful
 * payment finishes and calls callbackOk; any failure reports an error code through mApiManager and
 * finishes.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.business.NormalKebiPayment;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.wappay.NearMeRechargeResult;

public class KebiNormalPayActivity extends BaseActivity {

	
	public static final String TAG_AUTO_CHARGE = "TAG_AUTO_CHARGE";
	public static final String TAG_PAY_INFO = "TAG_PAY_INFO";

	protected PayInfo mPayInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayInfo = (PayInfo) getIntent().getParcelableExtra(TAG_PAY_INFO);
		// With TAG_AUTO_CHARGE set, a recharge starts at once for amount/100, so 500 becomes 5.0.
		// This path needs the PayInfo extra to be present.
		if(getIntent().getBooleanExtra(TAG_AUTO_CHARGE, false)){
			callKebiCharge(mPayInfo.getAmount()/100.0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == 1) {
			sHasShowKebiCharge = false;
			try {
				NearMeRechargeResult nmrr = (NearMeRechargeResult)data.getParcelableExtra("RechargeResult");
				if(nmrr == null){
					triggerFailure();
				}else if(nmrr.getResultCode().equals("1001")){ // recharge succeeded
					triggerOk(mPayInfo);
				}else{
					triggerFailure();
				}
			} catch (Exception e) {
				triggerFailure();
			}
		}
	}
	
	protected void triggerFailure(){
		final int code = 4001;
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
		finish();
	}
	
	/**
	 * Subclasses reach this through super.triggerOk when they really pay. On both paths the
	 * callback finishes the activity before reporting, and a payment failure passes its own code
	 * on to mApiManager.
	 */
	protected void triggerOk(final PayInfo payInfo){
		final ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				finish();
				callbackOk();
			}
			
			@Override
			public void onFailure(String content, int code) {
				finish();
				mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
			}
		};
		final ApiBusiness apiBusiness = NormalKebiPayment.createNKP(apiCallback, mApiManager, payInfo, this);
		apiBusiness.executeSelf();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		final int code = 1008;
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
	}
}
