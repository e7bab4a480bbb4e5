/*
 * Autosuggest entry for a playlist: the owner's id and name, the playlist's id and name, an int
 * item count and an image URL. The ids are strings here, while the album and artist entries use
 * int ids.
 */
package com.music.shared.model.service.autosuggest;

public class PlaylistMobileAutosuggestDto {
	private String UserId;
	private String UserName;
	private String PlaylistId;
	private String PlaylistName;
	private int ItemCount;
	private String ImageUrl;


	public String getImageUrl() {
		return ImageUrl;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPlaylistId() {
		return PlaylistId;
	}

	public String getPlaylistName() {
		return PlaylistName;
	}

	public int getItemCount() {
		return ItemCount;
	}
}
