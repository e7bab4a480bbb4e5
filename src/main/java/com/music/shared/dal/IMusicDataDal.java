/*
 * Declares the local store's operations: the user's tracks, albums and artists with their fan and
 * like marks, playlists and their offline changes, the play queue, downloads, genres, top tracks,
 * new releases, popups, pending event keys and buffer states. It holds no state or logic itself.
 * Playlists are keyed by UUID, while tracks, albums and artists use int ids.
 */
package com.music.shared.dal;

import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.FanOfflineAction;
import com.music.shared.model.PlaylistDownloadInfo;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.PopupModel;
import com.music.shared.model.QueueDTO;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.DbBufferStateInfo;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.TrackWithDateAdded;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's local store, registered in the container by MainApplication; MusicDataDal implements it.
 */
public interface IMusicDataDal {
	void clearNewReleases();

	PlaylistOfflineInfo getPlaylistOfflineInfoForTracks(List<TrackModel> playlist);

	PlaylistOfflineInfo getPlaylistOfflineInfo(UUID playlistId);

	void setTrackLikeMark(int trackId, int likeMark);

	void fanAlbum(int albumId);

	/**
	 * Pending events are handled only as Strings: this takes one, removePendingEvent takes one,
	 * and getPendingEvents returns a List of them.
	 */
	void addPendingEvent(String key);

	void saveArtist(MobileArtist artist);

	void saveAlbum(MobileAlbum album);

	void saveTrackDetails(MobileFullTrack trackDetails);

	void saveRecentTrack(MobileFullTrack trackDetails);

	void removePendingEvent(String eventName);

	void unfanTrack(int trackId);

	void deletePlaylist(UUID playlistId);

	void unfanAlbum(int albumId);

	void removeFromMyTracks(int trackId);

	void unfanArtist(int artistId);

	void fanTrack(int trackId);

	void fanArtist(int artistId);

	/**
	 * Popups are removed by name but added and updated as whole PopupModel objects.
	 */
	void removePopup(String popupName);

	void updatePopup(PopupModel popup);

	void addPopup(PopupModel popup);

	TrackModel attachDownloadInfo(TrackModel track);

	TrackModel createTrackModel(MobileFullTrack trackDetails, DownloadDTO info);

	void saveTrackKeepingLikeMark(MobileFullTrack trackDetails);

	void saveMyTracks(List<MobileFullTrack> tracks);

	List<AlbumModel> getMyAlbums();

	MobileArtist getArtistById(int artistId);

	List<AlbumModel> getArtistAlbums(int artistId);

	AlbumModel getAlbumById(int albumId);

	List<AlbumModel> getDownloadedAlbums();

	int getOfflineTrackCountForArtist(int artistId);

	List<ArtistModel> getOfflineArtists();

	List<ArtistModel> getMyArtists();

	List<TrackModel> getLocalRecentTracks(int trackCount);

	List<TrackModel> getMyTracks(boolean onlyOwned);

	List<TrackModel> getAlbumTracks(int albumId);

	List<TrackModel> getLikedTracks();

	List<TrackModel> getDownloadedTracks();

	/**
	 * countArtistOfflineTracks and getOfflineTrackCountForArtist have the same signature, as do
	 * the two album counterparts; the interface itself does not tell them apart.
	 */
	int countArtistOfflineTracks(int artistId);

	int countAlbumOfflineTracks(int albumId);

	int getOfflineTrackCountForAlbum(int albumId);

	List<GenreInfo> getGenres();

	List<PopupModel> getPopups();

	List<PopupModel> getPendingPopups();

	List<String> getPendingEvents();

	void resetDownloadCache();

	void clearTopTracks();

	void clearGenres();

	void deleteNonOfflineDownloads();

	void deleteSentBufferStates();

	List<TrackModel> getQueueTracks();

	void saveQueueTracks(List<TrackModel> tracks);

	void setArtistOfflineTrackCount(int artistId, int offlineTracks);

	void setAlbumOfflineTrackCount(int albumId, int offlineTracks);

	void addToMyTracks(MobileFullTrack trackDetails);

	DownloadDTO getDownloadById(int trackId);

	List<DownloadDTO> getAlbumDownloads(int albumId);

	void resetQueue(boolean keepPlaylist);

	List<FanOfflineAction> getFanOfflineActions();

	List<DbBufferStateInfo> getBufferStates();

	List<PlaylistOfflineAction> getPlaylistOfflineActions();

	List<TrackWithDateAdded> getTracksWithDateAdded();

	/**
	 * Unlike the lists the other getters return, this is a HashMap keyed by Integer, so callers
	 * can look entries up by key.
	 */
	HashMap<Integer, DownloadDTO> getDownloadMap();

	void savePlaylists(List<PlaylistModel> playlists, boolean override);

	List<PlaylistModel> getPlaylists();

	List<MobilePlaylist> getLibraryPlaylists();

	PlaylistModel getPlaylist(UUID playlistId);

	List<TrackModel> getPlaylistTracks(UUID playlistId);

	void setPlaylistTracks(UUID playlistId, List<TrackModel> playlist);

	void fillMissingPlaylistPhotos(Map<UUID, String> photoUrls);

	/**
	 * The item type is a String and the status a boolean; deleteFanOfflineAction takes the same id
	 * and type pair without a status.
	 */
	void addFanOfflineAction(int itemId, String itemType, boolean status);

	void deleteFanOfflineAction(int itemId, String itemType);

	void deletePlaylistAction(UUID playlistId, String status);

	void updatePlaylistName(UUID playlistId, String newName);

	/**
	 * Both ids are UUIDs, so only the order of the arguments tells them apart.
	 */
	void setPlaylistCloudId(UUID localPlaylistId, UUID cloudPlaylistId);

	void saveOfflineAction(UUID playlistId, PlaylistOfflineAction action);

	/**
	 * Takes the new DownloadStatus, an int encryptedVersion, a String path and a long byte count
	 * in one call; setDownloadInProgress takes a long requestId instead.
	 */
	void updateDownloadStatus(int trackId, DownloadStatus downloadStatus, int encryptedVersion, String sdPath, long bytesDownloaded);

	void setDownloadInProgress(int trackId, long requestId);

	void savePlaylistDownload(PlaylistDownloadInfo info);

	void markBufferStatesSent(int trackId);

	/**
	 * getQueue and saveQueue move the whole QueueDTO, while each setter that follows takes single
	 * values.
	 */
	QueueDTO getQueue();

	void saveQueue(QueueDTO queue);

	void setLastPlayedPosition(int position);

	void setRepeatMode(boolean repeat);

	void setShuffleMode(boolean shuffle);

	/**
	 * isRadio is an int here, while setRepeatMode and setShuffleMode take booleans.
	 */
	void setRadioState(int isRadio, String radioId, String radioName, int lastRadioPosition);

	void setQueuePlaylist(boolean isPlaylist, UUID playlistId, String name, int duration, UUID ownerId, String nickname);

	void saveGenre(GenreInfo genre);

	/**
	 * Both take an explicit position; clearTopTracks and clearNewReleases are the clear calls for
	 * the same lists.
	 */
	void addTopTrack(MobileFullTrack track, int position);

	void addNewRelease(MobileAlbum album, int position);

	void saveDownload(DownloadDTO info);
}
