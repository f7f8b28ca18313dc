/*
 * Base of the SDK's screens. It holds the SDK services, the id of the API call the screen reports
 * to (extra api_id), a loading dialog, the IMEI check, the Kebi recharge screen (request 1) and
 * the visitor's complete-info and bind prompts.
 */
package com.nearme.gamecenter.open.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.LoadingDialog;
import com.nearme.wappay.RechargeActivity;

public class BaseActivity extends Activity {

	/**
	 * True while the recharge screen is open, so a second one is not started.
	 */
	protected static boolean sHasShowKebiCharge = false;

	protected GCInternal mGCInternal;
	protected ApiManager mApiManager;
	protected AccountManager mAccountManager;
	protected Context mContext;
	protected int mApiId;

	private LoadingDialog mLoadingDialog;

	/**
	 * The two buttons of a prompt: left goes to the web page, right goes on.
	 */
	public interface LeftRightListener {
		void onLeftClick();

		void onRightClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mGCInternal = GCInternal.getInstance();
		mApiManager = (ApiManager) mGCInternal.getService("api_service");
		mAccountManager = (AccountManager) mGCInternal.getService("account_service");
		mApiId = getIntent().getIntExtra(ApiManager.TAG_API_ID, 0);
	}

	protected void callbackOk() {
		mApiManager.triggerSuccess(mApiId, Util.getStringByCode(1001), 1001);
	}

	protected void showLoading(String text) {
		dismissLoading();
		mLoadingDialog = new LoadingDialog(this, text);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	protected void dismissLoading() {
		if (mLoadingDialog != null) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
			}
			mLoadingDialog = null;
		}
	}

	/**
	 * False when the device gives no IMEI ("0") or one of zeros only.
	 */
	protected boolean checkImei() {
		String imei = Util.getPhoneImei(this);
		return !imei.matches("0+");
	}

	/**
	 * Opens the Kebi recharge screen for the logged-in account, suggesting the given yuan (0 for
	 * none); its result comes to onActivityResult with request code 1.
	 */
	protected void callKebiCharge(double yuan) {
		if (sHasShowKebiCharge) {
			return;
		}
		Intent it = new Intent(this, RechargeActivity.class);
		it.putExtra(RechargeActivity.EXTRA_AMOUNT, yuan);
		it.putExtra(RechargeActivity.EXTRA_TOKEN, mAccountManager.getRequestTokenString());
		startActivityForResult(it, 1);
		sHasShowKebiCharge = true;
	}

	protected void showForceCompleteDialog(LeftRightListener listener) {
		showTwoChoice("nmgc_force_complete_text", "nmgc_force_complete_go", listener);
	}

	protected void showForceBindDialog(LeftRightListener listener) {
		showTwoChoice("nmgc_force_bind_text", "nmgc_force_bind_go", listener);
	}

	private void showTwoChoice(String text, String left, final LeftRightListener listener) {
		new AlertDialog.Builder(this).setMessage(GetResource.getStringResource(text)).setCancelable(false)
				.setNegativeButton(GetResource.getStringResource(left), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onLeftClick();
					}
				}).setPositiveButton(GetResource.getStringResource("nmgc_force_later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRightClick();
					}
				}).show();
	}
}
