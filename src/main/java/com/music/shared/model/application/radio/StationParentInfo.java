/*
 * Wraps an array of stations with a Total count and a HasMore flag. They are parcelled as a
 * StationInfo array, an int and a boolean written as text, in that order. An instance can be built
 * only from a Parcel.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class StationParentInfo implements Parcelable {

	private StationInfo[] data;

	private int Total;
	private boolean HasMore;

	public StationParentInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	public StationInfo[] getData() {
		return data;
	}

	public int getTotal() { return Total; }

	public boolean getHasMore() { return HasMore; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelableArray(getData(), flags);
		dest.writeInt(getTotal());
		dest.writeString(String.valueOf(getHasMore()));
	}
	public static final Creator CREATOR = new Creator() {
		@Override
		public StationParentInfo createFromParcel(Parcel source) {
			return new StationParentInfo(source);
		}
		@Override
		public StationParentInfo[] newArray(int size) {
			return new StationParentInfo[size];
		}
	};

	public void setTotal(int total) {
		Total = total;
	}

	public void setHasMore(boolean hasMore) {
		HasMore = hasMore;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		// The array comes back as Parcelable[] and is copied into a StationInfo[]. An array
		// written as null leaves data null, and an element of another type would raise
		// ArrayStoreException.
		Parcelable[] t = source.readParcelableArray(StationInfo.class.getClassLoader());
		if (t != null) {
			this.data = new StationInfo[t.length];
			System.arraycopy(t, 0, this.data, 0, this.data.length);
		}

		setTotal(source.readInt());
		setHasMore(Boolean.parseBoolean(source.readString()));
	}
}
