/*
 * Describes one genre by id, type, name, tag type, image and icon URLs and description, with flags
 * for new releases, top tracks, user collection and selection. It is Parcelable so it can cross
 * Android components. writeToParcel and readFromParcel share one field order, and CREATOR builds
 * instances through the Parcel constructor. TagType is not in the parcel, so a copy read from a
 * parcel has TagType 0 whatever the source held.
 */
package com.music.shared.model.application;

import android.os.Parcel;
import android.os.Parcelable;

public class GenreInfo implements Parcelable
{
	private int GenreId;
	
	private int Type;

	private String Name;

	/**
	 * Left out of writeToParcel and readFromParcel, so this value does not survive parcelling.
	 */
	private int TagType;

	private boolean inNewReleases;
	
	private boolean inTopTracks;
	
	private boolean InUserCollection;
	
	private String ImageUrl;
	
	private String IconUrl;
	
	private String Description;
	
	private boolean selected;

	public int getGenreId()
	{
		return GenreId;
	}

	public int getType()
	{
		return Type;
	} 

	public void setGenreId(int genreId)
	{
		GenreId = genreId;
	}

	public void setType(int type)
	{
		Type = type;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getName()
	{
		return Name;
	}

	public int getTagType()
	{
		return TagType;
	}

	public boolean getInNewReleases()
	{
		return inNewReleases;
	}

	public boolean getInTopTracks()
	{
		return inTopTracks;
	}

	public boolean getInUserCollection()
	{
		return InUserCollection;
	}

	public boolean getSelected()
	{
		return selected;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes id, type, name, image URL, icon URL and description, then four flags as "true" or
	 * "false" text: user collection, selected, new releases, top tracks. readFromParcel must read
	 * the same sequence. All four flags are strings, so swapping two of them on only one side
	 * would silently swap their values.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(getGenreId());
		dest.writeInt(getType());
		dest.writeString(getName());
		dest.writeString(getImageUrl());
		dest.writeString(getIconUrl());
		dest.writeString(getDescription());
		dest.writeString(String.valueOf(getInUserCollection()));
		dest.writeString(String.valueOf(getSelected()));
		dest.writeString(String.valueOf(getInNewReleases()));
		dest.writeString(String.valueOf(getInTopTracks()));

	}

	public GenreInfo()
	{
	}

	public GenreInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	public String getDescription()
	{
		return Description;
	}

	public void setTagType(int tagType)
	{
		TagType = tagType;
	}

	public void setImageUrl(String imageUrl)
	{
		ImageUrl = imageUrl;
	}

	public String getImageUrl()
	{
		return ImageUrl;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	public void setIconUrl(String iconUrl)
	{
		IconUrl = iconUrl;
	}

	public String getIconUrl()
	{
		return IconUrl;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setInNewReleases(boolean inNewReleases)
	{
		this.inNewReleases = inNewReleases;
	}

	public void setInTopTracks(boolean inTopTracks)
	{
		this.inTopTracks = inTopTracks;
	}

	public void setInUserCollection(boolean inUserCollection)
	{
		InUserCollection = inUserCollection;
	}

	public void readFromParcel(Parcel in)
	{
		setGenreId(in.readInt());
		setType(in.readInt());
		setName(in.readString());
		setImageUrl(in.readString());
		setIconUrl(in.readString());
		setDescription(in.readString());
		// Boolean.parseBoolean gives true only for "true" in any case, so null or any other text
		// reads as false.
		setInUserCollection(Boolean.parseBoolean(in.readString()));
		setSelected(Boolean.parseBoolean(in.readString()));
		setInNewReleases(Boolean.parseBoolean(in.readString()));
		setInTopTracks(Boolean.parseBoolean(in.readString()));
	}

	/**
	 * Builds each instance through the Parcel constructor, so readFromParcel does the decoding.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{

		public GenreInfo createFromParcel(Parcel in)
		{
			return new GenreInfo(in);
		}

		public GenreInfo[] newArray(int size)
		{
			return new GenreInfo[size];
		}
	};

}
