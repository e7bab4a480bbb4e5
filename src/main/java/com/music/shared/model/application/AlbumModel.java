/*
 * Pairs an album's store data, a MobileAlbum, with a count of its tracks held offline; the count
 * is 0 until set.
 */
package com.music.shared.model.application;

import com.music.shared.model.service.musicstore.MobileAlbum;

public class AlbumModel
{
	private long numberOfOfflineTracks;

	private MobileAlbum albumInfo;

	public void setNumberOfOfflineTracks(long numberOfOfflineTracks)
	{
		this.numberOfOfflineTracks = numberOfOfflineTracks;
	}

	public long getNumberOfOfflineTracks()
	{
		return numberOfOfflineTracks;
	}

	public MobileAlbum getAlbumInfo()
	{
		return albumInfo;
	}

	public void setAlbumInfo(MobileAlbum albumInfo)
	{
		this.albumInfo = albumInfo;
	}

}
