/*
 * Parcelable holder for a double opt-in flag and an array of OptinSmsInfo entries. writeToParcel
 * writes the flag as a "true"/"false" string and then the array. readFromParcel must read them
 * back in that same order. Both the Parcel constructor and CREATOR go through readFromParcel.
 */
package com.music.shared.model.service.optin;

import android.os.Parcel;
import android.os.Parcelable;

public class CarrierExtras implements Parcelable {
	private OptinSmsInfo[] SmsList;
	private boolean IsDoubleOptIn;

	public void setDoubleOptIn(boolean isDoubleOptIn) {
		IsDoubleOptIn = isDoubleOptIn;
	}

	public boolean isDoubleOptIn() {
		return IsDoubleOptIn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag travels as text and is read back with Boolean.parseBoolean, so any string other
		// than "true" (case ignored) restores as false.
		dest.writeString(String.valueOf(isDoubleOptIn()));
		dest.writeParcelableArray(getSmsList(), flags);
	}

	public CarrierExtras(Parcel _p) {
		readFromParcel(_p);
	}

	public CarrierExtras() {
	}

	public static final Creator<CarrierExtras> CREATOR = new Creator<CarrierExtras>() {
		@Override
		public CarrierExtras createFromParcel(Parcel _p) {
			return new CarrierExtras(_p);
		}

		@Override
		public CarrierExtras[] newArray(int _size) {
			return new CarrierExtras[_size];
		}
	};

	public OptinSmsInfo[] getSmsList() {
		return SmsList;
	}

	public void readFromParcel(Parcel _p) {
		setDoubleOptIn(Boolean.parseBoolean(_p.readString()));

		Parcelable[] infoItems = _p.readParcelableArray(OptinSmsInfo.class.getClassLoader());

		// A null array leaves SmsList unchanged, so an instance built from such a parcel keeps
		// SmsList as null.
		if (infoItems != null) {

			OptinSmsInfo[] infos = new OptinSmsInfo[infoItems.length];

			SmsList = infos;
			// The copy is needed because readParcelableArray returns Parcelable[]; an element of
			// any other class would make arraycopy throw ArrayStoreException.
			System.arraycopy(infoItems, 0, SmsList, 0, infos.length);
		}
	}
}
