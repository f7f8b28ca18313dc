/*
 * A payment where the player types how many goods to buy: rate goods cost one yuan, and the
 * screen starts at the default count. The amount is set from the typed count.
 */
package com.nearme.gamecenter.open.api;

import android.os.Parcel;
import android.os.Parcelable;

public class RatePayInfo extends PayInfo {

	private int rate;
	private int defaultShowCount;

	public RatePayInfo(String order, String attach, int rate, int defaultShowCount) {
		super(order, attach, 0);
		this.rate = rate;
		this.defaultShowCount = defaultShowCount;
	}

	private RatePayInfo(Parcel in) {
		super(in);
		rate = in.readInt();
		defaultShowCount = in.readInt();
	}

	public static final Parcelable.Creator<RatePayInfo> CREATOR = new Parcelable.Creator<RatePayInfo>() {
		public RatePayInfo createFromParcel(Parcel source) {
			return new RatePayInfo(source);
		}

		public RatePayInfo[] newArray(int size) {
			return new RatePayInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(rate);
		dest.writeInt(defaultShowCount);
	}

	public int getRate() {
		return rate;
	}

	public int getDefaultShowCount() {
		return defaultShowCount;
	}
}
