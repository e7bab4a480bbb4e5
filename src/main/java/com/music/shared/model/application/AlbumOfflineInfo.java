/*
 * Holds two offline-track counts for an album: how many tracks were requested for offline use and
 * how many are offline. Both are longs that start at 0 and change only through their setters, and
 * nothing here ties one to the other.
 */
package com.music.shared.model.application;

public class AlbumOfflineInfo
{
	private long numberOfOfflineRequestedTracks;

	private long numberOfOfflineTracks;

	public AlbumOfflineInfo()
	{
	}

	public long getNumberOfOfflineRequestedTracks()
	{
		return numberOfOfflineRequestedTracks;
	}

	public long getNumberOfOfflineTracks()
	{
		return numberOfOfflineTracks;
	}

	public void setNumberOfOfflineRequestedTracks(
			long numberOfOfflineRequestedTracks)
	{
		this.numberOfOfflineRequestedTracks = numberOfOfflineRequestedTracks;
	}

	public void setNumberOfOfflineTracks(long numberOfOfflineTracks)
	{
		this.numberOfOfflineTracks = numberOfOfflineTracks;
	}
}
