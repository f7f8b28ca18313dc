/*
 * Starts a Kebi recharge with an amount of 0.0 as soon as the activity opens, then turns the
 * recharge result into the API callback. A result code matching the success check calls
 * callbackOk, anything else reports failure 4001, and the activity then finishes. Pressing back
 * reports failure 1008 instead.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.wappay.NearMeRechargeResult;

public class KebiChargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callKebiCharge(0.0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 is handled, and the shared sHasShowKebiCharge flag is
		// cleared before the result is read.
		if(resultCode == Activity.RESULT_OK && requestCode == 1) {
			sHasShowKebiCharge = false;
			try {
				// A null data Intent throws here, and the catch below reports it as failure 4001.
				NearMeRechargeResult nmrr = (NearMeRechargeResult)data.getParcelableExtra("RechargeResult");
				if(nmrr == null){
					triggerFailure();
				}else if(nmrr.getResultCode().equals("1001")){ // recharge succeeded
					triggerOK();
				}else{
					triggerFailure();
				}
			} catch (Exception e) {
				triggerFailure();
			}
			finish();
		}
	}
	
	
	protected void triggerFailure(){
		final int code = 4001;
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
	}
	
	protected void triggerOK(){
		callbackOk();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		final int code = 1008;
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
	}
}
