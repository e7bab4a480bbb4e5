/*
 * Parcelable entry for one opt-in SMS: a service number, a keyword and a silent flag.
 * writeToParcel and the protected Parcel constructor must keep the same order: number, keyword,
 * flag. There are no setters, so a public-constructor instance keeps null strings and false.
 */
package com.music.shared.model.service.optin;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class OptinSmsInfo implements Parcelable {

	private String ServiceNumber;
	private boolean IsSilent;
	private String Keyword;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ServiceNumber);
		dest.writeString(Keyword);
		// The flag is packed as one byte, 1 or 0, and reading treats any non-zero byte as true.
		dest.writeByte((byte) (IsSilent ? 1 : 0));
	}

	protected OptinSmsInfo(Parcel in) {
		ServiceNumber = in.readString();
		Keyword = in.readString();
		IsSilent = in.readByte() != 0;
	}

	public OptinSmsInfo() {
	}

	public static final Creator<OptinSmsInfo> CREATOR = new Creator<OptinSmsInfo>() {
		@Override
		public OptinSmsInfo createFromParcel(Parcel in) {
			return new OptinSmsInfo(in);
		}

		@Override
		public OptinSmsInfo[] newArray(int size) {
			return new OptinSmsInfo[size];
		}
	};

	public String getKeyword() {
		return Keyword;
	}

	public String getServiceNumber() {
		return ServiceNumber;
	}
}
