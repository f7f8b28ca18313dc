/*
 * A payment of a fixed amount for a number of goods, paid on the fixed-price payment screen.
 */
package com.nearme.gamecenter.open.api;

import android.os.Parcel;
import android.os.Parcelable;

public class FixedPayInfo extends PayInfo {

	/**
	 * Not set by the public constructor, so it is 0 until setGoodsCount is called.
	 */
	private int goodsCount;

	public FixedPayInfo(String order, String attach, int amount) {
		super(order, attach, amount);
	}

	/**
	 * The base fields come first, then goodsCount, matching the order writeToParcel writes them.
	 */
	private FixedPayInfo(Parcel in) {
		super(in);
		goodsCount = in.readInt();
	}

	/**
	 * Its own CREATOR is what makes an unparcelled payment come back as a FixedPayInfo with its
	 * count.
	 */
	public static final Parcelable.Creator<FixedPayInfo> CREATOR = new Parcelable.Creator<FixedPayInfo>() {
		public FixedPayInfo createFromParcel(Parcel source) {
			return new FixedPayInfo(source);
		}

		public FixedPayInfo[] newArray(int size) {
			return new FixedPayInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(goodsCount);
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
}
