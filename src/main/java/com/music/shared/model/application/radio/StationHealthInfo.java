/*
 * Holds two int figures for a station, checks and reliability, and parcels them as two ints with
 * checks first. readFromParcel must keep that order or the values swap.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class StationHealthInfo implements Parcelable {

	private int checks;
	private int reliability;

	public StationHealthInfo() {
		super();
	}

	public int getChecks() {
		return checks;
	}

	public int getReliability() {
		return reliability;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getChecks());
		dest.writeInt(getReliability());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public StationHealthInfo createFromParcel(Parcel source) {
			return new StationHealthInfo(source);
		}
		@Override
		public StationHealthInfo[] newArray(int size) {
			return new StationHealthInfo[size];
		}
	};

	/**
	 * Rebuilds an instance for CREATOR by reading both ints in write order; an object made with
	 * the no-argument constructor has both at zero instead.
	 */
	public StationHealthInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	public void setChecks(int checks) {
		this.checks = checks;
	}

	public void setReliability(int reliability) {
		this.reliability = reliability;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		setChecks(source.readInt());
		setReliability(source.readInt());
	}
}
