/*
 * One Kebi payment: the game's order id, a pass-through attach text and the amount in hundredths,
 * with the product name, description and the game server's callback URL. It travels to the
 * payment screens as a Parcelable.
 */
package com.nearme.gamecenter.open.api;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfo implements Parcelable {

	private String order;
	private String attach;
	private int amount;
	private String productName;
	private String productDesc;
	private String callbackUrl;

	/**
	 * Product name, description and callback URL stay null until their setters are called; order
	 * and attach have no setters and are fixed here.
	 */
	public PayInfo(String order, String attach, int amount) {
		this.order = order;
		this.attach = attach;
		this.amount = amount;
	}

	/**
	 * Protected so subclasses read these fields before their own; the read order must match
	 * writeToParcel exactly, or every later field is read from the wrong place.
	 */
	protected PayInfo(Parcel in) {
		order = in.readString();
		attach = in.readString();
		amount = in.readInt();
		productName = in.readString();
		productDesc = in.readString();
		callbackUrl = in.readString();
	}

	/**
	 * Rebuilds a plain PayInfo; subclasses declare their own CREATOR so they come back as their
	 * own type.
	 */
	public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
		public PayInfo createFromParcel(Parcel source) {
			return new PayInfo(source);
		}

		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}
	};

	/**
	 * Subclasses call this first and append their own fields after it, mirroring the Parcel
	 * constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order);
		dest.writeString(attach);
		dest.writeInt(amount);
		dest.writeString(productName);
		dest.writeString(productDesc);
		dest.writeString(callbackUrl);
	}

	/**
	 * No file descriptors are written, so the flags are zero.
	 */
	public int describeContents() {
		return 0;
	}

	public String getOrder() {
		return order;
	}

	public String getAttach() {
		return attach;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
}
