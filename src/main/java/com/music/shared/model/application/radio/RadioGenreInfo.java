/*
 * Carries one radio genre (id, name, category and an int image resource id) and can be passed
 * between Android components as a Parcelable. writeToParcel and readFromParcel must handle the
 * four values in the same order. The parcel constructor that CREATOR uses runs readFromParcel on a
 * fresh object.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioGenreInfo implements Parcelable {

	private int imageResourceId ;
	private String id;
	private String name;
	private String category;

	public RadioGenreInfo() {
		super();
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public String getId() { return id; }

	public void setName(String name) {
		this.name = name;
	}
	public String getName() { return name; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( getId());
		dest.writeString( getName());
		dest.writeInt(getImageResourceId());
		dest.writeString(getCategory());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public RadioGenreInfo createFromParcel(Parcel source) {
			return new RadioGenreInfo(source);
		}
		@Override
		public RadioGenreInfo[] newArray(int size) {
			return new RadioGenreInfo[size];
		}
	};

	public RadioGenreInfo(Parcel source) {
		super();
		readFromParcel(source);
	}
	public String getCategory() {
		return category;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getImageResourceId() { return imageResourceId; }

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		setId(source.readString());
		setName(source.readString());
		setImageResourceId(source.readInt());
		setCategory(source.readString());
	}
}
