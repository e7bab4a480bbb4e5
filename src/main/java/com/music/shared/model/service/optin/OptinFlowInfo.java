/*
 * Parcelable model of an opt-in flow: country and SIM operator strings, an int type, offer, footer
 * and unsubscribe texts, two flags, and optional nested GooglePlayExtras and CarrierExtras.
 * writeToParcel emits these fields in one fixed sequence, and readFromParcel reads them back in
 * that same sequence through the setters. Adding or reordering a field therefore means changing
 * both methods together. The Parcel constructor and CREATOR both delegate to readFromParcel.
 */
package com.music.shared.model.service.optin;

import android.os.Parcel;
import android.os.Parcelable;

public class OptinFlowInfo implements Parcelable {

	private String CountryCode;
	private String Offer;
	private String Footer;
	private String Footer2;
	private String UnsubscribeInfo;
	private String SimOperator;

	/**
	 * Plain int written with writeInt; this class maps it to no enum, so any int round-trips
	 * unchanged.
	 */
	private int Type;

	private boolean ShowLogin;
	private boolean IsRenewable;

	private GooglePlayExtras GooglePlay;
	private CarrierExtras Carrier;

	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public String getFooter() {
		return Footer;
	}

	public void setOffer(String offer) {
		Offer = offer;
	}

	public void setSimOperator(String simOperator) {
		SimOperator = simOperator;
	}

	public void setUnsubscribeInfo(String unsubscribeInfo) {
		UnsubscribeInfo = unsubscribeInfo;
	}

	public String getOffer() {

		return Offer;
	}

	public boolean isShowLogin() {

		return ShowLogin;
	}

	public String getSimOperator() {
		return SimOperator;
	}

	public int getType() {
		return Type;
	}
	
	public String getUnsubscribeInfo() {
		return UnsubscribeInfo;
	}

	public boolean isRenewable() {

		return IsRenewable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		{
			dest.writeString(getCountryCode());
			dest.writeString(getSimOperator());
			dest.writeInt(getType());
			dest.writeString(getOffer());
			dest.writeString(getFooter());
			dest.writeString(getFooter2());
			dest.writeString(getUnsubscribeInfo());

			// Both flags are sent as "true"/"false" strings and restored with
			// Boolean.parseBoolean, so a null or unexpected string reads back as false.
			dest.writeString(String.valueOf(isShowLogin()));
			dest.writeString(String.valueOf(isRenewable()));

			// writeParcelable records the class name before the data, or a null marker when the
			// extras are unset, so readFromParcel can restore either nested object as null.
			dest.writeParcelable(getGooglePlay(), flags);
			dest.writeParcelable(getCarrier(), flags);
		}
	}

	public OptinFlowInfo(Parcel _p) {
		readFromParcel(_p);
	}

	public OptinFlowInfo() {
	}

	public static final Creator<OptinFlowInfo> CREATOR = new Creator<OptinFlowInfo>() {
		@Override
		public OptinFlowInfo createFromParcel(Parcel _p) {
			return new OptinFlowInfo(_p);
		}

		@Override
		public OptinFlowInfo[] newArray(int _size) {
			return new OptinFlowInfo[_size];
		}
	};

	public void setType(int _type) {
		Type = _type;
	}

	public void setFooter(String footer) {
		Footer = footer;
	}

	public void setFooter2(String footer2) {
		Footer2 = footer2;
	}

	public String getFooter2() {
		return Footer2;
	}

	public GooglePlayExtras getGooglePlay() {
		return GooglePlay;
	}

	public void setRenewable(boolean isRenewable) {
		IsRenewable = isRenewable;
	}

	public void setShowLogin(boolean showLogin) {
		ShowLogin = showLogin;
	}

	public void setGooglePlay(GooglePlayExtras googlePlay) {
		GooglePlay = googlePlay;
	}

	public CarrierExtras getCarrier() {
		return Carrier;
	}

	public void setCarrier(CarrierExtras carrier) {
		Carrier = carrier;
	}

	public void readFromParcel(Parcel _p) {
		setCountryCode(_p.readString());
		setSimOperator(_p.readString());
		setType(_p.readInt());
		setOffer(_p.readString());
		setFooter(_p.readString());
		setFooter2(_p.readString());
		setUnsubscribeInfo(_p.readString());

		setShowLogin(Boolean.parseBoolean(_p.readString()));
		setRenewable(Boolean.parseBoolean(_p.readString()));

		// The cast is needed because readParcelable returns a plain Parcelable here; the class
		// loader lets the platform resolve the recorded class name.
		setGooglePlay((GooglePlayExtras) _p
				.readParcelable(GooglePlayExtras.class.getClassLoader()));

		setCarrier((CarrierExtras) _p.readParcelable(CarrierExtras.class
				.getClassLoader()));

	}
}
