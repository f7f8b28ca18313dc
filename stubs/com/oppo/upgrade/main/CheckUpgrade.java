/*
 * Stand-in for the upgrade library's check: there is never a newer version here, so the check
 * finds no upgrade and never asks for a forced one.
 */
package com.oppo.upgrade.main;

import android.content.Context;
import android.util.Log;

import com.oppo.upgrade.model.ForceUpgradeCancelCallBack;

public class CheckUpgrade {

	private Context mContext;
	private String mProductCode;

	public CheckUpgrade(Context context) {
		mContext = context;
	}

	public void setProductCode(String productCode) {
		mProductCode = productCode;
	}

	public void checkUpgrade(int type, String version, String dirPath, ForceUpgradeCancelCallBack callBack) {
		Log.i("CheckUpgrade", "no upgrade for " + mContext.getPackageName() + " (product " + mProductCode + ")");
	}
}
