/*
 * Opens KebiChargeActivity from the caller's Activity and passes this call's hashCode under
 * TAG_API_ID. Nothing is delivered until that screen reports back by id through ApiManager's
 * id-based triggers.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.KebiChargeActivity;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;

public class KebiChargeBusiness extends ApiBusiness {

	public KebiChargeBusiness(ApiCallback mCallbackHelper,
			ApiManager manager, Activity activity) {
		super(mCallbackHelper, manager, activity);
	}

	@Override
	public void onExcute() {
		Intent it = new Intent(mActivity,KebiChargeActivity.class);
		it.putExtra(ApiManager.TAG_API_ID, hashCode());
		mActivity.startActivity(it);
	}

}
