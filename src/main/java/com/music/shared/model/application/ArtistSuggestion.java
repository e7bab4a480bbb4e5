/*
 * A suggestion entry for an artist, holding its id, name and image URL on top of SuggestionDto.
 */
package com.music.shared.model.application;

public class ArtistSuggestion extends SuggestionDto
{
	private int artistId;

	private String artistName;

	private String imageUrl;

	public ArtistSuggestion()
	{
	}

	public int getArtistId()
	{
		return artistId;
	}

	public String getArtistName()
	{
		return artistName;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setArtistId(int artistId)
	{
		this.artistId = artistId;
	}

	public void setArtistName(String artistName)
	{
		this.artistName = artistName;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the fixed type code 4, while AlbumSuggestion returns 3.
	 */
	@Override
	public int getSuggestionType()
	{
		return 4;
	}

}
