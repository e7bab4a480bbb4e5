/*
 * Describes one audio track file by album, artist, bitrate, duration, file name, genre and track
 * name. Every value is a plain string set through its own setter.
 */
package com.music.shared.model.profile;

public class TrackFileInfo {

	private String AlbumName;
	private  String      ArtistName;
	/**
	 * Bitrate and duration are kept as text, so no unit, format or range is checked here.
	 */
	private String      Bitrate;
	private String       Duration; 
	private String      FileName;
	private  String      Genre;
	private String         TrackName;
	public void setAlbumName(String albumName) {
		AlbumName = albumName;
	}
	public void setArtistName(String artistName) {
		ArtistName = artistName;
	}
	public void setBitrate(String bitrate) {
		Bitrate = bitrate;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public void setTrackName(String trackName) {
		TrackName = trackName;
	}
}
