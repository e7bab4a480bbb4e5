/*
 * Holds a location as country ISO code, country name and city, parcels all three strings, and
 * builds a display label from the country name and city.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.auxilliary.Utils;

public class RadioLocationInfo implements Parcelable {

	private String country_iso;
	private String country_name;
	private String city;

	public RadioLocationInfo() {
		super();
	}

	public String getCity() {
		return city;
	}

	public String getCountryIso() {
		return country_iso;
	}

	public String getCountryName() {
		return country_name;
	}

	@Override
	public String toString() {
		String result = "";

		try {
			if(!Utils.isNullOrEmpty(this.country_name))
				result = this.country_name;

			if(!Utils.isNullOrEmpty(this.city)) {
				if (result.length() > 0)
					result += ", ";

				result += this.city;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( getCountryIso());
		dest.writeString( getCountryName());
		dest.writeString( getCity());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public RadioLocationInfo createFromParcel(Parcel source) {
			return new RadioLocationInfo(source);
		}
		@Override
		public RadioLocationInfo[] newArray(int size) {
			return new RadioLocationInfo[size];
		}
	};

	public RadioLocationInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryIso(String country_iso) {
		this.country_iso = country_iso;
	}

	public void setCountryName(String country_name) {
		this.country_name = country_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		setCountryIso(source.readString());
		setCountryName(source.readString());
		setCity(source.readString());
	}
}
