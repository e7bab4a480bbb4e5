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
	void compactDatabase();

	PlaylistOfflineInfo getPlaylistOfflineInfoForTracks(List<TrackModel> playlist);

	PlaylistOfflineInfo getPlaylistOfflineInfo(UUID playlistId);

	void setTrackStatus(int trackId, int likeMark);

	void deleteTrackById(int albumId);

	void addPendingEvent(String key);

	void saveArtist(MobileArtist artist);

	void saveAlbum(MobileAlbum album);

	void saveTrackDetails(MobileFullTrack trackDetails);

	void saveRecentTrack(MobileFullTrack trackDetails);

	void removePendingEvent(String eventName);

	void removeAlbum(int trackId);

	void deletePlaylist(UUID playlistId);

	void removePlaylistEntry(int albumId);

	void removeNotification(int trackId);

	void removeGenre(int artistId);

	void removeArtist(int trackId);

	void removeFan(int artistId);

	void removeEntry(String popupName);

	void savePopup(PopupModel popup);

	void deletePopup(PopupModel popup);

	TrackModel insertTrack(TrackModel track);

	TrackModel insertDownloadedTrack(MobileFullTrack trackDetails, DownloadDTO info);

	void deleteDownloadedTrack(MobileFullTrack trackDetails);

	void saveTrackBatch(List<MobileFullTrack> tracks);

	List<AlbumModel> getAlbums();

	MobileArtist getArtistById(int artistId);

	List<AlbumModel> getOfflineArtistAlbums(int artistId);

	AlbumModel getAlbumById(int albumId);

	List<AlbumModel> getDownloadedAlbums();

	int getOfflineTrackCountForArtist(int artistId);

	List<ArtistModel> getArtists();

	List<ArtistModel> getFollowedArtists();

	List<TrackModel> getLocalRecentTracks(int trackCount);

	List<TrackModel> getTracksFiltered(boolean onlyOwned);

	List<TrackModel> getTracksByGenre(int albumId);

	List<TrackModel> getRecentTracks();

	List<TrackModel> getDownloadedTracks();

	int countTracks(int artistId);

	int getRowCountFor(int albumId);

	int getOfflineTrackCount(int albumId);

	List<GenreInfo> getGenres2();

	List<PopupModel> getPopups();

	List<PopupModel> getPendingPopups();

	List<String> getPendingEvents();

	void resetDatabase();

	void clearTopTracks();

	void clearQueue();

	void clearAll();

	void clearPlaylists();

	List<TrackModel> getAllTracks();

	void saveTracks(List<TrackModel> playlist);

	void updatePlaylistOrder(int artistId, int offlineTracks);

	void setPlaylistPosition(int albumId, int offlineTracks);

	void markTrackDownloaded(MobileFullTrack trackDetails);

	DownloadDTO getDownloadById(int trackId);

	List<DownloadDTO> getAlbumDownloads(int albumId);

	void setOfflineMode(boolean keepPlaylist);

	List<FanOfflineAction> getFanOfflineActions();

	List<DbBufferStateInfo> getBufferStates();

	List<PlaylistOfflineAction> getPlaylistOfflineActions();

	List<TrackWithDateAdded> getTracksWithDateAdded();

	HashMap<Integer, DownloadDTO> getDownloadMap();

	void savePlaylists(List<PlaylistModel> playlists, boolean override);

	List<PlaylistModel> getPlaylists();

	List<MobilePlaylist> getLibraryPlaylists();

	PlaylistModel getPlaylist(UUID playlistId);

	List<TrackModel> getPlaylistTracks(UUID playlistId);

	void setPlaylistTracks(UUID playlistId, List<TrackModel> playlist);

	void saveNameMap(Map<UUID, String> nameMap);

	void setPlaylistHidden(int itemId, String itemType, boolean status);

	void setPlaylistName(int itemId, String itemType);

	void deletePlaylistAction(UUID playlistId, String status);

	void updatePlaylistName(UUID playlistId, String newName);

	void movePlaylistItem(UUID localPlaylistId, UUID cloudPlaylistId);

	void saveOfflineAction(UUID playlistId, PlaylistOfflineAction action);

	void updateDownloadStatus(int trackId, DownloadStatus downloadStatus, int encryptedVersion, String sdPath, long bytesDownloaded);

	void setLastUpdated(int trackId, long requestId);

	void savePlaylistDownload(PlaylistDownloadInfo info);

	void removeTrackEntry(int id);

	QueueDTO getQueue();

	void saveQueue(QueueDTO queue);

	void removeDownload(int position);

	void setShuffle(boolean repeat);

	void setAutoDownload(boolean shuffle);

	void insertMediaEntry(int isRadio, String radioId, String radioName, int lastRadioPosition);

	void recordOfflineAction(boolean isPlaylist, UUID playlistId, String name, int duration, UUID ownerId, String nickname);

	void saveGenre(GenreInfo genre);

	void addTopTrack(MobileFullTrack track, int position);

	void saveAlbumAt(MobileAlbum album, int position);

	void saveDownload(DownloadDTO info);
}
