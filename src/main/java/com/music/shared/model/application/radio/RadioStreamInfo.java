/*
 * Describes one stream of a station (URL, inner URL, format, type, bandwidth, status and a
 * playlist flag) and moves it through a Parcel. Every value goes into a string slot, the flag
 * included, in an order that both parcel methods must share.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioStreamInfo implements Parcelable {

	private String type;
	private String status;

	private String url;
	private boolean hasPlaylist;
	private String bandwidth;
	private String format;
	private String innerUrl;

	public RadioStreamInfo() {
		super();
	}

	public void setHasPlaylist(boolean hasPlaylist) {
		this.hasPlaylist = hasPlaylist;
	}

	public String getFormat() {
		return format;
	}

	public boolean getHasPlaylist() {
		return hasPlaylist;
	}

	public String getInnerUrl() {
		return innerUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( getUrl());
		// The flag is written as the text true or false, in a string slot like its neighbours.
		dest.writeString( String.valueOf(getHasPlaylist()));
		dest.writeString( getFormat());
		dest.writeString( getType());
		dest.writeString( getBandwidth());
		dest.writeString( getInnerUrl());
		dest.writeString( getStatus());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public RadioStreamInfo createFromParcel(Parcel source) {
			return new RadioStreamInfo(source);
		}
		@Override
		public RadioStreamInfo[] newArray(int size) {
			return new RadioStreamInfo[size];
		}
	};

	public RadioStreamInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	public void setInnerUrl(String innerUrl) {
		this.innerUrl = innerUrl;
	}

	public void setStatus(String status) { this.status = status; }

	public String getStatus() { return this.status; }

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		setUrl(source.readString());
		// Boolean.parseBoolean yields true only for the text true in any letter case, so a null
		// slot reads back as false.
		setHasPlaylist(Boolean.parseBoolean(source.readString()));
		setFormat(source.readString());
		setType(source.readString());
		setBandwidth(source.readString());
		setInnerUrl(source.readString());
		setStatus(source.readString());
	}
}
