/*
 * Wraps a MobileArtist together with a selected flag and makes the pair Parcelable. writeToParcel
 * stores the artist as a nested Parcelable and then the flag as text. readFromParcel, reached
 * through CREATOR and the protected constructor, reads them back in that order.
 */
package com.music.shared.model.application;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.model.service.musicstore.MobileArtist;

public class ArtistModel implements Parcelable
{
	private MobileArtist artistInfo;

	private boolean selected;

	public MobileArtist getArtistInfo()
	{
		return artistInfo;
	}

	public boolean getSelected()
	{
		return selected;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(artistInfo, flags);
		// Stores the flag as the string "true" or "false". Boolean.parseBoolean turns it back,
		// giving true only for "true" in any case and false for anything else, including null.
		dest.writeString(String.valueOf(getSelected()));
	}

	protected ArtistModel(Parcel in)
	{
		readFromParcel(in);
	}

	public ArtistModel()
	{

	}

	public void setArtistInfo(MobileArtist artistInfo)
	{
		this.artistInfo = artistInfo;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void readFromParcel(Parcel in)
	{
		// Passes MobileArtist's class loader so that the nested object can be unmarshalled.
		setArtistInfo((MobileArtist) in.readParcelable(MobileArtist.class
				.getClassLoader()));
		setSelected(Boolean.parseBoolean(in.readString()));
	}

	public static final Parcelable.Creator<ArtistModel> CREATOR = new Parcelable.Creator<ArtistModel>() {

		public ArtistModel createFromParcel(Parcel in)
		{
			return new ArtistModel(in);
		}

		public ArtistModel[] newArray(int size)
		{
			return new ArtistModel[size];
		}
	};
}
