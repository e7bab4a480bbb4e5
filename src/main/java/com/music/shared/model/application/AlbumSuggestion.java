/*
 * A suggestion entry for an album, built on SuggestionDto, carrying album and artist ids, names
 * and an image URL.
 */
package com.music.shared.model.application;

public class AlbumSuggestion extends SuggestionDto
{
	private int albumId;

	private String albumName;

	/**
	 * Has a setter but no getter in this class.
	 */
	private int artistId;

	private String artistName;

	private String imageUrl;

	public AlbumSuggestion()
	{
	}

	public int getAlbumId()
	{
		return albumId;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public String getArtistName()
	{
		return artistName;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setAlbumId(int albumId)
	{
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}

	public void setArtistName(String artistName)
	{
		this.artistName = artistName;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public void setArtistId(int artistId)
	{
		this.artistId = artistId;
	}

	/**
	 * Returns the fixed type code 3, while ArtistSuggestion in the same package returns 4, so the
	 * value tells the two suggestion kinds apart.
	 */
	@Override
	public int getSuggestionType()
	{
		return 3;
	}

}
