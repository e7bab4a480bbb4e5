/*
 * A Serializable item for genre and mood lists, whose Type field is meant to hold GENRE_TYPE,
 * MOOD_TYPE or SPECIAL_MOOD_TYPE (0, 1, 2). toGenreInfo copies the id, name, image URL, icon URL
 * and description into a new GenreInfo. Type, NameDefault and PlaylistCount are not carried over,
 * so the GenreInfo's type stays 0.
 */
package com.music.shared.model.application;

import java.io.Serializable;

public class GenresAndMoodsModel implements Serializable
{
	public static final int GENRE_TYPE = 0;
	public static final int MOOD_TYPE = 1;
	public static final int SPECIAL_MOOD_TYPE = 2;
	
	private String Description;
	private String IconUrl;
	private int Id;
	private String ImageUrl;
	private String Name;
	private String NameDefault;
	private int PlaylistCount;
	private int Type;

	public String getDescription() {
		return Description;		
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public int getId() {
		return Id;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}

	public String getName() {
		return Name;
	}

	public int getType() {
		return Type;
	}


	public GenresAndMoodsModel()
	{
	}

	public GenreInfo toGenreInfo() {
		GenreInfo info = new GenreInfo();
		info.setGenreId(getId());
		info.setName(getName());
		info.setImageUrl(getImageUrl());
		info.setIconUrl(getIconUrl());
		info.setDescription(getDescription());

		return info;
	}
}
