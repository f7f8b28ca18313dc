/*
 * Stand-in for the wap payment library's recharge result: its result code, "1001" when the
 * recharge was paid.
 */
package com.nearme.wappay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one result code, parcelled as a single string that CREATOR reads back.
 */
public class NearMeRechargeResult implements Parcelable {

	private String resultCode;

	public NearMeRechargeResult(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public static final Parcelable.Creator<NearMeRechargeResult> CREATOR = new Parcelable.Creator<NearMeRechargeResult>() {
		public NearMeRechargeResult createFromParcel(Parcel source) {
			return new NearMeRechargeResult(source.readString());
		}

		public NearMeRechargeResult[] newArray(int size) {
			return new NearMeRechargeResult[size];
		}
	};

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resultCode);
	}

	public int describeContents() {
		return 0;
	}
}
