/*
 * Starts a login. If an account is already logged in, it hands off to a ReLoginBusiness
 * account-choice flow and relays that result. Otherwise it checks the network and opens
 * LogoActivity with this call's id and any deliver data. The result reaches the caller through
 * ApiManager, which also shows the welcome display because this is a LoginBusiness.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.NetUtil;
import com.nearme.gamecenter.open.core.util.GetResource;

public class LoginBusiness extends ApiBusiness {

	public LoginBusiness(ApiCallback mCallbackHelper, ApiManager manager, Activity activity) {
		super(mCallbackHelper, manager, activity);
	}

	@Override
	public void onExcute() {
		AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");

		if(accountManager.isLogin()){
			callRelogin();
		}else{
			if(!NetUtil.isNetWorkOk(getContext())){
				// The network failure is reported at once with code 1003, which also unregisters
				// this call.
				onFailure(getContext().getString(GetResource.getStringResource("nmgc_global_networkerror")), 1003);
			}else{
				Intent it = new Intent(getContext(),LogoActivity.class);
				it.putExtra(ApiManager.TAG_API_ID, hashCode());
				//add deliver data
				if(mDeliverData!=null){
					// Each deliver-data entry becomes a string extra. A key equal to TAG_API_ID
					// would overwrite the id put just before.
					for(String key:mDeliverData.keySet()){
						it.putExtra(key, mDeliverData.get(key));
					}
				}
				mActivity.startActivity(it);
			}
		}
	}
	
	private void callRelogin(){
		// Relays the nested call's outcome into this instance, so ApiManager completes both
		// entries. The ReLoginBusiness is registered separately under its own hashCode, and this
		// LoginBusiness stays pending until the relay fires.
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				LoginBusiness.this.onSuccess(content, code);
			}
			@Override
			public void onFailure(String content, int code) {
				LoginBusiness.this.onFailure(content, code);
			}
		};
		ReLoginBusiness apiBusiness = new ReLoginBusiness(apiCallback, mApiManager, mActivity);
		apiBusiness.setActivity(mActivity);
		apiBusiness.setTitleRes(GetResource.getStringResource("choice_account"));
		apiBusiness.executeSelf();
	}

}
