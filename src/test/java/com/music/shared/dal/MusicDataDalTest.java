/*
 * Exercises IMusicDataDal on Robolectric's application. setUp signs a fixed user in, then each
 * test writes through the DAL and reads the result back. The tests cover the schema, tracks and
 * like marks, playlists and their ordered items, download state, and recently played tracks per
 * user. The helpers build minimal MobileFullTrack and TrackModel values and pull one track, or the
 * id list, out of a result.
 */
package com.music.shared.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.settings.IUserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The local store as the app uses it: the container as MainApplication fills it, the
 * database is created from assets/update1.txt, and everything goes through IMusicDataDal.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataDalTest {
	/**
	 * The fixed user that setUp signs in; the recently-played test switches back to it after
	 * playing as another user.
	 */
	private static final UUID USER = UUID.fromString("6f1c2a44-0b1e-4d7a-9a53-2f0c8e1d5b10");
	private Application app;
	private IMusicDataDal dal;

	/**
	 * The container as MainApplication fills it. The DAL keeps the settings of the first
	 * application of this JVM in a static field, so the user signs in on those.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Factory.get(IUserSettings.class).setUserId(USER);
		MusicDataDal.settings.setUserId(USER);
		// Resolved only after both settings carry the user id.
		dal = Factory.get(IMusicDataDal.class);
	}

	@Test
	public void databaseOpensWithTheSchemaFromTheAsset() {
		// Only checks that the asset can be read.
		assertNotNull(DatabaseHandler.readAssetText("update1.txt"));
		SQLiteDatabase db = DatabaseHandler.getInstance(app).getReadableDatabase();
		Set<String> tables = new HashSet<String>();
		// sqlite_master lists the database's tables; the cursor is drained into a set and closed
		// before the names are checked.
		Cursor c = db.rawQuery("select name from sqlite_master where type = ?", new String[] { "table" });
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		for (String table : Arrays.asList("tracks", "albums", "artists", "mytracks", "playlists", "playlisttracks",
				"playlistsofflineactions", "downloadinfo", "queue", "queuetracks", "genres", "events", "popups",
				"usersettings"))
			assertTrue(table, tables.contains(table));
	}

	@Test
	public void storesAndReadsBackATrack() {
		MobileFullTrack track = track(101, 7);
		dal.saveMyTracks(Collections.singletonList(track));
		// The like mark is set after the save; getLikedTracks must then list track 101 with mark
		// 1.
		dal.setTrackLikeMark(101, 1);

		TrackModel stored = find(dal.getMyTracks(false), 101);
		// track(101, 7) names the album "Album 7" and the artist "Artist 7", so these values show
		// the album and artist fields came back from storage.
		assertEquals(7, stored.getTrackInfo().getAlbumId());
		assertEquals("Album 7", stored.getTrackInfo().getAlbumName());
		assertEquals("Artist 7", stored.getTrackInfo().getArtistName());
		assertEquals(1, find(dal.getLikedTracks(), 101).getTrackInfo().getLikeMark());
	}

	@Test
	public void storesAndReadsBackAPlaylistWithItsItems() {
		UUID playlistId = UUID.fromString("0b8f3c1e-6a55-4f0e-8d2b-31a7c9e4f201");
		PlaylistModel playlist = new PlaylistModel();
		MobilePlaylist info = new MobilePlaylist();
		info.setPlaylistId(playlistId);
		info.setName("Road trip");
		info.setOwnerId(USER);
		playlist.setPlaylistInfo(info);
		dal.savePlaylists(Collections.singletonList(playlist), true);

		List<TrackModel> items = new ArrayList<TrackModel>();
		for (int id : new int[] { 201, 202 }) {
			// Each item's track row is stored first. The item's position is the list size plus
			// one, so 201 and 202 get positions 1 and 2.
			dal.saveTrackKeepingLikeMark(track(id, 8));
			items.add(item(id, items.size() + 1));
		}
		dal.setPlaylistTracks(playlistId, items);

		assertEquals("Road trip", dal.getPlaylist(playlistId).getPlaylistInfo().getName());
		assertEquals(Arrays.asList(201, 202), trackIds(dal.getPlaylistTracks(playlistId)));
		assertTrue(dal.getPlaylists().size() >= 1);
	}

	@Test
	public void playlistItemsAreKeptInPositionOrderRenumberedFromOne() {
		UUID playlistId = UUID.fromString("5d2e7a90-1c3b-4e8f-a6d4-9b0f2c7e8a33");
		List<TrackModel> items = new ArrayList<TrackModel>();
		// Positions 5, 2 and 9 are out of order. The read must sort the items by position to 302,
		// 301, 303 and renumber them 1, 2, 3.
		int[][] idAndPosition = { { 301, 5 }, { 302, 2 }, { 303, 9 } };
		for (int[] pair : idAndPosition) {
			dal.saveTrackKeepingLikeMark(track(pair[0], 9));
			items.add(item(pair[0], pair[1]));
		}
		dal.setPlaylistTracks(playlistId, items);

		List<TrackModel> stored = dal.getPlaylistTracks(playlistId);
		assertEquals(Arrays.asList(302, 301, 303), trackIds(stored));
		for (int i = 0; i < stored.size(); i++)
			assertEquals(i + 1, stored.get(i).getPlaylistPosition());
	}

	@Test
	public void aPlaylistItemWithoutAStoredTrackLeavesTheOtherItemsListed() {
		UUID playlistId = UUID.fromString("7c3a9e12-4b6d-4f21-9e8a-5d0b1f2c6e44");
		List<TrackModel> items = new ArrayList<TrackModel>();
		for (int id : new int[] { 701, 702, 703 }) {
			// Track 702 is never stored, so its item has no track row; the read must still return
			// 701 and 703 in that order.
			if (id != 702)
				dal.saveTrackKeepingLikeMark(track(id, 13));
			items.add(item(id, items.size() + 1));
		}
		dal.setPlaylistTracks(playlistId, items);

		assertEquals(Arrays.asList(701, 703), trackIds(dal.getPlaylistTracks(playlistId)));
	}

	@Test
	public void storesAndReadsBackADownloadState() {
		DownloadDTO download = new DownloadDTO();
		download.setTrackId(401);
		download.setAlbumId(10);
		download.setStatus(DownloadStatus.InProgress);
		dal.saveDownload(download);

		// resetDownloadCache drops the in-memory download cache, so the reads below come from the table
		dal.resetDownloadCache();
		assertEquals(DownloadStatus.InProgress, dal.getDownloadById(401).getStatus());
		// The album id 10 stored with the download lets getAlbumDownloads find exactly this one
		// entry.
		assertEquals(1, dal.getAlbumDownloads(10).size());

		// The reads below show that the 2 comes back as the encrypt algorithm version and the path
		// as the sd path, and that the Completed status leaves the download marked offline.
		dal.updateDownloadStatus(401, DownloadStatus.Completed, 2, "/tracks/401", 5000L);
		dal.resetDownloadCache();
		DownloadDTO stored = dal.getDownloadById(401);
		assertEquals(DownloadStatus.Completed, stored.getStatus());
		assertEquals(1, stored.getIsOffline());
		assertEquals("/tracks/401", stored.getSdPath());
		assertEquals(2, stored.getEncryptAlgorithmVersion());
	}

	@Test
	public void anotherUsersPlaysKeepThisUsersRecentlyPlayed() throws Exception {
		// Track 501 is stored and played under USER before any play by the other user.
		dal.saveTrackKeepingLikeMark(track(501, 11));
		dal.saveRecentTrack(track(501, 11));
		// dateplayed has whole seconds; the other user's plays come later
		Thread.sleep(1100);
		// 31 plays (601 to 631) under another user are more than the 30 asked for below; 501 must
		// still be listed, so these plays must not push USER's track out.
		MusicDataDal.settings.setUserId(UUID.fromString("9a4e1b27-3c6d-4f80-b2a1-7e5d0c9f3a42"));
		for (int id = 601; id <= 631; id++)
			dal.saveRecentTrack(track(id, 12));
		// Restores the signed-in user before the read.
		MusicDataDal.settings.setUserId(USER);

		assertTrue(trackIds(dal.getLocalRecentTracks(30)).contains(501));
	}

	/**
	 * The album name, artist name and artist id (album id + 1000) all derive from the album id, so
	 * a read can be checked against it.
	 */
	private static MobileFullTrack track(int trackId, int albumId) {
		MobileFullTrack track = new MobileFullTrack();
		track.setTrackId(trackId);
		track.setAlbumId(albumId);
		track.setAlbumName("Album " + albumId);
		track.setArtistId(albumId + 1000);
		track.setArtistName("Artist " + albumId);
		return track;
	}

	/**
	 * The item carries the track id and playlist position; its track uses album id 0.
	 */
	private static TrackModel item(int trackId, int position) {
		TrackModel model = new TrackModel();
		model.setTrackInfo(track(trackId, 0));
		model.setPlaylistPosition(position);
		return model;
	}

	/**
	 * Fails the test and names the missing id, instead of returning null.
	 */
	private static TrackModel find(List<TrackModel> tracks, int trackId) {
		for (TrackModel track : tracks)
			if (track.getTrackInfo().getTrackId() == trackId)
				return track;
		throw new AssertionError("track " + trackId + " not found");
	}

	private static List<Integer> trackIds(List<TrackModel> tracks) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TrackModel track : tracks)
			ids.add(track.getTrackInfo().getTrackId());
		return ids;
	}
}
