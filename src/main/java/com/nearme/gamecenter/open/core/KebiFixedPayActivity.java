/*
 * Shows a fixed-price Kebi payment dialog for a FixedPayInfo, which the parent reads from the
 * TAG_PAY_INFO extra. After the views are bound, user info is fetched through GameCenterSDK, and
 * the balance decides whether the OK button pays or starts a recharge. Paying goes through the
 * parent's triggerOk, which runs NormalKebiPayment. A recharge goes through callKebiCharge; the
 * parent's onActivityResult then calls the triggerOk overridden here, which only reloads user info
 * so the balance and button are refreshed. Recharge failures only show a toast and leave the
 * dialog open.
 */
package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.model.UserInfo;

import java.text.DecimalFormat;

public class KebiFixedPayActivity extends KebiNormalPayActivity {

	public static final String TAG_KEBI_IS_ENOUGH = "TAG_KEBI_IS_ENOUGH";
	
	
	private TextView mCloseButton,mAccountName,mAccountBalance,mProductName,mOKButton,mCountText,mInputText;	
	private FullLoader mFullLoader;
	/**
	 * Set only by checkEnough. It starts true, so a press before user info has loaded takes the
	 * pay branch of onComplete.
	 */
	private volatile boolean hasEnoughCash = true;
	private FixedPayInfo mFixedPayInfo = null;
	private UserInfo mUserInfo;
	private TextView mEnoughHint;
	private TextView mNotEnougnHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already read mPayInfo from the Intent, and may already have started
		// an auto recharge.
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_kebi_payment_type_two_dialog"));
		initViews();
		initData();
	}
	
	private void initData(){
		// Any PayInfo that is not a FixedPayInfo leaves mFixedPayInfo null, so the dialog shows a
		// toast, reports request error 1006 and finishes.
		if(mPayInfo != null && mPayInfo instanceof FixedPayInfo){
			mFixedPayInfo = (FixedPayInfo)mPayInfo;
		}
		if(mFixedPayInfo == null){
			Util.makeToast("传入参数非法！", KebiFixedPayActivity.this);
			mApiManager.triggerFailure(mApiId, Util.getStringByCode(1006), 1006);
			finish();
		}else{
			if(mFixedPayInfo.getProductName() != null){
				mProductName.setText(mFixedPayInfo.getProductName());
			}
			tryGetUserInfo();
		}
	}
	
	private void refreshAccountInfoView(){
		mAccountName.setText(mUserInfo.username);
		// gameBalance is kept in hundredths, so a balance of 250 is shown as 2.5.
		mAccountBalance.setText(new StringBuilder().append(mUserInfo.gameBalance /100.0).toString());
	}
	
	private void checkEnough(){
		// The amount and gameBalance are compared in the same raw units, so amount 300 against
		// balance 250 is not enough.
		final int inputCount = mFixedPayInfo.getAmount();
		if(mUserInfo != null && inputCount <= mUserInfo.gameBalance){
			hasEnoughCash = true;
		}else{
			hasEnoughCash = false;
		}
		mEnoughHint.setVisibility(hasEnoughCash ? View.VISIBLE : View.GONE);
		mNotEnougnHint.setVisibility(hasEnoughCash ? View.GONE : View.VISIBLE);
		mOKButton.setText(hasEnoughCash ? GetResource.getStringResource("nmgc_kebi_complete") : GetResource.getStringResource("nmgc_kebi_charge"));
	}
	
	private void tryGetUserInfo(){
		// The loader stays up until the callback arrives. A parse or API failure shows its error
		// hint, and clicking that hint calls this method again.
		mFullLoader.showLoading();
		GameCenterSDK.getInstance().doGetUserInfo(new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				mFullLoader.dismiss();
				try {
					mUserInfo = new UserInfo(content);
					refreshAccountInfoView();
					refreshHint();
					checkEnough();
				} catch (Exception e) {
					mFullLoader.showErrorHint();
				}
				
			}
			
			@Override
			public void onFailure(String content, int code) {
				mFullLoader.showErrorHint();
			}
		}, this);
	}
	
	
	private void initViews(){
		mFullLoader = new FullLoader((ViewGroup)this.findViewById(GetResource.getIdResource("inc_loading_full_root")));
		mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryGetUserInfo();
			}
		});
		mCloseButton = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_title_close_button"));
		mAccountName = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_account_name"));
		mAccountBalance = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_balance"));
		
		mProductName = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_product_name"));
		mEnoughHint = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_input_hint_ok"));
		mNotEnougnHint = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_input_hint_failure"));
		
		mOKButton = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_ok_button"));
		mCountText = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_count"));
		mInputText = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_input"));
		
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onComplete();
			}
		});
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports the same failure code 1008 as back, then finishes.
				final int code = 1008;
				mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
				finish();
			}
		});
	}
	
	private void refreshHint(){
		final int icount = mFixedPayInfo.getAmount();
		// Amount 150 gives 1.5 and is shown as "1.5". Both patterns drop trailing zeros, so 200 is
		// shown as "2".
		final double dcount = (icount / 100.0);
		String dstring = null;
		if(!isInt(dcount)){
			dstring = new DecimalFormat("####.##").format(dcount);
		}else{
			dstring = new DecimalFormat("####").format(dcount);
		}
		mCountText.setText(dstring);
		mInputText.setText(new StringBuilder().append(mFixedPayInfo.getGoodsCount()).toString());
	}
	
	/**
	 * Returns true only when the decimal text of d parses as an int.
	 */
	private boolean isInt(double d){
		boolean isInteger = false;
		try {
			Integer.parseInt(String.valueOf(d));
			isInteger = true;
		} catch (Exception e) {
		}
		return isInteger;
	}
	
	
	private void onComplete(){
		if(hasEnoughCash){
			final int count = mFixedPayInfo.getAmount();
			// A zero amount is refused with a toast instead of being paid.
			if(count == 0){
				Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_small")), this);
			}else{
				mFixedPayInfo.setAmount(count);
				super.triggerOk(mFixedPayInfo);
			}
		}else{
			// The recharge is requested for the full amount, not the difference from the balance;
			// 300 becomes 3.0.
			callKebiCharge(mFixedPayInfo.getAmount()/100.0);
		}
	}
	
	@Override
	protected void triggerFailure() {
		Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_failure")), this);
	}

	
	@Override
	protected void triggerOk(PayInfo payInfo) {
		tryGetUserInfo();
	}
	
	@Override
	public void onBackPressed() {
		// Reports failure 1008 after the default back handling.
		super.onBackPressed();
		final int code = 1008;
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
	}
}
