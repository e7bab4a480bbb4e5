/*
 * SQLite data access for one signed-in user's music library. It covers tracks, albums, artists,
 * playlists, the play queue, downloads, popups, pending events and offline actions. Most methods
 * read settings.getUserId() on each call and scope their rows by userid, so switching users in
 * settings changes what later calls see. Writes mostly build insert-or-replace SQL through
 * DbExpressionHelper and run it with execSQL; reads map cursor columns onto model objects and
 * decode genre lists from JSON with Gson. Download rows are mirrored in a static map cache under
 * the DownloadInfoCr lock, and the status setters update cache and table together. Failures are
 * logged or printed, and readers fall back to empty lists, zero or null instead of throwing.
 */
package com.music.shared.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.FanOfflineAction;
import com.music.shared.model.PlaylistDownloadInfo;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.PlaylistOfflineActionStateMachine;
import com.music.shared.model.PopupModel;
import com.music.shared.model.QueueDTO;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.DbBufferStateInfo;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.PlaylistItem;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.QueueItem;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.TrackWithDateAdded;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.UserSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MusicDataDal implements IMusicDataDal {
	/**
	 * Resolved once from the Factory when the class loads and shared by all instances. Every
	 * userid in the queries below is read from it at call time, not captured at construction.
	 */
	protected static IUserSettings settings = Factory
			.resolve(IUserSettings.class);
	static ILogger _logger = Factory.resolve(ILoggerFactory.class)
			.createLogger(MusicDataDal.class);
	/**
	 * The string is used only as a monitor. resetDownloadCache, getDownloadMap, getDownloadById,
	 * getAlbumDownloads, deleteNonOfflineDownloads, updateDownloadStatus, setDownloadInProgress
	 * and saveDownload synchronize on it whenever they touch _allDownloadInfos.
	 */
	private static final String DownloadInfoCr = "CR";
	/**
	 * Download infos keyed by track id, shared by every instance because the field is static. Null
	 * or empty means not loaded; getDownloadMap then reads the whole downloadinfo table for the
	 * user. The map is not keyed by user, so it keeps the rows of whichever user was current when
	 * it was loaded until resetDownloadCache clears it.
	 */
	private static HashMap<Integer, DownloadDTO> _allDownloadInfos = null;
	/**
	 * Taken from DatabaseHandler.getInstance. getWritableDb and getReadableDb ask it for a
	 * database on every call instead of holding one.
	 */
	private DatabaseHandler dbHandler;

	public MusicDataDal(Context context) {
		dbHandler = DatabaseHandler.getInstance(context);
	}

	public SQLiteDatabase getWritableDb() {
		return this.dbHandler.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDb() {
		return this.dbHandler.getReadableDatabase();
	}

	/**
	 * Deletes the current user's new releases list, which addNewRelease fills.
	 */
	@Override
	public void clearNewReleases() {
		try {
			// Only rows of the current user are deleted. A failure is logged and not reported to
			// the caller.
			getWritableDb().delete("newreleases", "userid=?",
					new String[] { settings.getUserId().toString() });
		} catch (Exception ex) {
			_logger.error("MusicDataDal RemoveNewReleases", ex);
		}
	}

	/**
	 * Counts, for an in-memory track list, how many tracks are offline, how many of those are mp3
	 * downloads, and how many have a download requested but not finished. Each track's download
	 * info comes from getDownloadById, which falls back to an Inactive placeholder for tracks
	 * without a download row, so such tracks never count as requested.
	 */
	@Override
	public PlaylistOfflineInfo getPlaylistOfflineInfoForTracks(List<TrackModel> playlist) {
		try {
			PlaylistOfflineInfo info = new PlaylistOfflineInfo();

			for (TrackModel track : playlist) {
				DownloadDTO trackInfo = getDownloadById(track.getTrackInfo().getTrackId());
				// A download row with isoffline 1 adds one offline track and, when ismp3 is 1,
				// also one downloaded mp3.
				if (trackInfo.getIsOffline() == 1) {
					info.setNumberOfOfflineTracks(info
							.getNumberOfOfflineTracks() + 1L);

					if (trackInfo.getIsmp3() == 1) {
						info.setNumberOfDownloadedMp3s(info
								.getNumberOfDownloadedMp3s() + 1L);
					}
				}

				// This check is independent of the offline check above. A non-mp3 track whose
				// status is neither Inactive nor Completed counts as requested. Example: a row
				// with status InProgress, ismp3 0 and isoffline 0 adds 1 to requested only.
				if (trackInfo.getStatus() != DownloadStatus.Inactive
						&& trackInfo.getStatus() != DownloadStatus.Completed
						&& trackInfo.getIsmp3() == 0) {
					info.setNumberOfOfflineRequestedTracks(info
							.getNumberOfOfflineRequestedTracks() + 1L);
				}
			}

			return info;

		} catch (Exception ex) {
			_logger.error("get number of offline items for track list in db", ex);
			// Any exception discards the partial counts and returns an info built with two zero
			// counts.
			return new PlaylistOfflineInfo(0L, 0L);
		}
	}

	/**
	 * Applies the same three counts as getPlaylistOfflineInfoForTracks to the playlist's stored
	 * JSON items, looked up by track id. Tracks therefore count even when no tracks row exists for
	 * them. A playlist without stored items gives the freshly constructed info with no increments.
	 * getPlaylists and getPlaylist call this once per playlist.
	 */
	@Override
	public PlaylistOfflineInfo getPlaylistOfflineInfo(UUID playlistId) {
		try {
			PlaylistOfflineInfo info = new PlaylistOfflineInfo();

			for (PlaylistItem item : getPlaylistItems(playlistId)) {
				DownloadDTO trackInfo = getDownloadById(item.getTrackId());
				if (trackInfo.getIsOffline() == 1) {
					info.setNumberOfOfflineTracks(info
							.getNumberOfOfflineTracks() + 1L);

					if (trackInfo.getIsmp3() == 1) {
						info.setNumberOfDownloadedMp3s(info
								.getNumberOfDownloadedMp3s() + 1L);
					}
				}

				if (trackInfo.getStatus() != DownloadStatus.Inactive
						&& trackInfo.getStatus() != DownloadStatus.Completed
						&& trackInfo.getIsmp3() == 0) {
					info.setNumberOfOfflineRequestedTracks(info
							.getNumberOfOfflineRequestedTracks() + 1L);
				}
			}

			return info;

		} catch (Exception ex) {
			_logger.error("get number of offline playlist items ", ex);
			return new PlaylistOfflineInfo(0L, 0L);
		}
	}

	/**
	 * Changes likemark only for a track already in the tracks table for this user; no row is
	 * created. The count query runs on the readable database and the update on the writable one.
	 * getLikedTracks later selects rows whose likemark is 1.
	 */
	@Override
	public void setTrackLikeMark(int trackId, int likeMark) {
		try {
			SQLiteDatabase db = getReadableDb();
			String countQuery = "select count(*) from tracks where userid=? and trackid=?";

			long tracksCount = DatabaseUtils.longForQuery(
					db, countQuery, new String[] {
							settings.getUserId().toString(),
							Integer.toString(trackId) });

			if (tracksCount > 0L) {
				ContentValues values = new ContentValues();
				values.put("likemark", Integer.valueOf(likeMark));

				getWritableDb().update(
						"tracks",
						values,
						"trackid= ? and userid= ?",
						new String[] { Integer.toString(trackId),
								settings.getUserId().toString() });
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			_logger.error("Error in track Like status db save:", ex);
		}
	}

	/**
	 * Reads the stored album to get its current fans count, then writes isuserfan 1 and that count
	 * plus one. Example: fanscount 41 becomes 42. The increment does not look at the stored
	 * isuserfan value. An album not stored for this user is skipped silently.
	 */
	@Override
	public void fanAlbum(int albumId) {
		try {
			AlbumModel currentUserFan = getAlbumById(albumId);

			if (currentUserFan == null)
				return;

			ContentValues values = new ContentValues();
			values.put("isuserfan", Integer.valueOf(1));
			values.put("fanscount",
					Integer.valueOf(currentUserFan.getAlbumInfo().getFansCount() + 1));

			getWritableDb().update(
					"albums",
					values,
					"albumid= ? and userid= ?",
					new String[] { Integer.toString(albumId),
							settings.getUserId().toString() });

		} catch (Exception e) {
			_logger.error("music data dal FanAlbum ", e);
		}
	}

	/**
	 * Queues an event under this key with sent set to 0. getPendingEvents returns such events until
	 * removePendingEvent deletes them.
	 */
	@Override
	public void addPendingEvent(String key) {
		try {
			// The events table has no user column, so pending events are shared by every user of
			// the database.
			String query = DbExpressionHelper
					.insertReplace("events")
					.build(new DbParam[] { DbParam.of("event", key),
							DbParam.of("sent", 0) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("Add Artist", ex);
		}
	}

	@Override
	public void saveArtist(MobileArtist artist) {
		try {
			// An empty user id means no signed-in user. The method stores nothing then, and the
			// other save methods below use the same guard.
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid())) {
				return;
			}

			// The whole artists row is replaced. offlinetracks is computed here from downloadinfo
			// by countArtistOfflineTracks, not taken from the artist object, so it reflects
			// download rows at save time.
			String query = DbExpressionHelper
					.insertReplace("artists")
					.build(new DbParam[] {
							DbParam.of("artistid", artist.getArtistId()),
							DbParam.of("userid", userId),
							DbParam.of("artistmoduleid", artist.getModuleId()),
							DbParam.of("artistname", artist.getArtistName()),
							DbParam.of("smallimageurl", artist.getArtistPhoto()),
							DbParam.of("largeimageurl", artist.getArtistLargePhoto()),
							DbParam.of("fanscount", artist.getFansCount()),
							DbParam.of("trackcount", artist.getTrackCount()),
							DbParam.of("offlinetracks", countArtistOfflineTracks(artist.getArtistId())),
							DbParam.of("albumcount", artist.getAlbumCount()),
							DbParam.of("isuserfan", artist.getIsUserFan() ? 1 : 0),
							artist.getGenres() != null && artist.getGenres().length > 0
									? DbParam.of("genres", new Gson().toJson(artist.getGenres()))
									: null });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("Add Artist", ex);
		}
	}

	@Override
	public void saveAlbum(MobileAlbum album) {
		// The service release date is parsed with the pattern "dd MMMM yyyy" in the default
		// locale, for example "05 March 2014". If parsing fails, including for a null date,
		// parsedString keeps the current time from new Date().
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		Date parsedString = new Date();

		try {
			parsedString = formatter.parse(album.getReleaseDate());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid())) {
				return;
			}

			String query = DbExpressionHelper
					.insertReplace("albums")
					.build(new DbParam[] {
							DbParam.of("albumid", album.getAlbumId()),
							DbParam.of("albummoduleid", album.getModuleId()),
							DbParam.of("userid", userId),
							DbParam.of("albumname", album.getAlbumName()),
							DbParam.of("artistid", album.getArtistId()),
							DbParam.of("artistname", album.getArtistName()),
							DbParam.of("smallimageurl", album.getAlbumPhoto()),
							DbParam.of("largeimageurl", album.getAlbumLargePhoto()),
							DbParam.of("countoftracks", album.getAlbumTrackCount()),
							DbParam.of("offlinetracks", countAlbumOfflineTracks(album.getAlbumId())),
							DbParam.of("fanscount", album.getFansCount()),
							DbParam.of("duration", album.getAlbumDuration()),
							DbParam.of("isowner", album.getIsOwner() ? 1 : 0),
							DbParam.of("isuserfan", album.getIsUserFan() ? 1 : 0),
							DbParam.of("isstreamable", album.getIsStreamable() ? 1 : 0),
							DbParam.of("releaseyear", album.getReleaseYear()),
							DbParam.of("releasedate", parsedString.getTime()),
							DbParam.of("isexplicit", album.getIsExplicit() ? 1 : 0),
							album.getGenres() != null && album.getGenres().length > 0
									? DbParam.of("genres", new Gson().toJson(album.getGenres()))
									: null });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("AddAlbum", ex);
		}
	}

	@Override
	public void saveTrackDetails(MobileFullTrack trackDetails) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			String query = DbExpressionHelper
					.insertReplace("tracks")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("trackid", trackDetails.getTrackId()),
							DbParam.of("trackmoduleid", trackDetails.getModuleId()),
							DbParam.of("albumid", trackDetails.getAlbumId()),
							DbParam.of("trackname", trackDetails.getTrackName()),
							DbParam.of("albumname", trackDetails.getAlbumName()),
							DbParam.of("artistname", trackDetails.getArtistName()),
							DbParam.of("artistid", trackDetails.getArtistId()),
							DbParam.of("duration", trackDetails.getTrackDuration()),
							DbParam.of("positioninalbum", trackDetails.getTrackNumber()),
							DbParam.of("smallimageurl", trackDetails.getImageUrl()),
							DbParam.of("largeimageurl", trackDetails.getLargeImageUrl()),
							DbParam.of("isstreamable", trackDetails.getIsStreamable() ? 1 : 0),
							DbParam.of("ispreview", trackDetails.getIsPreview() ? 1 : 0),
							DbParam.of("isowner", trackDetails.getIsOwner() ? 1 : 0),
							DbParam.of("isuserfan", trackDetails.getIsUserFan() ? 1 : 0),
							DbParam.of("isexplicit", trackDetails.getIsExplicit() ? 1 : 0),
							DbParam.of("likemark", trackDetails.getLikeMark()),
							trackDetails.getGenres() != null && trackDetails.getGenres().length > 0
									? DbParam.of("genres", new Gson().toJson(trackDetails.getGenres()))
									: null,
							DbParam.of("radioposition", trackDetails.getRadioPosition()),
							DbParam.of("stationid", trackDetails.getStationId()),
							DbParam.of("stationurl", trackDetails.getStationUrl()) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("AddTrack", ex);
		}
	}

	@Override
	public void saveRecentTrack(MobileFullTrack trackDetails) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			String query = DbExpressionHelper
					.insertReplace("recentlyplayed")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("trackid", trackDetails.getTrackId()),
							DbParam.of("dateplayed",
									TimeUtils.formatDate(TimeUtils.getCurrentDate())) });

			getWritableDb().execSQL(query);

			long count = DatabaseUtils.longForQuery(
					getReadableDb(), "select count(*) from recentlyplayed where userid = ?",
					new String[] { settings.getUserId().toString() });

			// only the 30 most recently played tracks are kept
			if (count > 30L) {
				// Rows whose dateplayed is not among the 30 newest dateplayed values are deleted.
				// Rows that share a date value with a kept row stay, so ties can leave more than
				// 30 rows. Example: 31 rows with distinct dates lose only the oldest one.
				getWritableDb().execSQL(
						"delete from recentlyplayed where userid = ? and dateplayed not in (select dateplayed from recentlyplayed where userid = ? order by dateplayed desc limit 30);",
						new Object[] { settings.getUserId().toString(), settings.getUserId().toString() });
			}
		} catch (Exception ex) {
			_logger.error("MusicDataDal AddPlayedTrack ", ex);
		}
	}

	@Override
	public void removePendingEvent(String eventName) {
		// Deletes by event name only, so the event is removed for every user, matching
		// addPendingEvent, which stores no user.
		try {
			getWritableDb()
					.delete("events", "event=?",
							new String[] { eventName });
		} catch (Exception ex) {
			_logger.error("MusicDataDal DeleteFromMyAlbums ", ex);
		}
	}

	@Override
	public void unfanTrack(int trackId) {
		try {
			SQLiteDatabase db = getReadableDb();
			String query = "select count(*) from tracks where userid=? and trackid=?";

			long count = DatabaseUtils.longForQuery(
					db, query, new String[] {
							settings.getUserId().toString(),
							Integer.toString(trackId) });

			if (count > 0L) {
				ContentValues values = new ContentValues();
				values.put("isuserfan", Integer.valueOf(0));

				getWritableDb().update(
						"tracks",
						values,
						"trackid=? and userid=?",
						new String[] { Integer.toString(trackId),
								settings.getUserId().toString() });
			}
		} catch (Exception ex) {
			_logger.error("UnFanTrack ", ex);
		}
	}

	@Override
	public void deletePlaylist(UUID playlistId) {
		try {
			getWritableDb().delete(
					"playlisttracks",
					"userid=? and playlistid=?",
					new String[] {
							settings.getUserId().toString(),
							playlistId.toString() });
			getWritableDb().delete(
					"playlists",
					"userid=? and (playlistid=? or localplaylistid=?)",
					new String[] {
							settings.getUserId().toString(),
							playlistId.toString(), playlistId.toString() });
		} catch (Exception ex) {
			_logger.error("MusicDataDal DeletePlaylist ", ex);
		}
	}

	@Override
	public void unfanAlbum(int albumId) {
		try {
			AlbumModel currentUserFan = getAlbumById(albumId);

			if (currentUserFan == null)
				return;

			ContentValues values = new ContentValues();
			values.put("isuserfan", Integer.valueOf(0));
			values.put(
					"fanscount",
					Integer.valueOf(currentUserFan.getAlbumInfo().getFansCount() == 0 ? 0
							: currentUserFan.getAlbumInfo().getFansCount() - 1));

			getWritableDb().update(
					"albums",
					values,
					"albumid= ? and userid= ?",
					new String[] { Integer.toString(albumId),
							settings.getUserId().toString() });

		} catch (Exception e) {
			_logger.error("music data dal UnFanAlbum ", e);
		}
	}

	@Override
	public void removeFromMyTracks(int trackId) {
		try {
			getWritableDb()
					.delete("mytracks",
							"userid=? and trackid=?",
							new String[] {
									settings.getUserId().toString(),
									Integer.toString(trackId) });

		} catch (Exception ex) {
			_logger.error("MusicDataDal DeleteFromMyTracks ", ex);
		}
	}

	@Override
	public void unfanArtist(int artistId) {
		MobileArtist currentUserFan = getArtistById(artistId);

		if (currentUserFan == null)
			return;

		try {
			ContentValues values = new ContentValues();
			values.put("isuserfan", Integer.valueOf(0));
			values.put("fanscount", Integer.valueOf(currentUserFan
					.getFansCount() == 0 ? 0 : currentUserFan.getFansCount() - 1));

			getWritableDb().update(
					"artists",
					values,
					"artistid= ? and userid= ?",
					new String[] { Integer.toString(artistId),
							settings.getUserId().toString() });

		} catch (Exception e) {
			_logger.error("music data dal UnFanArtist ", e);
		}
	}

	@Override
	public void fanTrack(int trackId) {
		try {
			SQLiteDatabase db = getReadableDb();
			String query = "select count(*) from tracks where userid=? and trackid=?";

			long count = DatabaseUtils.longForQuery(
					db, query, new String[] {
							settings.getUserId().toString(),
							Integer.toString(trackId) });

			if (count > 0L) {
				ContentValues values = new ContentValues();
				values.put("isuserfan", Integer.valueOf(1));

				getWritableDb()
						.update("tracks",
								values,
								"trackid= ? and userid= ?",
								new String[] {
										Integer.toString(trackId),
										settings.getUserId().toString() });
			}
		} catch (Exception ex) {
			_logger.error("FanTrack ", ex);
		}
	}

	@Override
	public void fanArtist(int artistId) {
		MobileArtist currentUserFan = getArtistById(artistId);

		if (currentUserFan == null)
			return;

		try {
			ContentValues values = new ContentValues();
			values.put("isuserfan", Integer.valueOf(1));
			values.put("fanscount", Integer.valueOf(currentUserFan
					.getFansCount() + 1));

			getWritableDb().update(
					"artists",
					values,
					"artistid= ? and userid= ?",
					new String[] { Integer.toString(artistId),
							settings.getUserId().toString() });

		} catch (Exception e) {
			_logger.error("music data dal FanArtist ", e);
		}
	}

	@Override
	public void removePopup(String popupName) {
		try {
			getWritableDb().delete("popups", "popupname=?",
					new String[] { popupName });
		} catch (Exception ex) {
			_logger.error("MusicDataDal Delete Popup ", ex);
		}
	}

	/**
	 * Updates an existing popup row by name; no row is created when the name is not stored.
	 * addPopup is the method that inserts.
	 */
	@Override
	public void updatePopup(PopupModel popup) {
		try {
			System.gc();

			ContentValues values = new ContentValues();
			values.put("initialPeriod", Integer.valueOf(popup.getInitialPeriod()));
			values.put("periodicity", Integer.valueOf(popup.getPeriodicity()));
			values.put("countTimes", Integer.valueOf(popup.getCountTimes()));
			values.put("maxTimes", Integer.valueOf(popup.getMaxTimes()));
			values.put("priority", Integer.valueOf(popup.getPriority()));
			values.put("lastDate", Long.valueOf(popup.getLastDate()));
			values.put("isMet", Integer.valueOf(popup.isMet() ? 1 : 0));
			getWritableDb().update("popups", values,
					"popupname= ? ",
					new String[] { popup.getPopupName() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal Update popups ", ex);
		}
	}

	@Override
	public void addPopup(PopupModel popup) {
		try {
			String query = DbExpressionHelper
					.insertReplace("popups")
					.build(new DbParam[] {
							DbParam.of("popupname", popup.getPopupName()),
							DbParam.of("initialPeriod", popup.getInitialPeriod()),
							DbParam.of("countTimes", popup.getCountTimes()),
							DbParam.of("periodicity", popup.getPeriodicity()),
							DbParam.of("maxTimes", popup.getMaxTimes()),
							DbParam.of("priority", popup.getPriority()),
							DbParam.of("lastDate", popup.getLastDate()),
							DbParam.of("isMet", popup.isMet() ? 1 : 0) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("Add popup", ex);
		}
	}

	@Override
	public TrackModel attachDownloadInfo(TrackModel track) {
		if (track == null)
			return null;

		try {
			DownloadDTO info = getDownloadById(track.getTrackInfo().getTrackId());

			info.setAlbumId(track.getTrackInfo().getAlbumId());
			info.setArtistId(track.getTrackInfo().getArtistId());

			// The streamable, preview and owned flags are copied from the track only while the
			// download info has never been updated, meaning its dateUpdated is null or equals the
			// default timestamp. A null Boolean flag on the track maps to 0.
			if (info.getDateUpdated() == UserSettings.getDefaultTimestamp() || info.getDateUpdated() == null) {
				info.setIsStreamable(track.getTrackInfo().getIsStreamable() == null
						|| !track.getTrackInfo().getIsStreamable() ? 0 : 1);
				info.setIsPreview(track.getTrackInfo().getIsPreview() == null
						|| !track.getTrackInfo().getIsPreview() ? 0 : 1);
				info.setIsOwned(track.getTrackInfo().getIsOwner() == null
						|| !track.getTrackInfo().getIsOwner() ? 0 : 1);
			}

			track.setDownloadInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return track;
	}

	@Override
	public TrackModel createTrackModel(MobileFullTrack trackDetails,
			DownloadDTO info) {
		if (trackDetails == null)
			return null;

		try {
			if (info == null)
				info = getDownloadById(trackDetails.getTrackId());

			info.setAlbumId(trackDetails.getAlbumId());
			info.setArtistId(trackDetails.getArtistId());
			if (info.getDateUpdated() == UserSettings.getDefaultTimestamp() || info
					.getDateUpdated() == null) {
				// These flags are unboxed without null checks. An exception here goes to the catch
				// below and yields an empty TrackModel.
				info.setIsStreamable(trackDetails.getIsStreamable() ? 1 : 0);
				info.setIsPreview(trackDetails.getIsPreview() ? 1 : 0);
				info.setIsOwned(trackDetails.getIsOwner() ? 1 : 0);
			}

			TrackModel track = new TrackModel();
			track.setTrackInfo(trackDetails);
			track.setDownloadInfo(info);

			return track;

		} catch (Exception e) {
			_logger.error(
					"Error in createTrackModel DAL" + e.getMessage());
		}

		// Callers get null only for null details. Any failure gives an empty TrackModel with no
		// track info.
		return new TrackModel();
	}

	@Override
	public void saveTrackKeepingLikeMark(MobileFullTrack trackDetails) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			// getTrackModel returns null when the track is not stored yet. In that case the
			// incoming like mark is used further down.
			TrackModel downloadedTrack = getTrackModel(Integer.valueOf(trackDetails.getTrackId()));

			String query = DbExpressionHelper
					.insertReplace("tracks")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("trackid", trackDetails.getTrackId()),
							DbParam.of("trackmoduleid", trackDetails.getModuleId()),
							DbParam.of("albumid", trackDetails.getAlbumId()),
							DbParam.of("trackname", trackDetails.getTrackName()),
							DbParam.of("albumname", trackDetails.getAlbumName()),
							DbParam.of("artistname", trackDetails.getArtistName()),
							DbParam.of("artistid", trackDetails.getArtistId()),
							DbParam.of("duration", trackDetails.getTrackDuration()),
							DbParam.of("positioninalbum", trackDetails.getTrackNumber()),
							DbParam.of("smallimageurl", trackDetails.getImageUrl()),
							DbParam.of("largeimageurl", trackDetails.getLargeImageUrl()),
							DbParam.of("isstreamable", trackDetails.getIsStreamable() ? 1 : 0),
							DbParam.of("ispreview", trackDetails.getIsPreview() ? 1 : 0),
							DbParam.of("isowner", trackDetails.getIsOwner() ? 1 : 0),
							DbParam.of("isuserfan", trackDetails.getIsUserFan() ? 1 : 0),
							DbParam.of("isexplicit", trackDetails.getIsExplicit() ? 1 : 0),
							// a like mark already stored for the track is kept
							DbParam.of("likemark",
									downloadedTrack != null && downloadedTrack.getTrackInfo() != null
											? downloadedTrack.getTrackInfo().getLikeMark()
											: trackDetails.getLikeMark()),
							trackDetails.getGenres() != null && trackDetails.getGenres().length > 0
									? DbParam.of("genres", new Gson().toJson(trackDetails.getGenres()))
									: null,
							DbParam.of("radioposition", trackDetails.getRadioPosition()),
							DbParam.of("stationid", trackDetails.getStationId()),
							DbParam.of("stationurl", trackDetails.getStationUrl()) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("AddTrack", ex);
		}
	}

	@Override
	public void saveMyTracks(List<MobileFullTrack> tracks) {
		_logger.info("update my tracks with " + tracks.size());
		try {
			for (MobileFullTrack track : tracks) {
				saveTrackKeepingLikeMark(track);
				addToMyTracks(track);
			}
			_logger.info("finish update my tracks with " + tracks.size());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public List<AlbumModel> getMyAlbums() {
		Cursor c = null;
		try {
			String query = "select al.albumid ,al.albummoduleid ,al.albumname ,al.artistid ,al.artistname ,al.smallimageurl ,al.largeimageurl ,al.countoftracks ,al.fanscount, al.duration, al.isowner, al.isuserfan ,al.isstreamable ,al.releaseyear, al.offlinetracks, al.isexplicit, al.genres from myalbums ma inner join albums al on ma.albumid = al.albumid and ma.userid = al.userid where ma.userid =? ;";

			c = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetMyAlbums");
				return new ArrayList<AlbumModel>();
			}

			List<AlbumModel> albums = new ArrayList<AlbumModel>();

			if (c.moveToFirst()) {
				do {
					MobileAlbum albumDetails = new MobileAlbum();
					albumDetails.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					albumDetails.setModuleId(DbExpressionHelper.getUuid(c, "albummoduleid"));
					albumDetails.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					albumDetails.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					albumDetails.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					albumDetails.setAlbumPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					albumDetails.setAlbumLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					albumDetails.setAlbumTrackCount(DbExpressionHelper.getInt(c, "countoftracks"));
					albumDetails.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					albumDetails.setAlbumDuration(DbExpressionHelper.getInt(c, "duration"));
					albumDetails.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner"));
					albumDetails.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));
					albumDetails.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable"));
					albumDetails.setReleaseYear(DbExpressionHelper.getString(c, "releaseyear"));
					albumDetails.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());

					GenreInfo[] genres;

					// A null genres column decodes to null through Gson. Malformed JSON is caught,
					// so the album is still added with null genres instead of failing the whole
					// list.
					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					albumDetails.setGenres(genres);

					AlbumModel model = new AlbumModel();
					model.setAlbumInfo(albumDetails);
					// The offline count comes from the stored offlinetracks column, set by
					// saveAlbum or setAlbumOfflineTrackCount, not from a live count of download
					// rows.
					model.setNumberOfOfflineTracks(DbExpressionHelper.getInt(c, "offlinetracks"));

					albums.add(model);

				} while (c.moveToNext());

				c.close();
			}
			return albums;

		} catch (Exception ex) {
			_logger.error("MusicDataDal Get My Albums", ex);
			return new ArrayList<AlbumModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public MobileArtist getArtistById(int artistId) {
		Cursor c = null;
		try {
			String query = "select artistid ,artistmoduleid ,artistname ,smallimageurl ,largeimageurl ,fanscount ,trackcount ,albumcount, isuserfan, genres from artists where artistid = ? and userid = ?;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { Integer.toString(artistId),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetArtist");
				return null;
			}

			MobileArtist artistDetails = new MobileArtist();
			if (c.moveToFirst()) {
				do {
					artistDetails.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					artistDetails.setModuleId(DbExpressionHelper.getUuid(c, "artistmoduleid"));
					artistDetails.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					artistDetails.setArtistPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					artistDetails.setArtistLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					artistDetails.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					artistDetails.setTrackCount(DbExpressionHelper.getInt(c, "trackcount"));
					artistDetails.setAlbumCount(DbExpressionHelper.getInt(c, "albumcount"));
					artistDetails.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					artistDetails.setGenres(genres);

				} while (c.moveToNext());
			}

			c.close();

			return artistDetails;

		} catch (Exception ex) {
			_logger.error("Get Artist", ex);
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	@Override
	public List<AlbumModel> getArtistAlbums(int artistId) {
		List<AlbumModel> artistAlbums = new ArrayList<AlbumModel>();
		Cursor c = null;
		try {
			String query = "select * from albums where artistid = ? and userid = ?;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { Integer.toString(artistId),
							settings.getUserId().toString() });

			if (c == null) {
				_logger.info("No Results found in GetAlbumsByArtistId");
				return new ArrayList<AlbumModel>();
			}

			if (c.moveToFirst()) {
				do {
					AlbumModel model = new AlbumModel();
					MobileAlbum albumDetails = new MobileAlbum();

					albumDetails.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					albumDetails.setModuleId(DbExpressionHelper.getUuid(c, "albummoduleid"));
					albumDetails.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					albumDetails.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					albumDetails.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					albumDetails.setAlbumPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					albumDetails.setAlbumLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					albumDetails.setAlbumTrackCount(DbExpressionHelper.getInt(c, "countoftracks"));
					albumDetails.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					albumDetails.setAlbumDuration(DbExpressionHelper.getInt(c, "duration"));
					albumDetails.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner"));
					albumDetails.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));
					albumDetails.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable"));
					albumDetails.setReleaseYear(DbExpressionHelper.getString(c, "releaseyear"));
					albumDetails.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					albumDetails.setGenres(genres);

					model.setAlbumInfo(albumDetails);
					model.setNumberOfOfflineTracks(DbExpressionHelper.getInt(c, "offlinetracks"));
					artistAlbums.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return artistAlbums;

		} catch (Exception ex) {
			_logger.error("Get Albums By ArtistId ", ex);
			return new ArrayList<AlbumModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public AlbumModel getAlbumById(int albumId) {
		Cursor c = null;
		try {
			String query = "select albumid, albummoduleid, albumname, artistid, artistname, smallimageurl, largeimageurl, countoftracks, offlinetracks, fanscount, duration, isowner, isuserfan, isstreamable, releaseyear, isexplicit, genres from albums  where albumid = ? and userid = ?;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { Integer.toString(albumId),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();
				_logger.info("No Results found in GetAlbum");
				return null;
			}

			AlbumModel model = new AlbumModel();
			if (c.moveToFirst()) {
				do {
					MobileAlbum albumDetails = new MobileAlbum();

					albumDetails.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					albumDetails.setModuleId(DbExpressionHelper.getUuid(c, "albummoduleid"));
					albumDetails.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					albumDetails.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					albumDetails.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					albumDetails.setAlbumPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					albumDetails.setAlbumLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					albumDetails.setAlbumTrackCount(DbExpressionHelper.getInt(c, "countoftracks"));
					albumDetails.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					albumDetails.setAlbumDuration(DbExpressionHelper.getInt(c, "duration"));
					albumDetails.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner"));
					albumDetails.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));
					albumDetails.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable"));
					albumDetails.setReleaseYear(DbExpressionHelper.getString(c, "releaseyear"));
					albumDetails.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					albumDetails.setGenres(genres);

					model.setAlbumInfo(albumDetails);
					model.setNumberOfOfflineTracks(DbExpressionHelper.getInt(c, "offlinetracks"));

				} while (c.moveToNext());

				c.close();
			}

			return model;

		} catch (Exception ex) {
			_logger.error("Get Album", ex);
		} finally {
			if (c != null)
				c.close();
		}

		return null;
	}

	@Override
	public List<AlbumModel> getDownloadedAlbums() {
		List<AlbumModel> uniqueAlbumIds = new ArrayList<AlbumModel>();
		Cursor c = null;
		try {
			String query = "select * from albums where userid= ? and offlinetracks > 0 ";

			c = getReadableDb().rawQuery(
					query, new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetOfflineAlbums");
				return new ArrayList<AlbumModel>();
			}

			if (c.moveToFirst()) {
				do {
					AlbumModel model = new AlbumModel();
					MobileAlbum albumDetail = new MobileAlbum();

					albumDetail.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					albumDetail.setModuleId(DbExpressionHelper.getUuid(c, "albummoduleid"));
					albumDetail.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					albumDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					albumDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					albumDetail.setAlbumPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					albumDetail.setAlbumLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					albumDetail.setAlbumTrackCount(DbExpressionHelper.getInt(c, "countoftracks"));
					albumDetail.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					albumDetail.setAlbumDuration(DbExpressionHelper.getInt(c, "duration"));
					albumDetail.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner"));
					albumDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));
					albumDetail.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable"));
					albumDetail.setReleaseYear(DbExpressionHelper.getString(c, "releaseyear"));
					albumDetail.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					albumDetail.setGenres(genres);

					model.setAlbumInfo(albumDetail);
					model.setNumberOfOfflineTracks(DbExpressionHelper.getInt(c, "offlinetracks"));
					uniqueAlbumIds.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return uniqueAlbumIds;

		} catch (Exception ex) {
			_logger.error("MusicDataDal GetOfflineAlbums", ex);
			return new ArrayList<AlbumModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public int getOfflineTrackCountForArtist(int artistId) {
		Cursor c = null;
		try {
			String query = "select offlinetracks from artists where artistid = ? and userid = ?;";

			c = getReadableDb().rawQuery(query,
					new String[] { Integer.toString(artistId),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetArtistOfflineTracksCount");
				return 0;
			}

			if (c.moveToFirst()) {
				return DbExpressionHelper.getInt(c, "offlinetracks");
			}

			return 0;

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDal GetArtistOfflineTracksCount", ex);
			return 0;
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<ArtistModel> getOfflineArtists() {
		List<ArtistModel> uniqueArtists = new ArrayList<ArtistModel>();
		Cursor c = null;
		try {
			String query = "select * from artists where userid= ? and offlinetracks > 0";
			c = getReadableDb().rawQuery(query, new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetOfflineArtists");
				return new ArrayList<ArtistModel>();
			}

			if (c.moveToFirst()) {
				do {
					ArtistModel model = new ArtistModel();

					MobileArtist artistDetail = new MobileArtist();

					artistDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					artistDetail.setModuleId(DbExpressionHelper.getUuid(c, "artistmoduleid"));
					artistDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					artistDetail.setArtistPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					artistDetail.setArtistLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					artistDetail.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					artistDetail.setTrackCount(DbExpressionHelper.getInt(c, "trackcount"));
					artistDetail.setAlbumCount(DbExpressionHelper.getInt(c, "albumcount"));
					artistDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));

					GenreInfo[] genres;
					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					artistDetail.setGenres(genres);

					model.setArtistInfo(artistDetail);

					uniqueArtists.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return uniqueArtists;

		} catch (Exception ex) {
			_logger.error("MusicDataDal GetOfflineArtists", ex);
			return new ArrayList<ArtistModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<ArtistModel> getMyArtists() {
		Cursor c = null;
		try {
			String query = "select ar.artistid ,ar.artistmoduleid ,ar.artistname ,ar.smallimageurl ,ar.largeimageurl ,ar.fanscount ,ar.trackcount ,ar.albumcount, ar.isuserfan, ar.genres from myartists ma inner join artists ar on ma.artistid = ar.artistid and ma.userid = ar.userid where ma.userid = ?;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetMyArtists");
				return new ArrayList<ArtistModel>();
			}

			List<ArtistModel> artists = new ArrayList<ArtistModel>();

			if (c.moveToFirst()) {
				do {
					ArtistModel model = new ArtistModel();
					MobileArtist artistDetail = new MobileArtist();

					artistDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					artistDetail.setModuleId(DbExpressionHelper.getUuid(c, "artistmoduleid"));
					artistDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					artistDetail.setArtistPhoto(DbExpressionHelper.getString(c, "smallimageurl"));
					artistDetail.setArtistLargePhoto(DbExpressionHelper.getString(c, "largeimageurl"));
					artistDetail.setFansCount(DbExpressionHelper.getInt(c, "fanscount"));
					artistDetail.setTrackCount(DbExpressionHelper.getInt(c, "trackcount"));
					artistDetail.setAlbumCount(DbExpressionHelper.getInt(c, "albumcount"));
					artistDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan"));

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					artistDetail.setGenres(genres);

					model.setArtistInfo(artistDetail);

					artists.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return artists;

		} catch (Exception ex) {
			_logger.error("Get My Artists", ex);
			return new ArrayList<ArtistModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<TrackModel> getLocalRecentTracks(int trackCount) {
		Cursor c = null;
		try {
			String query = "select tr.trackid ,tr.trackmoduleid ,tr.albumid ,tr.trackname ,tr.albumname ,tr.artistname ,tr.artistid ,tr.duration ,tr.positioninalbum ,tr.smallimageurl, tr.largeimageurl, tr.isstreamable,tr.ispreview, tr.isowner ,tr.isuserfan, tr.isexplicit, tr.genres, tr.likemark, tr.stationid, tr.stationurl from recentlyplayed rp inner join tracks tr on rp.trackid = tr.trackid and rp.userid = tr.userid where rp.userid = ? order by rp.dateplayed desc limit ? ;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { settings.getUserId().toString(),
							Integer.toString(trackCount) });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetRecentlyPlayedTracks");
				return new ArrayList<TrackModel>();
			}

			List<TrackModel> uniqueTrackIds = new ArrayList<TrackModel>();
			if (c.moveToFirst()) {
				do {
					MobileFullTrack trackDetail = new MobileFullTrack();

					trackDetail.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					trackDetail.setModuleId(DbExpressionHelper.getUuid(c, "trackmoduleid"));
					trackDetail.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					trackDetail.setTrackName(DbExpressionHelper.getString(c, "trackname"));
					trackDetail.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					trackDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					trackDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					trackDetail.setTrackDuration(DbExpressionHelper.getInt(c, "duration"));
					trackDetail.setTrackNumber(DbExpressionHelper.getInt(c, "positioninalbum"));
					trackDetail.setImageUrl(DbExpressionHelper.getString(c, "smallimageurl"));
					trackDetail.setLargeImageUrl(DbExpressionHelper.getString(c, "largeimageurl"));
					trackDetail.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable").booleanValue());
					trackDetail.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner").booleanValue());
					trackDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan").booleanValue());
					trackDetail.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());
					trackDetail.setLikeMark(DbExpressionHelper.getInt(c, "likemark"));
					trackDetail.setStationId(DbExpressionHelper.getString(c, "stationid"));
					trackDetail.setStationUrl(DbExpressionHelper.getString(c, "stationurl"));

					GenreInfo[] genres;
					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetail.setGenres(genres);

					// a track without a stored preview flag is a preview when it is neither streamable nor owned
					trackDetail.setIsPreview(DbExpressionHelper.getNullableBoolean(c, "ispreview") == null
							? !trackDetail.getIsStreamable() && !trackDetail.getIsOwner()
							: DbExpressionHelper.getNullableBoolean(c, "ispreview").booleanValue());

					// Passing null makes createTrackModel attach the cached download info for the
					// track.
					TrackModel model = createTrackModel(trackDetail,
							null);

					uniqueTrackIds.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return uniqueTrackIds;

		} catch (Exception ex) {
			_logger.debug("MusicDataDal GetMyTracks", ex);
			return new ArrayList<TrackModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Single-id wrapper around getTracksByIds that returns null when the track is not stored for
	 * this user.
	 */
	public TrackModel getTrackModel(Integer trackId) {
		List<Integer> trackIds = new ArrayList<Integer>(Arrays.asList(trackId));
		List<TrackModel> trackModels = getTracksByIds(trackIds);
		if (trackModels == null || trackModels.size() == 0) {
			return null;
		}

		return trackModels.get(0);
	}

	@Override
	public List<TrackModel> getMyTracks(boolean onlyOwned) {
		Cursor cursor = null;
		try {
			String query = "select tr.trackid ,tr.trackmoduleid ,tr.albumid ,tr.trackname ,tr.albumname ,tr.artistname ,tr.artistid , tr.duration ,tr.positioninalbum ,tr.smallimageurl, tr.largeimageurl, tr.isstreamable, tr.ispreview, tr.isowner ,tr.isuserfan, tr.isexplicit, tr.genres, tr.likemark, mt.dateadded, tr.stationid, tr.stationurl from mytracks mt inner join tracks tr on mt.trackid = tr.trackid and mt.userid = tr.userid";

			// The suffix adds the isowner filter, and the semicolon closes the statement either
			// way.
			query += (onlyOwned ? " where mt.userid = ? AND tr.isowner = 1;"
					: " where mt.userid = ?;");

			cursor = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in GetMyTracks");
			}

			List<TrackModel> songs = new ArrayList<TrackModel>();

			if (cursor.moveToFirst()) {
				do {
					MobileFullTrack trackDetail = new MobileFullTrack();
					trackDetail.setTrackId(DbExpressionHelper.getInt(cursor, "trackid"));
					trackDetail.setModuleId(DbExpressionHelper.getUuid(cursor, "trackmoduleid"));
					trackDetail.setAlbumId(DbExpressionHelper.getInt(cursor, "albumid"));
					trackDetail.setTrackName(DbExpressionHelper.getString(cursor, "trackname"));
					trackDetail.setAlbumName(DbExpressionHelper.getString(cursor, "albumname"));
					trackDetail.setArtistName(DbExpressionHelper.getString(cursor, "artistname"));
					trackDetail.setArtistId(DbExpressionHelper.getInt(cursor, "artistid"));
					trackDetail.setTrackDuration(DbExpressionHelper.getInt(cursor, "duration"));
					trackDetail.setTrackNumber(DbExpressionHelper.getInt(cursor, "positioninalbum"));
					trackDetail.setImageUrl(DbExpressionHelper.getString(cursor, "smallimageurl"));
					trackDetail.setLargeImageUrl(DbExpressionHelper.getString(cursor, "largeimageurl"));
					trackDetail.setIsStreamable(DbExpressionHelper.getBoolean(cursor, "isstreamable").booleanValue());
					trackDetail.setIsOwner(DbExpressionHelper.getBoolean(cursor, "isowner").booleanValue());
					trackDetail.setIsUserFan(DbExpressionHelper.getBoolean(cursor, "isuserfan").booleanValue());
					// dateadded comes from the mytracks link, not from the tracks row.
					trackDetail.setDateUserAdded(DbExpressionHelper.getTimeUtils(cursor, "dateadded"));
					trackDetail.setIsPreview(DbExpressionHelper.getNullableBoolean(cursor, "ispreview") == null
							? !trackDetail.getIsStreamable() && !trackDetail.getIsOwner()
							: DbExpressionHelper.getNullableBoolean(cursor, "ispreview").booleanValue());
					trackDetail.setIsExplicit(DbExpressionHelper.getBoolean(cursor, "isexplicit").booleanValue());
					trackDetail.setLikeMark(DbExpressionHelper.getInt(cursor, "likemark"));
					trackDetail.setStationId(DbExpressionHelper.getString(cursor, "stationid"));
					trackDetail.setStationUrl(DbExpressionHelper.getString(cursor, "stationurl"));

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(cursor, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetail.setGenres(genres);

					TrackModel model = createTrackModel(
							trackDetail, null);

					songs.add(model);

				} while (cursor.moveToNext());
				cursor.close();
			}

			// offline tracks missing from the user's tracks are appended
			List<TrackModel> offlineTracks = getDownloadedTracks();
			// Duplicates are found by comparing track ids against every track already collected,
			// so the pass scales with both list sizes.
			for (TrackModel offlineTrack : offlineTracks) {
				boolean exists = false;
				for (TrackModel track : songs) {
					if (offlineTrack.getTrackInfo().getTrackId() == track.getTrackInfo().getTrackId()) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					if (onlyOwned) {
						// Offline extras did not pass the isowner filter, so with onlyOwned only
						// those whose download is an mp3 are added.
						if (offlineTrack.getDownloadInfo().getIsmp3() == 1) {
							songs.add(offlineTrack);
						}
					} else {
						songs.add(offlineTrack);
					}
				}
			}

			return songs;
		} catch (Exception ex) {
			_logger.debug("Get My Tracks", ex);
			return new ArrayList<TrackModel>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<TrackModel> getAlbumTracks(int albumId) {
		Cursor c = null;

		try {
			String query = "select trackid ,trackmoduleid ,albumid ,trackname ,albumname ,artistname ,artistid ,duration ,positioninalbum ,smallimageurl, largeimageurl, isstreamable, ispreview, isowner, isuserfan, isexplicit, genres, likemark, stationid, stationurl from tracks where albumid = ? and userid = ?;";

			c = getReadableDb().rawQuery(
					query,
					new String[] { Integer.toString(albumId),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetTracksByAlbumId");
				return new ArrayList<TrackModel>();
			}

			List<TrackModel> albumTrackIds = new ArrayList<TrackModel>();
			if (c.moveToFirst()) {
				do {
					MobileFullTrack trackDetail = new MobileFullTrack();

					trackDetail.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					trackDetail.setModuleId(DbExpressionHelper.getUuid(c, "trackmoduleid"));
					trackDetail.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					trackDetail.setTrackName(DbExpressionHelper.getString(c, "trackname"));
					trackDetail.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					trackDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					trackDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					trackDetail.setTrackDuration(DbExpressionHelper.getInt(c, "duration"));
					trackDetail.setTrackNumber(DbExpressionHelper.getInt(c, "positioninalbum"));
					trackDetail.setImageUrl(DbExpressionHelper.getString(c, "smallimageurl"));
					trackDetail.setLargeImageUrl(DbExpressionHelper.getString(c, "largeimageurl"));
					trackDetail.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable").booleanValue());
					trackDetail.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner").booleanValue());
					trackDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan").booleanValue());
					trackDetail.setIsPreview(DbExpressionHelper.getNullableBoolean(c, "ispreview") == null
							? !trackDetail.getIsStreamable() && !trackDetail.getIsOwner()
							: DbExpressionHelper.getNullableBoolean(c, "ispreview").booleanValue());
					trackDetail.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());
					trackDetail.setLikeMark(DbExpressionHelper.getInt(c, "likemark"));
					trackDetail.setStationId(DbExpressionHelper.getString(c, "stationid"));
					trackDetail.setStationUrl(DbExpressionHelper.getString(c, "stationurl"));

					GenreInfo[] genres;
					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetail.setGenres(genres);

					TrackModel model = createTrackModel(trackDetail,
							null);

					albumTrackIds.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return albumTrackIds;

		} catch (Exception ex) {
			_logger.error("Get Tracks By AlbumId ", ex);
			return new ArrayList<TrackModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * The "(?)" placeholder is expanded to one parameter per id. Example: ids [7, 9] give "in
	 * (?,?)" with arguments [userId, "7", "9"]. Rows come back in database order, not in the order
	 * of trackIds, which is why getQueueTracks and getPlaylistTracks query one id at a time and
	 * reorder.
	 */
	public List<TrackModel> getTracksByIds(List<Integer> trackIds) {
		Cursor c = null;
		try {
			String query = "select trackid ,trackmoduleid ,albumid ,trackname ,albumname ,artistname ,artistid ,duration , positioninalbum, smallimageurl, largeimageurl, isstreamable, ispreview, isowner, isuserfan, isexplicit, genres, likemark, radioposition, stationid, stationurl from tracks where userid = ? and trackid in (?);";

			String whereClause = Utils.join(Collections.nCopies(trackIds.size(), "?"), ",");
			List<String> args = new ArrayList<String>();
			args.add(settings.getUserId().toString());
			for (Integer trackId : trackIds)
				args.add(String.valueOf(trackId));
			c = getReadableDb().rawQuery(query.replace("(?)", "(" + whereClause + ")"), args.toArray(new String[0]));

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetTracksInfos");
				return new ArrayList<TrackModel>();
			}

			List<TrackModel> uniqueTrackIds = new ArrayList<TrackModel>();
			if (c.moveToFirst()) {
				do {
					MobileFullTrack trackDetail = new MobileFullTrack();

					trackDetail.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					trackDetail.setModuleId(DbExpressionHelper.getUuid(c, "trackmoduleid"));
					trackDetail.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					trackDetail.setTrackName(DbExpressionHelper.getString(c, "trackname"));
					trackDetail.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					trackDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					trackDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					trackDetail.setTrackDuration(DbExpressionHelper.getInt(c, "duration"));
					trackDetail.setTrackNumber(DbExpressionHelper.getInt(c, "positioninalbum"));
					trackDetail.setImageUrl(DbExpressionHelper.getString(c, "smallimageurl"));
					trackDetail.setLargeImageUrl(DbExpressionHelper.getString(c, "largeimageurl"));
					trackDetail.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable").booleanValue());
					trackDetail.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner").booleanValue());
					trackDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan").booleanValue());
					trackDetail.setIsPreview(DbExpressionHelper.getBoolean(c, "ispreview") == null
							? !trackDetail.getIsStreamable() && !trackDetail.getIsOwner()
							: DbExpressionHelper.getNullableBoolean(c, "ispreview").booleanValue());
					trackDetail.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());
					trackDetail.setLikeMark(DbExpressionHelper.getInt(c, "likemark"));
					// radioposition is read only by this method, getLikedTracks and
					// getDownloadedTracks; the other readers leave it unset.
					trackDetail.setRadioPosition(DbExpressionHelper.getInt(c, "radioposition"));
					trackDetail.setStationId(DbExpressionHelper.getString(c, "stationid"));
					trackDetail.setStationUrl(DbExpressionHelper.getString(c, "stationurl"));

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetail.setGenres(genres);

					TrackModel model = createTrackModel(trackDetail,
							null);

					uniqueTrackIds.add(model);

				} while (c.moveToNext());
				c.close();
			}

			return uniqueTrackIds;

		} catch (Exception ex) {
			_logger.debug("MusicDataDal GetTrackInfos", ex);
			return new ArrayList<TrackModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<TrackModel> getLikedTracks() {
		Cursor cursor2 = null;
		try {
			String query = "select * from tracks where userid=? and likemark=1;";

			cursor2 = getReadableDb().rawQuery(
					query,
					new String[] { settings.getUserId().toString() });

			if (cursor2 == null || cursor2.getCount() == 0) {
				if (cursor2 != null)
					cursor2.close();
				_logger.info("No Results found in getLikedTracks");
				return new ArrayList<TrackModel>();
			}

			List<TrackModel> recentTracksModels = new ArrayList<TrackModel>();
			if (cursor2.moveToFirst()) {
				do {
					MobileFullTrack trackDetails = new MobileFullTrack();

					trackDetails.setTrackId(DbExpressionHelper.getInt(cursor2, "trackid"));
					trackDetails.setModuleId(DbExpressionHelper.getUuid(cursor2, "trackmoduleid"));
					trackDetails.setAlbumId(DbExpressionHelper.getInt(cursor2, "albumid"));
					trackDetails.setTrackName(DbExpressionHelper.getString(cursor2, "trackname"));
					trackDetails.setAlbumName(DbExpressionHelper.getString(cursor2, "albumname"));
					trackDetails.setArtistName(DbExpressionHelper.getString(cursor2, "artistname"));
					trackDetails.setArtistId(DbExpressionHelper.getInt(cursor2, "artistid"));
					trackDetails.setTrackDuration(DbExpressionHelper.getInt(cursor2, "duration"));
					trackDetails.setTrackNumber(DbExpressionHelper.getInt(cursor2, "positioninalbum"));
					trackDetails.setImageUrl(DbExpressionHelper.getString(cursor2, "smallimageurl"));
					trackDetails.setLargeImageUrl(DbExpressionHelper.getString(cursor2, "largeimageurl"));
					trackDetails.setIsStreamable(DbExpressionHelper.getBoolean(cursor2, "isstreamable").booleanValue());
					trackDetails.setIsOwner(DbExpressionHelper.getBoolean(cursor2, "isowner").booleanValue());
					trackDetails.setIsUserFan(DbExpressionHelper.getBoolean(cursor2, "isuserfan").booleanValue());
					trackDetails.setIsPreview(
							DbExpressionHelper.getBoolean(cursor2, "ispreview") == null
									? !trackDetails.getIsStreamable() && !trackDetails.getIsOwner()
									: DbExpressionHelper.getNullableBoolean(cursor2, "ispreview").booleanValue());
					trackDetails.setIsExplicit(DbExpressionHelper.getBoolean(cursor2, "isexplicit").booleanValue());
					trackDetails.setLikeMark(DbExpressionHelper.getInt(cursor2, "likemark"));
					trackDetails.setRadioPosition(DbExpressionHelper.getInt(cursor2, "radioposition"));
					trackDetails.setStationId(DbExpressionHelper.getString(cursor2, "stationid"));
					trackDetails.setStationUrl(DbExpressionHelper.getString(cursor2, "stationurl"));

					GenreInfo[] genres;

					try {
						genres = new Gson().fromJson(DbExpressionHelper.getString(cursor2, "genres"),
								new TypeToken<GenreInfo[]>() {
								}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetails.setGenres(genres);

					TrackModel track = createTrackModel(
							trackDetails, null);

					recentTracksModels.add(track);

				} while (cursor2.moveToNext());
				cursor2.close();
			}
			return recentTracksModels;

		} catch (Exception ex2) {
			_logger.debug("MusicDataDal getLikedTracks", ex2);
			return new ArrayList<TrackModel>();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
		}
	}

	@Override
	public List<TrackModel> getDownloadedTracks() {
		Cursor c = null;
		try {
			String query = "select tr.trackid ,tr.trackmoduleid ,tr.albumid ,tr.trackname ,tr.albumname ,tr.artistname ,tr.artistid ,tr.duration ,tr.positioninalbum ,tr.smallimageurl, tr.largeimageurl, tr.isstreamable, tr.ispreview, tr.isowner ,tr.isuserfan, tr.isexplicit, tr.genres, tr.likemark, tr.radioposition, tr.stationid, tr.stationurl, di.datecreated, di.dateupdated, di.DownloadUrl, di.expirationdate, di.isoffline, di.requestid, di.sdpath, di.status, di.isowned, di.ispreview, di.totalbytes, di.bytesdownloadedsofar, di.encryptalgorithmversion, di.ismp3 from downloadinfo di inner join tracks tr on di.trackid = tr.trackid and di.userid = tr.userid where di.isoffline = 1 and di.userid = ?;";

			c = getReadableDb().rawQuery(
					query, new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetOfflineTracks");
				return new ArrayList<TrackModel>();
			}

			List<TrackModel> songs = new ArrayList<TrackModel>();

			if (c.moveToFirst()) {
				do {
					MobileFullTrack trackDetail = new MobileFullTrack();

					trackDetail.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					trackDetail.setModuleId(DbExpressionHelper.getUuid(c, "trackmoduleid"));
					trackDetail.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					trackDetail.setTrackName(DbExpressionHelper.getString(c, "trackname"));
					trackDetail.setAlbumName(DbExpressionHelper.getString(c, "albumname"));
					trackDetail.setArtistName(DbExpressionHelper.getString(c, "artistname"));
					trackDetail.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					trackDetail.setTrackDuration(DbExpressionHelper.getInt(c, "duration"));
					trackDetail.setTrackNumber(DbExpressionHelper.getInt(c, "positioninalbum"));
					trackDetail.setImageUrl(DbExpressionHelper.getString(c, "smallimageurl"));
					trackDetail.setLargeImageUrl(DbExpressionHelper.getString(c, "largeimageurl"));
					trackDetail.setIsStreamable(DbExpressionHelper.getBoolean(c, "isstreamable").booleanValue());
					trackDetail.setIsOwner(DbExpressionHelper.getBoolean(c, "isowner").booleanValue());
					trackDetail.setIsUserFan(DbExpressionHelper.getBoolean(c, "isuserfan").booleanValue());
					trackDetail.setIsExplicit(DbExpressionHelper.getBoolean(c, "isexplicit").booleanValue());
					trackDetail.setLikeMark(DbExpressionHelper.getInt(c, "likemark"));
					trackDetail.setRadioPosition(DbExpressionHelper.getInt(c, "radioposition"));
					trackDetail.setStationId(DbExpressionHelper.getString(c, "stationid"));
					trackDetail.setStationUrl(DbExpressionHelper.getString(c, "stationurl"));

					GenreInfo[] genres;

					try {
						genres = new Gson()
								.fromJson(
										DbExpressionHelper.getString(c, "genres"),
										new TypeToken<GenreInfo[]>() {
										}.getType());

					} catch (Exception ex) {
						ex.printStackTrace();
						genres = null;
					}

					trackDetail.setGenres(genres);

					DownloadDTO info = new DownloadDTO();
					info.setUserId(settings.getUserId());
					info.setDateCreated(DbExpressionHelper.getTimeUtils(c, "datecreated"));
					info.setDateUpdated(DbExpressionHelper.getTimeUtils(c, "dateupdated"));
					info.setDownloadUrl(DbExpressionHelper.getString(c, "DownloadUrl"));
					info.setExpirationDate(DbExpressionHelper.getTimeUtils(c, "expirationdate"));
					info.setIsOffline(DbExpressionHelper.getInt(c, "isoffline"));
					info.setIsStreamable(DbExpressionHelper.getInt(c, "isstreamable"));
					info.setRequestId(getLongColumn(c, "requestid"));
					info.setSdPath(DbExpressionHelper.getString(c, "sdpath"));
					// status holds an enum ordinal, as written by saveDownload and
					// updateDownloadStatus. A value outside DownloadStatus.values() throws, and
					// the catch below then returns an empty list.
					info.setStatus(DownloadStatus.values()[DbExpressionHelper.getInt(c, "status")]);
					info.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					info.setAlbumId(DbExpressionHelper.getInt(c, "albumid"));
					info.setArtistId(DbExpressionHelper.getInt(c, "artistid"));
					info.setIsOwned(DbExpressionHelper.getInt(c, "isowned"));
					info.setIsPreview(DbExpressionHelper.getInt(c, "ispreview"));
					info.setTotalBytes((long) DbExpressionHelper.getInt(c, "totalbytes"));
					info.setBytesDownloadedSoFar((long) DbExpressionHelper.getInt(c, "bytesdownloadedsofar"));
					info.setEncryptAlgorithmVersion(DbExpressionHelper.getInt(c, "encryptalgorithmversion"));
					info.setIsmp3(DbExpressionHelper.getInt(c, "ismp3"));

					// For offline tracks the date added is the download row's creation date.
					trackDetail.setDateUserAdded(info.getDateCreated());
					trackDetail.setIsPreview(DbExpressionHelper.getNullableBoolean(c, "ispreview") == null
							? !trackDetail.getIsStreamable() && !trackDetail.getIsOwner()
							: DbExpressionHelper.getNullableBoolean(c, "ispreview").booleanValue());

					TrackModel track = new TrackModel();
					track.setTrackInfo(trackDetail);
					track.setDownloadInfo(info);

					songs.add(track);

				} while (c.moveToNext());
				c.close();
			}

			return songs;

		} catch (Exception ex) {
			_logger.debug("Get My Offline Tracks", ex);
			return new ArrayList<TrackModel>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public int countArtistOfflineTracks(int artistId) {
		long val = 0;
		try {
			String countQuery = "select count (*) from downloadinfo where artistid = ? and userid = ? and status <> 0;";

			val = DatabaseUtils.longForQuery(getReadableDb(),
					countQuery,
					new String[] { Integer.toString(artistId), settings
							.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error("music data dal GetArtistOfflineTracksCount ", ex);
			return 0;
		}
		return (int) val;
	}

	@Override
	public int countAlbumOfflineTracks(int albumId) {
		String countQuery = "select count(*) from downloadinfo where albumid = ? and userid = ? and status <> 0;";

		long numberofofflinetracks = 0;
		try {
			SQLiteDatabase db = getReadableDb();

			numberofofflinetracks = DatabaseUtils.longForQuery(
					db, countQuery, new String[] {
							Integer.toString(albumId),
							settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error("getnumberofofflinetracks from downloadinfo",
					ex);
			return 0;
		}
		return (int) numberofofflinetracks;
	}

	@Override
	public int getOfflineTrackCountForAlbum(int albumId) {
		Cursor c = null;
		try {
			String query = "select offlinetracks from albums where albumid = ? and userid = ?;";

			c = getReadableDb().rawQuery(query,
					new String[] { Integer.toString(albumId),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in GetAlbumOfflineTracksCount");
				return 0;
			}

			if (c.moveToFirst()) {
				return DbExpressionHelper.getInt(c, "offlinetracks");
			}

			return 0;

		} catch (Exception ex) {
			_logger.error("MusicDataDal GetAlbumOfflineTracksCount", ex);
			return 0;
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<GenreInfo> getGenres() {
		Cursor c = null;
		try {
			String query = "select * from genres where userid = ? order by name;";

			c = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in getGenres()");
				return new ArrayList<GenreInfo>();
			}

			List<GenreInfo> genres = new ArrayList<GenreInfo>();
			if (c.moveToFirst()) {
				do {
					GenreInfo genre = new GenreInfo();
					genre.setGenreId(DbExpressionHelper.getInt(c, "genreid"));
					genre.setName(DbExpressionHelper.getString(c, "name"));
					genre.setTagType(DbExpressionHelper.getInt(c, "tagtype"));
					genre.setDescription(DbExpressionHelper.getString(c, "description"));
					genre.setImageUrl(DbExpressionHelper.getString(c, "imageurl"));
					genre.setIconUrl(DbExpressionHelper.getString(c, "iconurl"));
					genre.setInNewReleases(DbExpressionHelper.getBooleanFromInt(c, "innew").booleanValue());
					genre.setInTopTracks(DbExpressionHelper.getBooleanFromInt(c, "intop").booleanValue());

					genres.add(genre);

				} while (c.moveToNext());
				c.close();
			}

			return genres;

		} catch (Exception ex) {
			ex.printStackTrace();
			return new ArrayList<GenreInfo>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<PopupModel> getPopups() {
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery("select * from popups",
					new String[0]);

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in Popups");
				return new ArrayList<PopupModel>();
			}

			List<PopupModel> models = new ArrayList<PopupModel>();

			if (cursor.moveToFirst()) {
				do {
					PopupModel model = new PopupModel();
					model.setLastDate(DbExpressionHelper.getLong(cursor, "lastDate"));
					model.setPopupName(DbExpressionHelper.getString(cursor, "popupname"));
					model.setInitialPeriod(DbExpressionHelper.getInt(cursor, "initialPeriod"));
					model.setCountTimes(DbExpressionHelper.getInt(cursor, "countTimes"));
					model.setPeriodicity(DbExpressionHelper.getInt(cursor, "periodicity"));
					model.setMaxTimes(DbExpressionHelper.getInt(cursor, "maxTimes"));
					model.setPriority(DbExpressionHelper.getInt(cursor, "priority"));

					int isMet = DbExpressionHelper.getInt(cursor, "isMet");

					model.setMet(isMet == 1);

					models.add(model);

				} while (cursor.moveToNext());

				cursor.close();
			}

			return models;

		} catch (Exception ex) {
			_logger.error("MusicDataDAl popups error ", ex);
			return new ArrayList<PopupModel>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<PopupModel> getPendingPopups() {
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery("select * from popups where isMet=?;",
					new String[] { "0" });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in Popups");
				return new ArrayList<PopupModel>();
			}

			List<PopupModel> models = new ArrayList<PopupModel>();

			if (cursor.moveToFirst()) {
				do {
					PopupModel model = new PopupModel();
					model.setLastDate(DbExpressionHelper.getLong(cursor, "lastDate"));
					model.setPopupName(DbExpressionHelper.getString(cursor, "popupname"));
					model.setInitialPeriod(DbExpressionHelper.getInt(cursor, "initialPeriod"));
					model.setCountTimes(DbExpressionHelper.getInt(cursor, "countTimes"));
					model.setPeriodicity(DbExpressionHelper.getInt(cursor, "periodicity"));
					model.setMaxTimes(DbExpressionHelper.getInt(cursor, "maxTimes"));
					model.setPriority(DbExpressionHelper.getInt(cursor, "priority"));
					model.setMet(false);

					models.add(model);

				} while (cursor.moveToNext());

				cursor.close();
			}

			return models;

		} catch (Exception ex) {
			_logger.error("MusicDataDAl popups error ", ex);
			return new ArrayList<PopupModel>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<String> getPendingEvents() {
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery("select * from events where sent=?;",
					new String[] { "0" });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in PlaylistsOfflineActions");
				return new ArrayList<String>();
			}

			List<String> names = new ArrayList<String>();

			if (cursor.moveToFirst()) {
				do {
					names.add(DbExpressionHelper.getString(cursor, "event"));

				} while (cursor.moveToNext());

				cursor.close();
			}

			return names;

		} catch (Exception ex) {
			_logger.error("MusicDataDAl not send events ", ex);
			return new ArrayList<String>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void resetDownloadCache() {
		synchronized (DownloadInfoCr) {
			if (_allDownloadInfos != null && _allDownloadInfos.size() > 0) {
				_allDownloadInfos.clear();
			}
		}
	}

	/**
	 * Deletes the current user's top tracks list, which addTopTrack fills.
	 */
	@Override
	public void clearTopTracks() {
		try {
			getWritableDb()
					.delete("toptracks", "userid=?",
							new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal RemoveTopTracks", ex);
		}
	}

	@Override
	public void clearGenres() {
		try {
			getWritableDb().delete(
					"genres",
					"userid = ?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal - clear genres error", ex);
		}
	}

	/**
	 * Deletes the current user's download rows that are not offline, then drops and reloads the
	 * cache. All three steps run under the cache lock, so no other thread reads cached entries for
	 * rows that were just deleted. resetDownloadCache takes the same lock again, which Java allows
	 * because monitors are reentrant.
	 */
	@Override
	public void deleteNonOfflineDownloads() {
		try {
			synchronized (DownloadInfoCr) {
				getWritableDb()
						.delete("downloadinfo",
								"isoffline= ? and userid= ?",
								new String[] {
										"0",
										settings.getUserId().toString() });

				resetDownloadCache();

				// The returned map is not used here. The call refills the cache from the table
				// while the lock is still held.
				getDownloadMap();
			}

		} catch (Exception ex) {
			_logger.error("MusicDataDal  UpdateLastPlayedTrack ", ex);
		}
	}

	/**
	 * Deletes buffer state rows already marked sent by markBufferStatesSent.
	 */
	@Override
	public void deleteSentBufferStates() {
		try {
			getWritableDb().delete(
					"bufferstateinfo",
					"userid = ? and issent = 1",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDal - removeSentBufferInfos ",
					ex);
		}
	}

	@Override
	public List<TrackModel> getQueueTracks() {
		try {
			String query = "select items from queuetracks where userid = ?;";

			String jsonItems = DatabaseUtils.stringForQuery(getReadableDb(),
					query, new String[] { settings.getUserId().toString() });

			if (Utils.isNullOrBlank(jsonItems)) {
				return new ArrayList<TrackModel>();
			}

			List<QueueItem> items = new Gson().fromJson(
					jsonItems, new TypeToken<ArrayList<QueueItem>>() {
					}.getType());

			List<TrackModel> tracks = new ArrayList<TrackModel>();
			// One query per item. Items whose track is not stored for this user are dropped.
			for (QueueItem item : items) {
				List<TrackModel> tracks2 = getTracksByIds(
						Arrays.asList(Integer.valueOf(item.getTrackId())));
				if (tracks2 != null && tracks2.size() > 0) {
					tracks.add(tracks2.get(0));
				}
			}

			List<TrackModel> track2 = new ArrayList<TrackModel>();
			// The second pass walks the items in stored order and copies the first matching track,
			// so a track queued twice gets two copies with their own positions. Example: items
			// (5,0), (8,1), (5,2) give copies 5@0, 8@1 and 5@2.
			for (QueueItem item : items) {
				for (TrackModel trackModel : tracks) {
					if (trackModel.getTrackInfo().getTrackId() == item.getTrackId()) {
						TrackModel track = trackModel.copy();
						track.setQueuePosition(item.getPosition());
						track2.add(track);
						break;
					}
				}
			}
			return track2;

		} catch (Exception ex) {
			_logger.debug("MusicDataDal GetQueueItems2", ex);
		}

		return null;
	}

	/**
	 * Stores the queue as a JSON list of track id and queue position pairs, replacing the previous
	 * list. An empty list clears the queue's tracks; resetQueue and saveQueue rely on that.
	 */
	@Override
	public void saveQueueTracks(List<TrackModel> tracks) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid())) {
				return;
			}

			List<QueueItem> items = new ArrayList<QueueItem>();
			for (TrackModel track : tracks) {
				// Queue positions are taken as given from each TrackModel; unlike
				// setPlaylistTracks, nothing is sorted or renumbered here.
				items.add(new QueueItem(track.getTrackInfo().getTrackId(), track
						.getQueuePosition()));
			}

			String queueItems = DbExpressionHelper
					.insertReplace("queuetracks")
					.build(new DbParam[] { DbParam.of("userid", userId),
							DbParam.of("items", new Gson().toJson(items)) });

			getWritableDb().execSQL(queueItems);

		} catch (Exception e) {
			_logger.error(
					"music data dal UpdateQueue ", e);
		}
	}

	@Override
	public void setArtistOfflineTrackCount(int artistId, int offlineTracks) {
		if (getArtistById(artistId) != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("offlinetracks", Integer.valueOf(offlineTracks));

				getWritableDb().update(
						"artists",
						values,
						"artistid= ? and userid= ?",
						new String[] { Integer.toString(artistId),
								settings.getUserId().toString() });

			} catch (Exception e) {
				_logger.error(
						"music data dal UpdateArtistOfflineTracksCount ",
						e);
			}
		}
	}

	@Override
	public void setAlbumOfflineTrackCount(int albumId, int offlineTracks) {
		try {
			if (getAlbumById(albumId) != null) {
				ContentValues values = new ContentValues();
				values.put("offlinetracks", Integer.valueOf(offlineTracks));

				getWritableDb().update(
						"albums",
						values,
						"albumid= ? and userid= ?",
						new String[] { Integer.toString(albumId),
								settings.getUserId().toString() });
			}
		} catch (Exception e) {
			_logger.error(
					"music data dal UpdateAlbumOfflineTracksCount ",
					e);
		}
	}

	@Override
	public void addToMyTracks(MobileFullTrack trackDetails) {
		try {
			UUID userId = settings.getUserId();
			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			if (trackDetails == null)
				return;

			String query = DbExpressionHelper
					.insertReplace("mytracks")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("trackid", trackDetails.getTrackId()),
							DbParam.of("dateadded",
									trackDetails.getDateUserAdded() == UserSettings.getDefaultTimestamp()
											? TimeUtils.getCurrentDate()
											: trackDetails.getDateUserAdded()) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("MusicDataDal AddTrackInMyTracks ", ex);
		}
	}

	@Override
	public DownloadDTO getDownloadById(int trackId) {
		DownloadDTO info = null;
		synchronized (DownloadInfoCr) {
			try {
				HashMap<Integer, DownloadDTO> allDownloadInfos = getDownloadMap();

				if (allDownloadInfos == null || allDownloadInfos.size() <= 0) {
					info = new DownloadDTO();
					info.setStatus(DownloadStatus.Inactive);
					return info;
				}

				if (allDownloadInfos.containsKey(trackId)) {
					info = allDownloadInfos.get(trackId);
				} else {
					info = new DownloadDTO();
					info.setStatus(DownloadStatus.Inactive);
				}

			} catch (Exception ex) {
				_logger.error(
						"MusicDataDal GetDownloadInfoByTrackId: " + trackId,
						ex);
				return new DownloadDTO();
			}
		}

		return info;
	}

	@Override
	public List<DownloadDTO> getAlbumDownloads(int albumId) {
		try {
			List<DownloadDTO> downloads = new ArrayList<DownloadDTO>();
			synchronized (DownloadInfoCr) {
				for (DownloadDTO info : getDownloadMap().values()) {
					if (info.getAlbumId() == albumId) {
						downloads.add(info);
					}
				}
			}
			return downloads;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void resetQueue(boolean keepPlaylist) {
		try {
			saveQueueTracks(new ArrayList<TrackModel>());

			ContentValues values = new ContentValues();
			values.put("lastplayedposition", Integer.valueOf(0));
			values.put("repeat", Integer.valueOf(0));
			values.put("shuffle", Integer.valueOf(0));

			values.put("isradio", Integer.valueOf(0));
			values.put("radioid", "");
			values.put("radioname", "");
			values.put("lastradioposition", Integer.valueOf(0));

			if (!keepPlaylist) {
				values.put("isplaylist", Integer.valueOf(0));
				// The cleared playlist and owner ids are stored as the empty UUID string, not as
				// NULL.
				values.put("playlistid",
						EmptyUUID.emptyUuid().toString());
				values.put("playlistname", "");
				values.put("ownerid",
						EmptyUUID.emptyUuid().toString());
				values.put("ownernickname", "");
				values.put("playlistduration", Integer.valueOf(0));
			}

			getWritableDb().update(
					"queue",
					values,
					"userid=?", new String[] { settings
							.getUserId().toString() });
		} catch (Exception ex) {
			Log.d("MusicPlayer", ex.toString());

			_logger.error("MusicDataDal RemoveQueue ", ex);
		}
	}

	@Override
	public List<FanOfflineAction> getFanOfflineActions() {
		Cursor c = null;
		try {
			c = getReadableDb().rawQuery("select * from fanofflineactions;", new String[0]);

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in FanOfflineAction");
				return new ArrayList<FanOfflineAction>();
			}

			List<FanOfflineAction> actions = new ArrayList<FanOfflineAction>();

			if (c.moveToFirst()) {
				do {
					FanOfflineAction action = new FanOfflineAction();
					action.setItemId(DbExpressionHelper.getInt(c, "itemid"));
					action.setItemType(DbExpressionHelper.getString(c, "itemtype"));
					action.setStatus(DbExpressionHelper.getBooleanFromInt(c, "status").booleanValue());
					action.setTimestamp(DbExpressionHelper.getTimeUtils(c, "dateupdated"));

					actions.add(action);

				} while (c.moveToNext());
				c.close();
			}

			return actions;

		} catch (Exception ex) {
			_logger.error("MusicDataDAl GetAllOfflineFanActions ", ex);
			return new ArrayList<FanOfflineAction>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<DbBufferStateInfo> getBufferStates() {
		Cursor c = null;
		try {
			String query = "select trackid, downloadurl, networktype, connectiontype, preparestarttime, preparedtime, buffercompletetime, issent, isoffline, ispreload from bufferstateinfo where issent = 0 and userid = ?;";

			c = getReadableDb().rawQuery(
					query, new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in getBufferStateInfos");

				return new ArrayList<DbBufferStateInfo>();
			}

			List<DbBufferStateInfo> bufferInfos = new ArrayList<DbBufferStateInfo>();

			if (c.moveToFirst()) {
				do {
					DbBufferStateInfo item = new DbBufferStateInfo();
					item.setTrackId(DbExpressionHelper.getInt(c, "trackid"));
					item.setDownloadUrl(DbExpressionHelper.getString(c, "downloadurl"));
					item.setNetworkType(DbExpressionHelper.getString(c, "networktype"));
					item.setConnectionType(DbExpressionHelper.getString(c, "connectiontype"));
					item.setOffline(DbExpressionHelper.getBooleanFromInt(c, "isoffline").booleanValue());
					item.setPreload(DbExpressionHelper.getBooleanFromInt(c, "ispreload").booleanValue());

					// The three timing columns are parsed with
					// DbExpressionHelper.DateTimeFormatWithMillis only when non-empty. A null or
					// empty column leaves that time unset on the item.
					if (!Utils.isNullOrEmpty(DbExpressionHelper.getString(c, "preparestarttime"))) {
						item.setPrepareStartTime(TimeUtils.parseDate(
								DbExpressionHelper.getString(c, "preparestarttime"),
								DbExpressionHelper.DateTimeFormatWithMillis));
					}

					if (!Utils.isNullOrEmpty(DbExpressionHelper.getString(c, "preparedtime"))) {
						item.setPreparedTime(TimeUtils.parseDate(
								DbExpressionHelper.getString(c, "preparedtime"),
								DbExpressionHelper.DateTimeFormatWithMillis));
					}

					if (!Utils.isNullOrEmpty(DbExpressionHelper.getString(c, "buffercompletetime"))) {
						item.setBufferCompleteTime(TimeUtils.parseDate(
								DbExpressionHelper.getString(c, "buffercompletetime"),
								DbExpressionHelper.DateTimeFormatWithMillis));
					}

					bufferInfos.add(item);

				} while (c.moveToNext());
				c.close();
			}

			return bufferInfos;

		} catch (Exception ex) {
			_logger.error("Get bufferinfos ", ex);
			return new ArrayList<DbBufferStateInfo>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<PlaylistOfflineAction> getPlaylistOfflineActions() {
		Cursor c = null;
		try {
			String query = "select playlistid, status, dateupdated from playlistsofflineactions where userid=?;";

			c = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in PlaylistsOfflineActions");
				return new ArrayList<PlaylistOfflineAction>();
			}

			List<PlaylistOfflineAction> actions = new ArrayList<PlaylistOfflineAction>();

			if (c.moveToFirst()) {
				do {
					PlaylistOfflineAction action = new PlaylistOfflineAction();
					action.setPlaylistId(DbExpressionHelper.getUuid(c, "playlistid"));
					action.setStatus(DbExpressionHelper.getString(c, "status"));
					action.setWhen(DbExpressionHelper.getTimeUtils(c, "dateupdated"));

					actions.add(action);

				} while (c.moveToNext());
				c.close();
			}

			return actions;

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDAl GetAllPlaylistOfflineActions ", ex);
			return new ArrayList<PlaylistOfflineAction>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<TrackWithDateAdded> getTracksWithDateAdded() {
		Cursor cursor = null;
		try {
			String query = "select mt.trackid, mt.dateadded, tr.ispreview from mytracks mt inner join tracks tr on mt.trackid = tr.trackid and mt.userid = tr.userid where mt.userid = ?;";

			cursor = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in GetMyTrackIds");
				return new ArrayList<TrackWithDateAdded>();
			}

			List<TrackWithDateAdded> popularTracks = new ArrayList<TrackWithDateAdded>();

			if (cursor.moveToFirst()) {
				do {
					TrackWithDateAdded item = new TrackWithDateAdded();

					item.setTrackId(DbExpressionHelper.getInt(cursor, "trackid"));
					item.setDateAdded(DbExpressionHelper.getTimeUtils(cursor, "dateadded"));
					item.setIsPreview(DbExpressionHelper.getBoolean(cursor, "ispreview"));

					popularTracks.add(item);

				} while (cursor.moveToNext());

				cursor.close();
			}

			return popularTracks;

		} catch (Exception ex) {
			_logger.debug("Get My Tracks ids", ex);
			return new ArrayList<TrackWithDateAdded>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A SQL NULL, detected through getString returning null, gives 0. Any other value is read with
	 * getInt and widened to long. getDownloadedTracks uses this for requestid.
	 */
	private long getLongColumn(Cursor c, String columnName) {
		if (c.getString(c.getColumnIndexOrThrow(columnName)) == null) {
			return 0L;
		} else {
			return c.getInt(c.getColumnIndexOrThrow(columnName));
		}
	}

	@Override
	public HashMap<Integer, DownloadDTO> getDownloadMap() {
		synchronized (DownloadInfoCr) {
			Cursor cursor = null;
			try {
				// the download infos are cached until the cache is reset
				if (_allDownloadInfos != null && _allDownloadInfos.size() > 0) {
					return _allDownloadInfos;
				}

				// The new map is assigned to the field before the query runs, so saveDownload,
				// which only puts into a non-null map, writes into this map from then on.
				_allDownloadInfos = new HashMap<Integer, DownloadDTO>();

				String selectQuery = "select * from downloadinfo where userid= ? order by datecreated;";

				cursor = getReadableDb().rawQuery(
						selectQuery,
						new String[] { settings.getUserId().toString() });

				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						DownloadDTO info = new DownloadDTO();

						info.setUserId(settings.getUserId());
						info.setDateCreated(DbExpressionHelper.getTimeUtils(cursor, "datecreated"));
						info.setDateUpdated(DbExpressionHelper.getTimeUtils(cursor, "dateupdated"));
						info.setDownloadUrl(DbExpressionHelper.getString(cursor, "DownloadUrl"));
						info.setExpirationDate(DbExpressionHelper.getTimeUtils(cursor, "expirationdate"));
						info.setIsOffline(DbExpressionHelper.getInt(cursor, "isoffline"));
						info.setIsStreamable(DbExpressionHelper.getInt(cursor, "isstreamable"));
						info.setRequestId((long) DbExpressionHelper.getInt(cursor, "requestid"));
						info.setSdPath(DbExpressionHelper.getString(cursor, "sdpath"));
						info.setStatus(DownloadStatus.values()[DbExpressionHelper.getInt(cursor, "status")]);
						info.setTrackId(DbExpressionHelper.getInt(cursor, "trackid"));
						info.setAlbumId(DbExpressionHelper.getInt(cursor, "albumid"));
						info.setArtistId(DbExpressionHelper.getInt(cursor, "artistid"));
						info.setIsOwned(DbExpressionHelper.getInt(cursor, "isowned"));
						info.setIsPreview(DbExpressionHelper.getInt(cursor, "ispreview"));
						info.setTotalBytes((long) DbExpressionHelper.getInt(cursor, "totalbytes"));
						info.setBytesDownloadedSoFar((long) DbExpressionHelper.getInt(cursor, "bytesdownloadedsofar"));
						info.setEncryptAlgorithmVersion(DbExpressionHelper.getInt(cursor, "encryptalgorithmversion"));
						info.setIsmp3(DbExpressionHelper.getInt(cursor, "ismp3"));
						info.setDownloadId(DbExpressionHelper.getUuid(cursor, "downloadid"));
						info.setDownloadEnd(DbExpressionHelper.getTimeUtils(cursor, "downloadend"));

						_allDownloadInfos.put(info.getTrackId(), info);

					} while (cursor.moveToNext());
					cursor.close();
				}

				return _allDownloadInfos;

			} catch (Exception ex) {
				ex.printStackTrace();
				_logger.error(
						"MusicDataDal GetAllDownloadInfos: "
								+ settings.getUserId().toString(),
						ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Reached only after an exception. The caller then gets a separate empty map instead
			// of the field.
			return new HashMap<Integer, DownloadDTO>();
		}
	}

	@Override
	public void savePlaylists(List<PlaylistModel> playlists, boolean override) {
		try {
			for (PlaylistModel playlist : playlists) {
				try {
					UUID userId = settings.getUserId();

					if (userId.equals(EmptyUUID.emptyUuid()))
						return;

					if (playlist.getPlaylistInfo().getLocalPlaylistId() == null) {
						playlist.getPlaylistInfo().setLocalPlaylistId(
								EmptyUUID.emptyUuid());
					}

					if (override) {
						// With override, the stored track list is cleared first. setPlaylistTracks
						// also writes a count of 0, a duration of 0 and a new dateupdated to any
						// existing playlists row, and the replace below then overwrites those with
						// the given values.
						setPlaylistTracks(
								playlist.getPlaylistInfo().getPlaylistId(),
								new ArrayList<TrackModel>());
					}

					String query = DbExpressionHelper
							.insertReplace("playlists")
							.build(new DbParam[] {
									DbParam.of("userid", userId),
									DbParam.of("ownerid", playlist.getPlaylistInfo().getOwnerId()),
									DbParam.of("ownernickname", playlist.getPlaylistInfo().getOwnerNickName()),
									DbParam.of("playlistid", playlist.getPlaylistInfo().getPlaylistId()),
									DbParam.of("localplaylistid", playlist.getPlaylistInfo().getLocalPlaylistId()),
									DbParam.of("playlistname", playlist.getPlaylistInfo().getName()),
									DbParam.of("countoftracks", playlist.getPlaylistInfo().getItemCount()),
									DbParam.of("duration", playlist.getPlaylistInfo().getDuration()),
									DbParam.of("ownerphotourl", playlist.getPlaylistInfo().getOwnerPhotoUrl()),
									DbParam.of("dateupdated", playlist.getPlaylistInfo().getDateUpdated()),
									DbParam.of("isfanned", playlist.getPlaylistInfo().getViewerIsFan() ? 1 : 0),
									DbParam.of("isrecommended", playlist.getPlaylistInfo().getIsRecommended() ? 1 : 0),
									DbParam.of("ismetadataoffline", playlist.getPlaylistInfo().getMetadataOffline() ? 1 : 0),
									DbParam.of("photourl", playlist.getPlaylistInfo().getPhotoUrl()),
									DbParam.of("fanscount", playlist.getPlaylistInfo().getFanCount()) });

					getWritableDb().execSQL(query);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception ex) {
			_logger.error("MusicDataDal AddPlaylists ", ex);
		}
	}

	@Override
	public List<PlaylistModel> getPlaylists() {
		Cursor cursor = null;
		try {
			String query = "select *  from playlists where userid = ? ;";

			cursor = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in GetPlaylists");
				return new ArrayList<PlaylistModel>();
			}

			List<PlaylistModel> playlistModels = new ArrayList<PlaylistModel>();

			if (cursor.moveToFirst()) {
				do {
					try {
						PlaylistModel playlistModel = new PlaylistModel();

						MobilePlaylist playlistDetails = new MobilePlaylist();

						playlistDetails.setPlaylistId(DbExpressionHelper.getUuid(cursor, "playlistid"));
						playlistDetails.setLocalPlaylistId(DbExpressionHelper.getUuid(cursor, "localplaylistid"));
						playlistDetails.setName(DbExpressionHelper.getString(cursor, "playlistname"));
						playlistDetails.setDuration(DbExpressionHelper.getInt(cursor, "duration"));
						playlistDetails.setItemCount(DbExpressionHelper.getInt(cursor, "countoftracks"));
						playlistDetails.setIsOwner(Boolean.valueOf(DbExpressionHelper
								.getUuid(cursor, "ownerid")
								.equals(settings.getUserId())));
						playlistDetails.setDateUpdated(DbExpressionHelper.getTimeUtils(cursor, "dateupdated"));
						playlistDetails.setOwnerId(DbExpressionHelper.getUuid(cursor, "ownerid"));
						playlistDetails.setOwnerNickName(DbExpressionHelper.getString(cursor, "ownernickname"));
						playlistDetails.setOwnerPhotoUrl(DbExpressionHelper.getString(cursor, "ownerphotourl"));
						playlistDetails.setFanned(DbExpressionHelper.getBoolean(cursor, "isfanned").booleanValue());
						playlistDetails.setRecommended(DbExpressionHelper.getBoolean(cursor, "isrecommended").booleanValue());
						playlistDetails.setMetadataOffline(DbExpressionHelper.getBoolean(cursor, "ismetadataoffline").booleanValue());
						playlistDetails.setPhotoUrl(DbExpressionHelper.getString(cursor, "photourl"));
						playlistDetails.setFanCount(DbExpressionHelper.getInt(cursor, "fanscount"));

						playlistModel.setPlaylistInfo(playlistDetails);

						PlaylistOfflineInfo offlineInfo = getPlaylistOfflineInfo(playlistDetails
								.getPlaylistId());

						playlistModel.setNumberOfOfflineTracks(offlineInfo
								.getNumberOfOfflineTracks());
						playlistModel.setNumberOfOfflineRequestedTracks(offlineInfo
								.getNumberOfOfflineRequestedTracks());

						playlistModels.add(playlistModel);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} while (cursor.moveToNext());

				cursor.close();
			}

			return playlistModels;

		} catch (Exception ex) {
			_logger.error(" MusicDataDal GetPlaylists", ex);
			return new ArrayList<PlaylistModel>();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public List<MobilePlaylist> getLibraryPlaylists() {
		Cursor cursor = null;
		try {
			String query = "select *  from playlists where userid = ?;";

			cursor = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in GetPlaylists");
				return new ArrayList<MobilePlaylist>();
			}

			List<MobilePlaylist> playlists = new ArrayList<MobilePlaylist>();

			if (cursor.moveToFirst()) {
				do {
					MobilePlaylist playlist = new MobilePlaylist();
					playlist.setPlaylistId(DbExpressionHelper.getUuid(cursor, "playlistid"));
					playlist.setLocalPlaylistId(DbExpressionHelper.getUuid(cursor, "localplaylistid"));
					playlist.setName(DbExpressionHelper.getString(cursor, "playlistname"));
					playlist.setDuration(DbExpressionHelper.getInt(cursor, "duration"));
					playlist.setItemCount(DbExpressionHelper.getInt(cursor, "countoftracks"));
					playlist.setIsOwner(Boolean.valueOf(DbExpressionHelper
							.getUuid(cursor, "ownerid")
							.equals(settings.getUserId())));
					playlist.setDateUpdated(DbExpressionHelper.getTimeUtils(cursor, "dateupdated"));
					playlist.setOwnerId(DbExpressionHelper.getUuid(cursor, "ownerid"));
					playlist.setOwnerNickName(DbExpressionHelper.getString(cursor, "ownernickname"));
					playlist.setOwnerPhotoUrl(DbExpressionHelper.getString(cursor, "ownerphotourl"));
					playlist.setFanned(DbExpressionHelper.getBoolean(cursor, "isfanned").booleanValue());
					playlist.setRecommended(DbExpressionHelper.getBoolean(cursor, "isrecommended").booleanValue());
					playlist.setMetadataOffline(DbExpressionHelper.getBoolean(cursor, "ismetadataoffline").booleanValue());
					playlist.setPhotoUrl(DbExpressionHelper.getString(cursor, "photourl"));
					playlist.setFanCount(DbExpressionHelper.getInt(cursor, "fanscount"));

					playlists.add(playlist);

				} while (cursor.moveToNext());

				cursor.close();
			}

			return playlists;

		} catch (Exception ex) {
			_logger.error(" MusicDataDal GetMobilePlaylists", ex);
			return new ArrayList<MobilePlaylist>();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public PlaylistModel getPlaylist(UUID playlistId) {
		Cursor cursor = null;
		try {
			String query = "select * from playlists where userid = ? and (playlistid=? or localplaylistid=?);";

			cursor = getReadableDb().rawQuery(
					query,
					new String[] { settings.getUserId().toString(),
							playlistId.toString(), playlistId.toString() });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();

				_logger.info("No Results found in GetPlaylistInfo");
				return null;
			}

			PlaylistModel item = new PlaylistModel();
			if (cursor.moveToFirst()) {
				do {
					MobilePlaylist playlist = new MobilePlaylist();
					playlist.setPlaylistId(DbExpressionHelper.getUuid(cursor, "playlistid"));
					playlist.setLocalPlaylistId(DbExpressionHelper.getUuid(cursor, "localplaylistid"));
					playlist.setName(DbExpressionHelper.getString(cursor, "playlistname"));
					playlist.setDuration(DbExpressionHelper.getInt(cursor, "duration"));
					playlist.setItemCount(DbExpressionHelper.getInt(cursor, "countoftracks"));
					playlist.setIsOwner(Boolean.valueOf(DbExpressionHelper
							.getUuid(cursor, "ownerid")
							.equals(settings.getUserId())));
					playlist.setDateUpdated(DbExpressionHelper.getTimeUtils(cursor, "dateupdated"));
					playlist.setOwnerId(DbExpressionHelper.getUuid(cursor, "ownerid"));
					playlist.setOwnerNickName(DbExpressionHelper.getString(cursor, "ownernickname"));
					playlist.setOwnerPhotoUrl(DbExpressionHelper.getString(cursor, "ownerphotourl"));
					playlist.setFanned(DbExpressionHelper.getBoolean(cursor, "isfanned").booleanValue());
					playlist.setRecommended(DbExpressionHelper.getBoolean(cursor, "isrecommended").booleanValue());
					playlist.setMetadataOffline(DbExpressionHelper.getBoolean(cursor, "ismetadataoffline").booleanValue());
					playlist.setPhotoUrl(DbExpressionHelper.getString(cursor, "photourl"));
					playlist.setFanCount(DbExpressionHelper.getInt(cursor, "fanscount"));
					PlaylistOfflineInfo numOfOfflineItems = getPlaylistOfflineInfo(playlist
							.getPlaylistId());
					item.setPlaylistInfo(playlist);
					item.setNumberOfOfflineTracks(numOfOfflineItems
							.getNumberOfOfflineTracks());
					item.setNumberOfOfflineRequestedTracks(numOfOfflineItems
							.getNumberOfOfflineRequestedTracks());
					item.setNumberOfDownloadedMp3s(numOfOfflineItems
							.getNumberOfDownloadedMp3s());
				} while (cursor.moveToNext());
				cursor.close();
			}
			return item;
		} catch (SQLiteException ex) {
			_logger.error(
					"MusicDataDal GetPlaylistInfo",
					ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Decodes the stored JSON track list of a playlist. With no row, stringForQuery throws
	 * SQLiteDoneException, which becomes an empty list without logging. Other failures are logged
	 * and also give an empty list.
	 */
	public List<PlaylistItem> getPlaylistItems(UUID playlistId) {
		try {
			String jsonItems = DatabaseUtils.stringForQuery(getReadableDb(),
					"select items from playlisttracks where userid = ? and playlistid = ?;",
					new String[] { settings.getUserId().toString(), playlistId.toString() });

			if (Utils.isNullOrBlank(jsonItems)) {
				return new ArrayList<PlaylistItem>();
			}

			return new Gson().fromJson(jsonItems, new TypeToken<List<PlaylistItem>>() {
			}.getType());
		} catch (SQLiteDoneException ex) {
			return new ArrayList<PlaylistItem>();
		} catch (Exception ex) {
			_logger.error("MusicDataDal GetPlaylistItems " + playlistId, ex);
			return new ArrayList<PlaylistItem>();
		}
	}

	@Override
	public List<TrackModel> getPlaylistTracks(UUID playlistId) {
		try {
			String jsonItems = DatabaseUtils.stringForQuery(getReadableDb(),
					"select items from playlisttracks where userid = ? and playlistid = ?;",
					new String[] { settings.getUserId().toString(), playlistId.toString() });

			if (Utils.isNullOrBlank(jsonItems)) {
				return new ArrayList<TrackModel>();
			}

			List<PlaylistItem> items = new Gson().fromJson(jsonItems,
					new TypeToken<List<PlaylistItem>>() {
					}.getType());

			List<Integer> trackIds = new ArrayList<Integer>();
			for (PlaylistItem item : items) {
				trackIds.add(Integer.valueOf(item.getTrackId()));
			}

			List<TrackModel> tracks = new ArrayList<TrackModel>();
			for (Integer trackId : trackIds) {
				List<TrackModel> found = getTracksByIds(new ArrayList<Integer>(Arrays.asList(trackId)));
				if (found != null && found.size() > 0) {
					tracks.add(found.get(0));
				}
			}

			// Ascending by stored position. Collections.sort is stable, so items with equal
			// positions keep their JSON order.
			Collections.sort(items, new Comparator<PlaylistItem>() {
				@Override
				public int compare(PlaylistItem o1, PlaylistItem o2) {
					try {
						if (o1.getPosition() < o2.getPosition()) {
							return -1;
						}
						if (o1.getPosition() > o2.getPosition()) {
							return 1;
						}
						return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			});

			List<TrackModel> playlistTracks = new ArrayList<TrackModel>();
			for (PlaylistItem item : items) {
				for (TrackModel trackModel : tracks) {
					if (trackModel.getTrackInfo().getTrackId() == item.getTrackId()) {
						TrackModel track = trackModel.copy();
						track.setPlaylistPosition(item.getPosition());
						track.setPlaylistItemId(item.getPlaylistItemId());
						track.setPlaylistId(playlistId);
						playlistTracks.add(track);
						break;
					}
				}
			}
			return playlistTracks;

		} catch (Exception ex) {
			_logger.error("MusicDataDal GetPlaylistTracks " + playlistId, ex);
			return new ArrayList<TrackModel>();
		}
	}

	@Override
	public void setPlaylistTracks(UUID playlistId, List<TrackModel> playlist) {
		try {
			System.gc();

			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid())) {
				return;
			}

			if (playlist == null) {
				playlist = new ArrayList<TrackModel>();
			}

			// Sorting by the incoming positions before renumbering keeps their relative order.
			// Example: positions 10, 3, 7 become tracks ordered 3, 7, 10, renumbered 1, 2, 3. The
			// sort is stable, so equal positions keep their list order.
			Collections.sort(playlist, new Comparator<TrackModel>() {
				@Override
				public int compare(TrackModel o1, TrackModel o2) {
					try {
						return o1.getPlaylistPosition()
								- o2.getPlaylistPosition();
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			});

			// positions are renumbered from 1
			int count = 0;
			for (TrackModel track : playlist) {
				track.setPlaylistPosition(++count);
			}

			// After renumbering the list is already ascending, so this second sort leaves the
			// order as it is.
			Collections.sort(playlist, new Comparator<TrackModel>() {
				@Override
				public int compare(TrackModel o1, TrackModel o2) {
					try {
						return o1.getPlaylistPosition()
								- o2.getPlaylistPosition();
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			});

			List<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
			for (TrackModel model : playlist) {
				PlaylistItem item = new PlaylistItem();
				item.setTrackId(model.getTrackInfo().getTrackId());
				item.setPlaylistItemId(model.getPlaylistItemId());
				item.setPosition(model.getPlaylistPosition());
				item.setDuration(model.getTrackInfo().getTrackDuration());

				playlistItems.add(item);
			}

			System.gc();

			// playlistId is stored as given, so a list saved under a local id stays keyed by it
			// until setPlaylistCloudId re-keys it.
			String query = DbExpressionHelper
					.insertReplace("playlisttracks")
					.build(new DbParam[] { DbParam.of("userid", userId),
							DbParam.of("playlistid", playlistId),
							DbParam.of("items", new Gson().toJson(playlistItems)) });

			getWritableDb().execSQL(query);

			// Total playlist duration is the sum of the item durations. Example: 200 + 180 gives
			// 380.
			int sum = 0;

			for (PlaylistItem item : playlistItems) {
				sum += item.getDuration();
			}

			ContentValues values = new ContentValues();
			values.put("countoftracks", Integer.valueOf(playlistItems.size()));
			values.put("duration", Integer.valueOf(sum));
			values.put("dateupdated", TimeUtils.formatDate(TimeUtils.getCurrentDate()));

			// The playlist row is matched by either its cloud id or its local id. Update creates
			// no playlists row if none exists.
			getWritableDb().update(
					"playlists",
					values,
					"userid= ?  and (playlistid= ? or localplaylistid=?)",
					new String[] { userId.toString(), playlistId.toString(), playlistId.toString() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal UpdatePlaylist ", ex);
		}
	}

	/**
	 * Fills photourl from photoUrls only for playlists that have none. A playlist missing from the
	 * map gets null written. The update matches playlistid only, not the user.
	 */
	@Override
	public void fillMissingPlaylistPhotos(Map<UUID, String> photoUrls) {
		try {
			System.gc();

			// getPlaylists also computes offline counts for each playlist, but only the photo URL
			// and id are used here.
			List<PlaylistModel> playlists = getPlaylists();

			for (PlaylistModel playlist : playlists) {
				if (playlist.getPlaylistInfo().getPhotoUrl() == null) {
					ContentValues values = new ContentValues();
					values.put("photourl",
							photoUrls.get(playlist.getPlaylistInfo().getPlaylistId()));

					getWritableDb().update(
							"playlists",
							values,
							"playlistid= ?",
							new String[] { playlist.getPlaylistInfo().getPlaylistId()
									.toString() });
				}
			}

		} catch (Exception ex) {
			_logger.error("MusicDataDal UpdatePlaylist ", ex);
		}
	}

	@Override
	public void addFanOfflineAction(int itemId, String itemType, boolean status) {
		try {
			String query = DbExpressionHelper
					.insertReplace("fanofflineactions")
					.build(new DbParam[] {
							DbParam.of("itemid", itemId),
							DbParam.of("itemtype", itemType),
							DbParam.of("status", status ? 1 : 0),
							DbParam.of("dateupdated", TimeUtils.getCurrentDate()) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("addFanOfflineAction", ex);
		}
	}

	@Override
	public void deleteFanOfflineAction(int itemId, String itemType) {
		try {
			getWritableDb().delete("fanofflineactions", "itemid=? and itemtype=?",
					new String[] { String.valueOf(itemId), itemType });
		} catch (Exception ex) {
			_logger.error("MusicDataDal deleteFanOfflineAction ", ex);
		}
	}

	@Override
	public void deletePlaylistAction(UUID playlistId, String status) {
		try {
			getWritableDb().delete("playlistsofflineactions",
					"userid=? and playlistid=? and status=?",
					new String[] {
							settings.getUserId().toString(),
							playlistId.toString(), status });

		} catch (Exception ex) {
			_logger.error("MusicDataDal DeletePlaylistAction ", ex);
		}
	}

	@Override
	public void updatePlaylistName(UUID playlistId, String newName) {
		try {
			ContentValues values = new ContentValues();
			values.put("playlistname", newName);
			values.put("dateupdated", TimeUtils.formatDate(TimeUtils.getCurrentDate()));

			getWritableDb().update(
					"playlists",
					values,
					"userid=? and (playlistid =? or localplaylistid=?)",
					new String[] { settings.getUserId().toString(),
							playlistId.toString(), playlistId.toString() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal Rename Playlist :  " + newName, ex);
		}
	}

	@Override
	public void setPlaylistCloudId(UUID localPlaylistId,
			UUID cloudPlaylistId) {
		try {
			ContentValues values = new ContentValues();
			values.put("localplaylistid",
					EmptyUUID.emptyUuid().toString());
			values.put("playlistid",
					cloudPlaylistId.toString());

			getWritableDb().update(
					"playlists",
					values,
					"userid=? and localplaylistid=?",
					new String[] {
							settings.getUserId().toString(),
							localPlaylistId.toString() });

			values = new ContentValues();
			values.put("playlistid",
					cloudPlaylistId.toString());

			// The track list was saved under the local id, so without this update
			// getPlaylistTracks with the cloud id would find no items.
			getWritableDb().update("playlisttracks",
					values,
					"userid=? and playlistid=?",
					new String[] { settings.getUserId().toString(), localPlaylistId.toString() });

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDal Update Playlist Afer Creation on server :  "
							+ localPlaylistId,
					ex);
		}
	}

	/**
	 * Returns the current user's offline actions for one playlist. saveOfflineAction reads them
	 * before applying a new action.
	 */
	public List<PlaylistOfflineAction> getPlaylistOfflineActions(UUID playlistId) {
		Cursor c = null;
		try {
			String query = "select playlistid, status, dateupdated from playlistsofflineactions where playlistid = ? and userid=?;";

			c = getReadableDb().rawQuery(query,
					new String[] { playlistId.toString(),
							settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found in PlaylistsOfflineActions");
				return new ArrayList<PlaylistOfflineAction>();
			}

			List<PlaylistOfflineAction> actions = new ArrayList<PlaylistOfflineAction>();

			if (c.moveToFirst()) {
				do {
					PlaylistOfflineAction action = new PlaylistOfflineAction();
					action.setPlaylistId(DbExpressionHelper.getUuid(c, "playlistid"));
					action.setStatus(DbExpressionHelper.getString(c, "status"));
					action.setWhen(DbExpressionHelper.getTimeUtils(c, "dateupdated"));

					actions.add(action);

				} while (c.moveToNext());
				c.close();
			}

			return actions;

		} catch (Exception ex) {
			_logger.error("MusicDataDAl GetPlaylistOfflineActions ",
					ex);
			return new ArrayList<PlaylistOfflineAction>();
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public void saveOfflineAction(UUID playlistId,
			PlaylistOfflineAction action) {
		if (playlistId == null)
			return;

		try {
			List<PlaylistOfflineAction> actions = getPlaylistOfflineActions(playlistId);

			PlaylistOfflineActionStateMachine machine = new PlaylistOfflineActionStateMachine();

			List<PlaylistOfflineAction> newActions = machine.applyAction(actions, action);

			if (actions != null && actions.size() != 0) {
				getWritableDb().delete(
						"playlistsofflineactions",
						"playlistid=? and userid=?",
						new String[] { playlistId.toString(),
								settings.getUserId().toString() });
			}

			for (PlaylistOfflineAction item : newActions) {
				// A plain insert is enough because the old rows for this playlist and user were
				// deleted above.
				String query = DbExpressionHelper
						.insert("playlistsofflineactions")
						.build(new DbParam[] {
								DbParam.of("userid", settings.getUserId().toString()),
								DbParam.of("playlistid", item.getPlaylistId()),
								DbParam.of("status", item.getStatus()),
								DbParam.of("dateupdated", item.getWhen()) });

				getWritableDb().execSQL(query);
			}

		} catch (Exception ex) {
			_logger.error("AddPlaylistAction", ex);
		}
	}

	@Override
	public void updateDownloadStatus(int trackId, DownloadStatus downloadStatus,
			int encryptedVersion, String sdPath, long bytesDownloaded) {
		try {
			_logger.info("update " + trackId + " with status "
					+ downloadStatus.ordinal());

			synchronized (DownloadInfoCr) {
				if (_allDownloadInfos != null
						&& _allDownloadInfos.get(trackId) != null) {

					DownloadDTO info = _allDownloadInfos
							.get(trackId);

					info.setStatus(downloadStatus);

					if (downloadStatus == DownloadStatus.Completed) {
						info.setIsOffline(1);
						info.setDownloadEnd(TimeUtils.getCurrentTime());
						info.setBytesDownloadedSoFar(bytesDownloaded);
					}

					// Inactive writes sdPath even when it is null, which clears the stored path.
					// Example: Inactive with a null path stores status, a NULL sdpath, bytes 0,
					// isoffline 0 and requestid -1.
					if (sdPath != null
							|| downloadStatus == DownloadStatus.Inactive) {
						info.setSdPath(sdPath);
					}

					if (downloadStatus == DownloadStatus.Faulted ||
							downloadStatus == DownloadStatus.Inactive) {
						info.setBytesDownloadedSoFar(0L);
						info.setIsOffline(0);
					}

					if (downloadStatus == DownloadStatus.Faulted || downloadStatus == DownloadStatus.Completed
							|| downloadStatus == DownloadStatus.Inactive) {
						info.setRequestId(-1L);
					}

					if (downloadStatus == DownloadStatus.Completed) {
						info.setEncryptAlgorithmVersion(encryptedVersion);
					}
				}
			}

			// The table update runs outside the cache lock. A track missing from the cache still
			// has its row updated here.
			ContentValues values = new ContentValues();
			// The status is stored as its enum ordinal, which getDownloadMap and
			// getDownloadedTracks turn back into a DownloadStatus.
			values.put("status", Integer.valueOf(downloadStatus.ordinal()));

			if (downloadStatus == DownloadStatus.Completed) {
				values.put("isoffline", Integer.valueOf(1));
				values.put("bytesdownloadedsofar", Long.valueOf(bytesDownloaded));
				values.put("downloadend",
						TimeUtils.formatDate(TimeUtils.getCurrentTime()));
			}

			if (sdPath != null
					|| downloadStatus == DownloadStatus.Inactive) {
				values.put("sdpath", sdPath);
			}

			if (downloadStatus == DownloadStatus.Faulted ||
					downloadStatus == DownloadStatus.Inactive) {
				values.put("bytesdownloadedsofar", Integer.valueOf(0));
				values.put("isoffline", Integer.valueOf(0));
			}

			if (downloadStatus == DownloadStatus.Faulted || downloadStatus == DownloadStatus.Completed
					|| downloadStatus == DownloadStatus.Inactive) {
				values.put("requestid", Integer.valueOf(-1));
			}

			if (downloadStatus == DownloadStatus.Completed) {
				values.put("encryptalgorithmversion",
						Integer.valueOf(encryptedVersion));
			}

			getWritableDb().update(
					"downloadinfo",
					values,
					"userid= ? and trackid = ?",
					new String[] { settings.getUserId().toString(),
							Integer.toString(trackId) });

		} catch (Exception ex) {
			_logger.error("MusicDataDal UpdateDownloadStatusByTrackId userid : "
					+ settings.getUserId().toString() + " " + ex.getMessage());
		}
	}

	@Override
	public void setDownloadInProgress(int trackId, long requestId) {
		try {
			synchronized (DownloadInfoCr) {
				if (_allDownloadInfos != null
						&& _allDownloadInfos.get(trackId) != null) {
					_allDownloadInfos.get(trackId).setRequestId(requestId);
					_allDownloadInfos.get(trackId).setStatus(
							DownloadStatus.InProgress);
				}

				ContentValues values = new ContentValues();
				values.put("requestid", Long.valueOf(requestId));
				values.put("status", Integer.valueOf(DownloadStatus.InProgress.ordinal()));

				getWritableDb().update(
						"downloadinfo",
						values,
						"userid= ? and trackid = ?",
						new String[] {
								settings.getUserId().toString(),
								Integer.toString(trackId) });
			}
		} catch (Exception ex) {
			_logger.error("MusicDataDal SetDownloadRequest :  " + requestId, ex);
		}
	}

	@Override
	public void savePlaylistDownload(PlaylistDownloadInfo info) {
		try {
			String query = DbExpressionHelper
					.insertReplace("playlistdownload")
					.build(new DbParam[] {
							DbParam.of("downloadid", info.getDownloadId()),
							DbParam.of("playlistid", info.getPlaylistId()),
							DbParam.of("name", info.getPlaylistName()),
							DbParam.of("playback", info.getPlaybackDuration()),
							DbParam.of("playlistitems", info.getPlaylistItems()),
							DbParam.of("offlineitems", info.getPlaylistItems()),
							DbParam.of("downloadstart", info.getDownloadStart()),
							DbParam.of("bitrate", info.getBitrate()),
							DbParam.of("downloadend", info.getDownloadEnd()),
							DbParam.of("duration", info.getDownloadDuration()),
							DbParam.of("downloadedbytes", info.getDownloadedBytes()),
							DbParam.of("connection", info.getConnectionType()),
							DbParam.of("sent", info.isSent() ? 1 : 0) });

			getWritableDb().execSQL(query);

			_logger.debug("Added/Updated download information for playlist: "
					+ info.getPlaylistId().toString());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the current user's buffer state rows of this track as sent; deleteSentBufferStates
	 * later deletes them.
	 */
	@Override
	public void markBufferStatesSent(int trackId) {
		try {
			ContentValues values = new ContentValues();
			values.put("issent", Integer.valueOf(1));
			getWritableDb().update("bufferstateinfo",
					values,
					"userid = ? and trackid = ?",
					new String[] { settings.getUserId().toString(), String.valueOf(trackId) });
		} catch (Exception ex) {
			_logger.error("MusicDataDal - updateSentBufferInfos :",
					ex);
		}
	}

	@Override
	public QueueDTO getQueue() {
		Cursor c = null;
		try {
			String query = "select shuffle, repeat, lastplayedposition, isradio, radioid, lastradioposition, radioname, datecreated, isplaylist, playlistid, playlistname, ownerid, ownernickname, playlistduration, dateupdated from queue where userid = ?;";

			c = getReadableDb().rawQuery(query,
					new String[] { settings.getUserId().toString() });

			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();

				_logger.info("No Results found get queue details");
				return null;
			}

			QueueDTO info = new QueueDTO();
			if (c.moveToFirst()) {
				do {
					info.setUserId(settings.getUserId());
					info.setDateCreated(DbExpressionHelper.getTimeUtils(c, "datecreated"));
					info.setDateUpdated(DbExpressionHelper.getTimeUtils(c, "dateupdated"));
					info.setCurrentPlayedPosition(DbExpressionHelper.getInt(c, "lastplayedposition"));
					info.setRepeatMode(DbExpressionHelper.getBoolean(c, "repeat").booleanValue());
					info.setShuffleMode(DbExpressionHelper.getBoolean(c, "shuffle").booleanValue());
					info.setRadioMode(DbExpressionHelper.getInt(c, "isradio"));
					info.setRadioId(DbExpressionHelper.getString(c, "radioid"));
					info.setRadioName(DbExpressionHelper.getString(c, "radioname"));
					info.setLastRetrievedRadioPosition(DbExpressionHelper.getInt(c, "lastradioposition"));
					info.setPlaylistMode(DbExpressionHelper.getBoolean(c, "isplaylist").booleanValue());
					info.setPlaylistId(DbExpressionHelper.getUuid(c, "playlistid"));
					info.setPlaylistName(DbExpressionHelper.getString(c, "playlistname"));
					info.setOwnerId(DbExpressionHelper.getUuid(c, "ownerid"));
					info.setOwnerName(DbExpressionHelper.getString(c, "ownernickname"));
					info.setPlaylistDuration(DbExpressionHelper.getInt(c, "playlistduration"));

				} while (c.moveToNext());
				c.close();
			}

			return info;

		} catch (Exception ex) {
			_logger.error("MusicDataDal GetQueueDetails " + ex);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	@Override
	public void saveQueue(QueueDTO queue) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			SQLiteDatabase db = getWritableDb();
			if (DatabaseUtils.longForQuery(db, "select count(*) from queue where userid= ? ;",
					new String[] { userId.toString() }) > 0L) {
				return;
			}

			saveQueueTracks(new ArrayList<TrackModel>());

			String query = DbExpressionHelper
					.insertReplace("queue")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("shuffle", queue.isShuffleMode() ? 1 : 0),
							DbParam.of("repeat", queue.isRepeatMode() ? 1 : 0),
							DbParam.of("lastplayedposition", queue.getCurrentPlayedPosition()),
							DbParam.of("isradio", queue.getRadioMode()),
							DbParam.of("radioid", queue.getRadioId()),
							DbParam.of("lastradioposition", queue.getLastRetrievedRadioPosition()),
							DbParam.of("radioname", queue.getRadioName()),
							DbParam.of("dateupdated", queue.getDateUpdated()),
							DbParam.of("isplaylist", queue.isPlaylistMode() ? 1 : 0),
							DbParam.of("playlistid", queue.getPlaylistId()),
							DbParam.of("playlistname", queue.getPlaylistName()),
							DbParam.of("ownerid", queue.getOwnerId()),
							DbParam.of("ownernickname", queue.getOwnerName()),
							DbParam.of("playlistduration", queue.getPlaylistDuration()) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("MusicDataDal AddQueue ", ex);
		}
	}

	@Override
	public void setLastPlayedPosition(int position) {
		try {
			ContentValues values = new ContentValues();
			values.put("lastplayedposition", Integer.valueOf(position));

			getWritableDb().update(
					"queue",
					values,
					"userid= ?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error("MusicDataDal  UpdateLastPlayedTrack ", ex);
		}
	}

	@Override
	public void setRepeatMode(boolean repeat) {
		try {
			ContentValues values = new ContentValues();
			values.put("repeat", Integer.valueOf(repeat ? 1 : 0));

			getWritableDb().update(
					"queue",
					values,
					"userid= ?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDal  UpdateRepeatOnePosition ", ex);
		}
	}

	@Override
	public void setShuffleMode(boolean shuffle) {
		try {
			ContentValues values = new ContentValues();
			values.put("shuffle", Integer.valueOf(shuffle ? 1 : 0));

			getWritableDb().update(
					"queue",
					values,
					"userid= ?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			_logger.error(
					"MusicDataDal  UpdateShuffleMode ", ex);
		}
	}

	@Override
	public void setRadioState(int isRadio, String radioId, String radioName,
			int lastRadioPosition) {
		try {
			ContentValues values = new ContentValues();
			values.put("isradio", Integer.valueOf(isRadio));
			values.put("radioid", radioId);
			values.put("radioname", radioName);
			values.put("lastradioposition", Integer.valueOf(lastRadioPosition));

			getWritableDb().update(
					"queue",
					values,
					"userid=?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setQueuePlaylist(boolean isPlaylist, UUID playlistId,
			String name, int duration, UUID ownerId, String nickname) {
		try {
			ContentValues values = new ContentValues();
			values.put("isplaylist", Integer.valueOf(isPlaylist ? 1 : 0));
			values.put("playlistid", playlistId.toString());
			values.put("playlistname", name);
			values.put("ownerid", ownerId.toString());
			values.put("ownernickname", nickname);
			values.put("playlistduration", Integer.valueOf(duration));

			getWritableDb().update(
					"queue",
					values,
					"userid=?",
					new String[] { settings.getUserId().toString() });

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void saveGenre(GenreInfo genre) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			String query = DbExpressionHelper
					.insertReplace("genres")
					.build(new DbParam[] {
							DbParam.of("userid", userId),
							DbParam.of("genreid", genre.getGenreId()),
							DbParam.of("name", genre.getName()),
							DbParam.of("tagtype", genre.getTagType()),
							DbParam.of("imageurl", genre.getImageUrl()),
							DbParam.of("description", genre.getDescription()),
							DbParam.of("iconurl", genre.getIconUrl()),
							DbParam.of("innew", genre.getInNewReleases() ? 1 : 0),
							DbParam.of("intop", genre.getInTopTracks() ? 1 : 0) });

			getWritableDb().execSQL(query);

			_logger.debug("Added " + genre.getName() + " to Genres db");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void addTopTrack(MobileFullTrack track, int position) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			String query = DbExpressionHelper
					.insertReplace("toptracks")
					.build(new DbParam[] { DbParam.of("userid", userId),
							DbParam.of("trackid", track.getTrackId()),
							DbParam.of("positioninlist", position) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("MusicDataDal AddInTopTracks ", ex);
		}
	}

	@Override
	public void addNewRelease(MobileAlbum album, int position) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			String query = DbExpressionHelper
					.insertReplace("newreleases")
					.build(new DbParam[] { DbParam.of("userid", userId),
							DbParam.of("albumid", album.getAlbumId()),
							DbParam.of("positioninlist", position) });

			getWritableDb().execSQL(query);

		} catch (Exception ex) {
			_logger.error("MusicDataDal AddInNewReleases ", ex);
		}
	}

	@Override
	public void saveDownload(DownloadDTO info) {
		try {
			UUID userId = settings.getUserId();

			if (userId.equals(EmptyUUID.emptyUuid()))
				return;

			synchronized (DownloadInfoCr) {
				if (_allDownloadInfos != null) {
					// The same object passed in becomes the cached entry, so later changes the
					// caller makes to it are seen by getDownloadById.
					_allDownloadInfos.put(info.getTrackId(), info);
				}

				String query = DbExpressionHelper
						.insertReplace("downloadinfo")
						.build(new DbParam[] {
								DbParam.of("userid", userId),
								DbParam.of("trackid", info.getTrackId()),
								DbParam.of("albumid", info.getAlbumId()),
								DbParam.of("artistid", info.getArtistId()),
								DbParam.of("DownloadUrl", info.getDownloadUrl()),
								DbParam.of("expirationdate", info.getExpirationDate()),
								DbParam.of("isstreamable", info.getIsStreamable()),
								DbParam.of("isowned", info.getIsOwned()),
								DbParam.of("ispreview", info.getIsPreview()),
								DbParam.of("status", info.getStatus().ordinal()),
								DbParam.of("isoffline", info.getIsOffline()),
								DbParam.of("encryptalgorithmversion", info.getEncryptAlgorithmVersion()),
								DbParam.of("sdpath", info.getSdPath()),
								DbParam.of("ismp3", info.getIsmp3()),
								DbParam.of("bytesdownloadedsofar", info.getBytesDownloadedSoFar()),
								DbParam.of("downloadid", info.getDownloadId()),
								DbParam.of("downloadend", info.getDownloadEnd()) });

				getWritableDb().execSQL(query);
			}
		} catch (Exception ex) {
			_logger.error("MusicDataDal AddDownloadInfo ", ex);
		}
	}
}
