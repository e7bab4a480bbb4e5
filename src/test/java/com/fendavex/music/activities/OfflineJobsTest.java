/*
 * Tests offline listening on album 101. An unpaid user who turns on the album's offline switch
 * gets a preview gate that leads to the account screen. For a paid user, the album's tracks are
 * downloaded and stored with the same length as served but different bytes, they play from the
 * download folder, and Remove Songs clears them. Offline mode refuses to play a streamed track,
 * and replaying a track rebuilds its album's queue instead of growing it. The server, the paid
 * flag and the Factory-held settings persist between tests, so the teardown resets the paid flag
 * and offline mode before ending the process.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.album_section.AlbumActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.NavigationHelper;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.TrackModel;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.TestPlans;

/** Downloads for offline listening, their removal, offline mode (jobs 51-53), and the download info they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    /**
     * TRACK is the first of the album's three tracks; downloadAlbum checks ids 1001 to 1003.
     */
    private static final int ALBUM = 101, TRACK = 1001;
    /**
     * Set once in backend and used by downloadAlbum and the teardown to switch the user's paid
     * flag.
     */
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        // Puts the user back to unpaid so the preview-gate test holds whatever order the tests run
        // in.
        TestPlans.setPaid(server, "anna@example.com", false);
        // The settings object outlives the test's app here (one JVM); a device starts afresh.
        Factory.get(IUserSettings.class).setUserOffline(false);
        AppDriver.endProcess();
    }

    @Test
    public void unpaidUserGetsThePreviewGateThenTheAccountScreen() throws Exception {
        Activity album = openAlbum(AppDriver.signIn("anna@example.com", "anna1234"));
        ToggleButton offline = album.findViewById(R.id.offlineSwitch);
        // Tapped while unpaid, the switch should raise the gate dialog instead of starting
        // downloads.
        offline.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        // describe gives the dialog's view text, which must contain the preview header title.
        assertTrue(AppDriver.describe(gate.getWindow().getDecorView()).contains(album.getString(R.string.PreviewModeHeaderTitle)));
        gate.findViewById(R.id.right_btn).performClick();
        assertTrue(AppDriver.next(5000) instanceof AccountActivity);
        // After the gate, the switch must be back off, because no download was started.
        assertFalse(offline.isChecked());
    }

    @Test
    public void paidUserDownloadsAnAlbumWhichPlaysFromItsEncryptedFilesUntilRemoveSongsClearsIt() throws Exception {
        Activity album = downloadAlbum();
        DownloadDTO download = Factory.get(IMusicDataDal.class).getDownloadById(TRACK);
        // The first track's download row must be marked offline (1) once the album is kept.
        assertEquals(1, download.getIsOffline());
        File file = new File(download.getSdPath());
        // The same track is fetched straight from the server to compare against the kept file.
        byte[] served = new URL(server.getBaseUrl() + "/media/tracks/" + TRACK + ".wav").openStream().readAllBytes();
        byte[] kept = Files.readAllBytes(file.toPath());
        assertEquals(served.length, kept.length);
        // Equal length with differing bytes shows the file is stored transformed rather than as a
        // raw copy.
        assertFalse(Arrays.equals(served, kept));

        tapTrack(album, TRACK);
        PlayerService player = ((PostLogedInActivity) album).getBoundService();
        // The tracks are a second long: the player may have gone on to the next kept file.
        assertEquals(file.getParent(), new File(player.getPlayer2().getExoPlayer().getCurrentMediaItem().localConfiguration.uri.getPath()).getParent());
        // A null player error shows the player read the kept file without failing.
        assertNull(player.getPlayer2().getExoPlayer().getPlayerError());

        // The album counts its kept and its requested tracks apart (all requested: the switch stays on).
        Activity again = openAlbum(album);
        // On reopening, the album counts its kept and requested tracks apart, and with all three
        // requested the switch stays on.
        assertTrue(((ToggleButton) again.findViewById(R.id.offlineSwitch)).isChecked());
        NavigationHelper.gotoActivity(again, SettingsActivity.class, false, 0);
        Activity settings = AppDriver.next(5000);
        // Remove Songs in settings should clear every download.
        settings.findViewById(R.id.btnRemoveSongs).performClick();
        AppDriver.settle(2000);
        // The download row goes back to Inactive and its file is deleted from storage.
        assertEquals(DownloadStatus.Inactive, Factory.get(IMusicDataDal.class).getDownloadById(TRACK).getStatus());
        assertFalse(file.exists());
    }

    @Test
    public void offlineModeRefusesAStreamedTrack() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        Activity album = openAlbum(home);
        NavigationHelper.gotoActivity(album, SettingsActivity.class, false, 0);
        Activity settings = AppDriver.next(5000);
        ToggleButton offlineMode = settings.findViewById(R.id.offlineModeBtn);
        // Turning offline mode on must update both the button and the IUserSettings flag.
        offlineMode.performClick();
        AppDriver.settle(2000);
        assertTrue(offlineMode.isChecked() && Factory.get(IUserSettings.class).isOffline());

        tapTrack(album, TRACK);
        // In offline mode, tapping a track that is not downloaded leaves the player with no media
        // item.
        assertNull(((PostLogedInActivity) album).getBoundService().getPlayer2().getExoPlayer().getCurrentMediaItem());
    }

    @Test
    public void aTrackPlayedOnceIsPlayedAgainWithItsAlbum() throws Exception {
        Activity album = openAlbum(AppDriver.signIn("anna@example.com", "anna1234"));
        tapTrack(album, TRACK);
        // Tapping one track queues the album's three tracks.
        assertEquals(3, new QueuePlayer().getTracks().size());

        tapTrack(openAlbum(album), TRACK + 1);
        // Tapping a second track on the reopened album still gives 3, so the queue is replaced
        // rather than added to (which would give 6).
        assertEquals(3, new QueuePlayer().getTracks().size());
    }

    /** A user whom the test makes paid turns the album's offline switch on; returns the album screen once its tracks are kept. */
    private static Activity downloadAlbum() throws Exception {
        // Only a paid user gets past the preview gate to start downloads.
        TestPlans.setPaid(server, "anna@example.com", true);
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // The download service is bound before the switch is tapped.
        AppDriver.bindDownloadService();
        // The device's storage: mounted, with room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes a block count, free blocks and available blocks: 1,048,576 blocks,
        // of which 524,288 are free and available.
        ShadowStatFs.registerStats(home.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        Activity album = openAlbum(home);
        ((ToggleButton) album.findViewById(R.id.offlineSwitch)).performClick();
        IMusicDataDal dal = Factory.get(IMusicDataDal.class);
        // The download actor's 2-second round may fetch a track again whose end it has not yet
        // stored, so the album counts as kept once its three tracks stay completed for a round.
        long end = System.currentTimeMillis() + 40000, keptSince = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - keptSince < 3000) {
            AppDriver.settle(250);
            // FileDownloader hands its callbacks to the main thread at intervals (post-to-UI 250 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            boolean kept = true;
            for (int track = TRACK; track < TRACK + 3; track++)
                kept &= dal.getDownloadById(track).getStatus() == DownloadStatus.Completed;
            // Math.min keeps the start of the current completed run, and any track that drops out
            // of Completed resets it.
            keptSince = kept ? Math.min(keptSince, System.currentTimeMillis()) : Long.MAX_VALUE;
        }
        // If 40 s pass without a stable run, this assertion fails unless the first track happens
        // to be completed.
        assertEquals(DownloadStatus.Completed, dal.getDownloadById(TRACK).getStatus());
        return album;
    }

    private static Activity openAlbum(Activity from) throws Exception {
        // The album is opened with an empty name, and the screen that opens must be an
        // AlbumActivity.
        NavigationHelper.startAlbumActivity(from, ALBUM, "", false);
        Activity album = AppDriver.next(10000);
        assertTrue(album instanceof AlbumActivity);
        // The settle gives the album's track list time to load before rows are looked for.
        AppDriver.settle(3000);
        return album;
    }

    /** Taps the row of the track in the album's list and lets the player start. */
    private static void tapTrack(Activity album, int trackId) throws Exception {
        ListView list = album.findViewById(R.id.albumTracksList);
        // Tries up to 20 times with settle(500) between, about 10 s in all, because the list may
        // still be loading.
        for (int tries = 0; tries < 20; tries++) {
            // populateItems creates the child rows that ListView would otherwise build only on
            // layout.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child i shows the adapter item at firstVisiblePosition + i, so the track id is
                // matched on the adapter item.
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (item instanceof TrackModel && ((TrackModel) item).getTrackInfo().getTrackId() == trackId) {
                    // The click goes on the row's i_album_track_parent view, not on the row
                    // itself.
                    list.getChildAt(i).findViewById(R.id.i_album_track_parent).performClick();
                    AppDriver.settle(4000);
                    return;
                }
            }
            AppDriver.settle(500);
        }
        // Reached only when no shown row matched in any of the 20 tries.
        throw new AssertionError("no row for track " + trackId);
    }
}
