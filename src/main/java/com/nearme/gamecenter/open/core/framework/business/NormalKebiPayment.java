/*
 * Pays from the user's Kebi balance. After the common checks it shows a loading indicator. On the
 * worker thread it reads the balance and compares it with the PayInfo amount; it either marks the
 * balance as not enough or sends a payment request built by getAccountParams. onHandleResult hides
 * the indicator and turns the server's resultCode into success or failure. When the balance is
 * short, the default path opens KebiNormalPayActivity, while createNKP returns a variant that
 * fails with code 3001 instead.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.core.KebiNormalPayActivity;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalKebiPayment extends PaymentBusiness {

	private PayInfo mPayInfo;
	public NormalKebiPayment(ApiCallback callback, ApiManager mApiManager,PayInfo info,
			Activity activity) {
		super(callback, mApiManager, activity);
		mPayInfo = info;
	}

	@Override
	protected boolean onBeforeRun() {
		if(onCommonBefore()){
			//每次都显示支付提示
			showLoading(mActivity);
			return true;
		}else{
			return false;
		}

	}

	@Override
	protected Bundle onRun() {
		Bundle b;
		try {
			String kebiResult = AccountAgent.getInstance().getUserBalance(getContext(), getAccessToken());
			
			// If the JSON cannot be parsed or lacks gameBalance, kebi stays 0, so any positive
			// amount takes the not-enough branch.
			double kebi = 0;
			try {
				JSONObject obj = new JSONObject(kebiResult);
				String balance = obj.getString("gameBalance");
				kebi = Double.parseDouble(balance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result;
			// For example, gameBalance "5.5" with amount 10 gives 5.5 < 10, so the not-enough text
			// is stored as data and requestKeBiPayment is not called.
			if (kebi < mPayInfo.getAmount()) {
				// The localized not-enough message acts as a marker. onHandleResult recognizes it
				// by comparing against the same resource string, ignoring case.
				result = getContext().getString(GetResource.getStringResource("nmgc_user_balance_not_enough"));
			} else {
				result = AccountAgent.getInstance().requestKeBiPayment(getContext(), getAccessToken(), getAccountParams(mPayInfo,getContext()));
			}
			
			// Both the marker and the server reply go into an OK bundle; only a NearMeException
			// produces a failure bundle.
			b = getOKBundle();
			b.putString("data", result);
			return b;
		} catch (NearMeException e) {
			e.printStackTrace();
			b = getFailureBundle(Util.changeCauseToCode(e));
			return b;
		}
	}
	
	/**
	 * Builds the payment parameters from PayInfo and the app's package. price is the string form
	 * of the amount, count is fixed at 1, and the settings' app_key fills both source and appKey.
	 * If the package info cannot be read, appVersion is sent empty.
	 */
	public static AccountParams getAccountParams(PayInfo payInfo,Context context){
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		AccountParams ap = new AccountParams();
		
		ap.add("imei", Util.getPhoneImei(context)); // 手机的imei号
		ap.add("mobile", "");
		ap.add("partnerOrder", payInfo.getOrder()); // 第三方幂等订单号
		ap.add("price", payInfo.getAmount() + ""); // 价格
		ap.add("productName", payInfo.getProductName()); // 物品名称
		ap.add("productDesc", payInfo.getProductDesc()); // 物品描述
		ap.add("count", "1"); // 物品数量
		ap.add("source", GCInternal.getInstance().getGameCenterSettings().app_key); // 应用编号
		ap.add("appPackage", context.getPackageName()); // 应用包名
		ap.add("appVersion", pi != null ? (pi.versionCode + "") : ""); // 应用版本号
		ap.add("callBackUrl", payInfo.getCallbackUrl()); // 支付结果回调URL
		ap.add("paymentType", "1"); // 支付类型，普通支付
		ap.add("channelId", com.nearme.oauth.util.Util.getChannel(context)); // 渠道号
		ap.add("ver", "1.6.1"); // 版本号
		ap.add("attach", payInfo.getAttach()); //透传参数
		ap.add("appKey", GCInternal.getInstance().getGameCenterSettings().app_key); // 应用key
		ap.add("appSecrect", ""); // 应用密钥
		ap.add("model", Build.MODEL); // 手机型号
		return ap;
	}

	@Override
	protected void onHandleResult(Bundle b) {
		dismissLoading();
		if(isBundleOk(b)){
			String balanceResult = b.getString("data");
			
			String jsonStr = getContext().getString(GetResource.getStringResource("nmgc_user_balance_not_enough"));
			
			if (balanceResult.equalsIgnoreCase(jsonStr)) {
				onKebiNotEnough();
			} else {
				JSONObject obj;
				// code1 starts empty, so a reply that is not JSON or has no resultCode falls to
				// the 1004 failure branch.
				String code1 = "";
				try {
					obj = new JSONObject(balanceResult);
					code1 = obj.getString("resultCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a resultCode of 1001 counts as success. Any other value reports 1004, so
				// the server's own code is not passed on to the caller.
				if (code1.equalsIgnoreCase("1001")) {
					onSuccess(Util.getStringByCode(1001), 1001);
				} else {
					onFailure(Util.getStringByCode(1004), 1004);
				}

			}
		}else{
			int code = b.getInt(HttpRequestBusiness.RESULT_ERROR_CODE);
			onFailure(Util.getStringByCode(code), code);
		}
	}
	/**
	 * Hands the payment to KebiNormalPayActivity with the PayInfo, this call's id and
	 * TAG_AUTO_CHARGE set to true. This call stays pending until that screen reports back by id
	 * through ApiManager.
	 */
	protected void onKebiNotEnough(){
		Intent it = new Intent();
		it.setClass(getContext(), KebiNormalPayActivity.class);
		it.putExtra("TAG_PAY_INFO", mPayInfo);
		it.putExtra(ApiManager.TAG_API_ID, hashCode());
		it.putExtra("TAG_AUTO_CHARGE", true);
		mActivity.startActivity(it);
	}
	
	public static NormalKebiPayment createNKP(ApiCallback callback, ApiManager mApiManager,PayInfo info,
			Activity activity){
		
		// The anonymous subclass reports code 3001 at once instead of opening a screen, so the
		// caller always gets the result from this call alone.
		NormalKebiPayment paym = new NormalKebiPayment(callback, mApiManager,info,
				activity){
			@Override
			protected void onKebiNotEnough() {
				
				onFailure(Util.getStringByCode(3001), 3001);
			}
		};
		
		return paym;
	}

}
