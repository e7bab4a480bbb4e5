/*
 * Shared behaviour for adapters that list tracks: position lookup, playing a tapped track,
 * carrying out a chosen track menu action, and two helpers that subclasses call while binding rows
 * to colour text and show download state. Handlers find their track from an int position stored in
 * the clicked view's tag. They read offline mode, network rules and session state from the static
 * user settings. Actions that change a track's download or fan state update the model and call
 * notifyDataSetChanged so rows redraw. Errors in the handlers are caught and printed rather than
 * thrown.
 */
package app.ui.pager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.common.share.ShareLinks;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.settings.IUserSettings;

import app.ui.adapter.TypedBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseTrackAdapter extends TypedBaseAdapter<TrackModel> {
    /**
     * Static, so these are resolved once when the class loads and shared by every track adapter.
     */
    protected static IUserSettings settings = Factory.get(IUserSettings.class);
    protected static IMusicDataDal musicDal = Factory.get(IMusicDataDal.class);
    /**
     * Optional; only StartRadio uses it, and that case is skipped when it is null.
     */
    protected IBaseFragmentListener fragmentListener;

    protected PostLogedInActivity activity;

    /**
     * Public and may be null; getCount then reports 0 and getItem returns null.
     */
    public List<TrackModel> tracks;

    protected LayoutInflater inflater;

    protected ILogger logger = Factory.get(ILoggerFactory.class).createLogger(BaseTrackAdapter.class);

    /**
     * A per-instance monitor that runs onOfflineClick calls on this adapter one at a time.
     */
    private final Object lock = new Object();

    public Activity getActivity() {
        return activity;
    }

    public BaseTrackAdapter(PostLogedInActivity activity, List<TrackModel> tracks, IBaseFragmentListener listener) {
        this.activity = activity;
        this.tracks = tracks;
        this.fragmentListener = listener;

        this.inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        return (this.tracks != null) ? this.tracks.size() : 0;
    }

    @Override
    public TrackModel getItem(int position) {
        return (this.tracks != null) ? this.tracks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an ID names a track only while the list order stays
        // the same.
        return position;
    }

    /**
     * Plays the tapped track alone as a one-item list. The checks run in order: in offline mode a
     * track that is not downloaded shows a toast, then a track that is not streamable shows a long
     * toast, and only otherwise does playback start.
     */
    public void onOfflineClick(View view) {
        synchronized (lock) {
            try {
                int position = (int) view.getTag();
                TrackModel dto = tracks.get(position);
                if (settings.isOffline() && dto.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(this.activity, this.activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                } else {

                    if (dto.getDownloadInfo().getIsStreamable() == 0) {
                        CustomToastFactory.createCustomToast(this.activity, this.activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
                    } else {

                        List<TrackModel> tracksList = new ArrayList<>();
                        tracksList.add(dto);
                        // This is an exact class match: inside QueueActivity the fourth argument
                        // is false and elsewhere true, so a subclass of QueueActivity takes the
                        // else branch.
                        if (this.activity.getClass() == QueueActivity.class) {
                            new PlayActions().playTrackList(this.activity, tracksList, true, false, "", false, null);
                        }
                        else {
                            new PlayActions().playTrackList(this.activity, tracksList, true, true, "", false, null);
                        }
                        this.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries out the action chosen in a track's menu. The offline check runs before the switch,
     * so no action, navigation included, runs for a track that is unavailable offline. The
     * selected item's ID is used as an ordinal of TrackAction, so menu IDs must follow the enum
     * order; an out-of-range ID throws and the outer catch prints it.
     */
    public void onMenuItemClick(MenuEvent event) {
        TrackModel trackModel = (TrackModel)event.getItem();

        try {
            if (settings.isOffline() && trackModel.getDownloadInfo().getIsOffline() == 0) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            int itemId = event.getSelectedMenuItem().getItemId();
            switch (TrackAction.values()[itemId]) {
                case AddToQueue:
                    // Queues the single track with false as the third argument and "track" as the
                    // label.
                    new PlayActions().playTrackList(this.activity, Collections.singletonList(trackModel), false, true, "track", false, null);
                    return;
                case AddToPurchases:
                    if(settings.isOffline())
                    {
                        CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.nonAvailableInOfflineMode),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

            // When an MP3 package status exists, a positive remaining count shows a long toast,
            // while zero or less shows a short toast and returns; with no status the case just
            // ends.
            if(settings.getMp3PackageStatus() != null){
                    if(settings.getMp3PackageStatus().getRemainingTrackCount() > 0){
                            Toast.makeText(activity.getApplicationContext(), "Pobieranie...",Toast.LENGTH_LONG).show();
                    }else{
                            Toast.makeText(activity.getApplicationContext(), "Wykorzystałeś(aś) już wszystkie dostępne pobrania z Twojego Pakietu MP3 w tym miesiącu",Toast.LENGTH_SHORT).show();
                            return;
                    }

            }

            break;

                case Download:
                    // Offline mode is checked first, then mobile data without permission to
                    // download on it; each shows its own toast and ends the case.
                    if(settings.isOffline())
                    {
                        CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.nonAvailableInOfflineMode),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(settings.isMobileConnected() && !settings.isMobileDownloadAllowed())
                    {
                        CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.downloadOnlyOnWifiMsg),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    break;

                case GetOffline:
                    if(settings.isOffline())
                    {
                        CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.nonAvailableInOfflineMode),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(settings.isMobileConnected() && !settings.isMobileDownloadAllowed())
                    {
                        CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.downloadOnlyOnWifiMsg),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    // With the equalizer setting off, the get-offline dialog is shown and
                    // downloadTracks is not called.
                    if (!settings.isEqualizerEnabled()) {
                        ((PostLogedInActivity)getActivity()).showGetOfflineDialog();
                        break;
                    }
                    // A return value of 0 from downloadTracks shows a toast, posted to the UI
                    // thread.
                    if(new DownloadActions().downloadTracks(Collections.singletonList(trackModel), false) == 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToastFactory.createCustomToast(activity, getActivity().getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Copies the menu track's download info onto the first row whose track ID
                    // matches, so a row held as a separate object shows the same state before the
                    // redraw.
                    if (tracks != null) {
                        for (TrackModel track : tracks) {
                            if (track.getTrackInfo().getTrackId() == trackModel.getTrackInfo().getTrackId()) {
                                track.setDownloadInfo(trackModel.getDownloadInfo());
                                break;
                            }
                        }
                    }
                    this.notifyDataSetChanged();

                    break;
                case UndoOffline:
                case DeleteMp3:
                    try {
                        // Calls unsynchronize for the single track, then mirrors its download info
                        // into the matching row in the same way as GetOffline.
                        new DownloadActions().unsynchronize(Collections.singletonList(trackModel));

                        if (tracks != null) {
                            for (TrackModel track : tracks) {
                                if (track.getTrackInfo().getTrackId() == trackModel.getTrackInfo().getTrackId()) {
                                    track.setDownloadInfo(trackModel.getDownloadInfo());
                                    break;
                                }
                            }
                        }

                        Thread.sleep(350);

                        // The first row's playlist ID selects the playlist. If that playlist now
                        // has fewer than one offline track, its metadata offline flag is cleared
                        // and it is saved. A null or empty tracks list throws here, and the catch
                        // ends the case.
                        if (tracks.get(0).getPlaylistId() != null) {
                            PlaylistModel pid = musicDal.getPlaylist(tracks.get(0).getPlaylistId());
                            if (pid != null) {
                                if (pid.getNumberOfOfflineTracks() < 1) {
                                    pid.getPlaylistInfo().setMetadataOffline(false);
                                    musicDal.savePlaylists(Collections.singletonList(pid), false);
                                }
                            }
                        }

                        this.notifyDataSetChanged();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case Fan:
                    // A temporary session shows the temporary-user dialog and returns without
                    // fanning.
                    if (settings.getSecureSession().isTemporary()) {
                        ((PostLogedInActivity)getActivity()).getTempUserDialog().show();
                        return;
                    }
                    SocialFanActions socialFanActions = new SocialFanActions();
                    socialFanActions.addFan(trackModel.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, getActivity());

                    // The fan flag and the added date are set on the model and the track info is
                    // saved to my tracks; a save failure is printed and the toast still shows.
                    trackModel.getTrackInfo().setIsUserFan(true);

                    try{
                        trackModel.getTrackInfo().setDateUserAdded(TimeUtils.now());
                        musicDal.saveMyTracks(Collections.singletonList(trackModel.getTrackInfo()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CustomToastFactory.createCustomToast(activity, trackModel.getTrackInfo().getTrackName() + " " + activity.getString(R.string.addedToCollectionMsg), Toast.LENGTH_SHORT).show();

                    break;

                case UnFan:

                    // Removes the fan for this track and clears the model's fan flag, then shows
                    // the removal toast.
                    new SocialFanActions().removeFan(trackModel.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, getActivity());
                    trackModel.getTrackInfo().setIsUserFan(false);
                    CustomToastFactory.createCustomToast(activity, trackModel.getTrackInfo().getTrackName() + " " + activity.getString(R.string.removedFromCollectionMsg), Toast.LENGTH_SHORT).show();

                    break;
                case AddToPlaylist:
                    // Opens the add-to-playlist dialog with no album, then stamps the added date
                    // and saves the track to my tracks, as Fan does.
                    new PlaylistActions().addToPlaylistDialog((AppCompatActivity) activity, Collections.singletonList(trackModel), (MobileAlbum) null);

                    try{
                        trackModel.getTrackInfo().setDateUserAdded(TimeUtils.now());
                        musicDal.saveMyTracks(Collections.singletonList(trackModel.getTrackInfo()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Share:
                    // Builds and shares the text on a new thread: the label, the track name in
                    // single quotes, then a link made from the track and album IDs and names.
                    // Errors are printed inside that thread.
                    final PostLogedInActivity shareActivity = this.activity;

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                shareActivity.onShare(String.format("%s '%s'  %s",
                                        activity.getResources().getString(R.string.listening_to_track),
                                        trackModel.getTrackInfo().getTrackName(),
                                        ShareLinks.shareTrackLink(trackModel.getTrackInfo().getTrackId(), trackModel.getTrackInfo().getTrackName(), trackModel.getTrackInfo().getAlbumId(), trackModel.getTrackInfo().getAlbumName())));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })).start();
                    break;
                case GotoArtist:
                    NavigationHelper.startArtistActivity(this.activity, trackModel.getTrackInfo().getArtistId(), trackModel.getTrackInfo().getArtistName(), false);
                    break;
                case GotoAlbum:
                    NavigationHelper.startAlbumActivity(this.activity, trackModel.getTrackInfo().getAlbumId(), trackModel.getTrackInfo().getAlbumName(), false);
                    break;
                case StartRadio:
                    if (fragmentListener != null)
                        fragmentListener.onStartRadio(RadioSeedType.Track.name(), String.valueOf(trackModel.getTrackInfo().getTrackId()));
                    break;
                default:
                    // Any other TrackAction only shows a toast.
                    CustomToastFactory.createCustomToast(this.activity, "Not implemented", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In offline mode, a track whose isOffline is 0 gets the offline_bar colour, and every other
     * case gets primary_text. Null views are skipped, so subclasses may pass only the views their
     * rows have.
     */
    protected void setTextColors(TextView tracknameTextView, TextView artistTextView, TextView albumTextView, DownloadDTO downloadInfo){
        try{
            if (downloadInfo.getIsOffline() == 0 && settings.isOffline()) {
                int col = activity.getResources().getColor(R.color.offline_bar);
                if (tracknameTextView != null) {
                    tracknameTextView.setTextColor(col);
                }
                if (artistTextView != null) {
                    artistTextView.setTextColor(col);
                }
                if (albumTextView != null) {
                    albumTextView.setTextColor(col);
                }

            } else {
                int col = activity.getResources().getColor(R.color.primary_text);
                if (tracknameTextView != null) {
                    tracknameTextView.setTextColor(col);
                }
                if (artistTextView != null) {
                    artistTextView.setTextColor(col);
                }
                if (albumTextView != null) {
                    albumTextView.setTextColor(col);
                }
            }
        }
        catch(Exception e){e.printStackTrace();}

    }

    /**
     * Finds the download icon, progress bar and downloaded marker by ID in the row, so the layout
     * must contain all three; otherwise the exception is caught and printed. Inactive status hides
     * the icon and marker and zeroes progress. An offline track with isMp3 of 1 shows the MP3
     * icon, and other offline tracks show the marker. Pending or Faulted shows the download icon
     * at 0 progress. Any other status shows the icon with its percent, so 40 sets the bar to 40.
     */
    public void updateDownloadIcon(View view, DownloadDTO downloadInfo) {
        try {
            View downloadIcon = view.findViewById(R.id.downloadIcon);
            ProgressBar downloadProgress = view.findViewById(R.id.downloadProgressBar);
            View downloadedMarker = view.findViewById(R.id.isDownloadedMarker);

            if (downloadInfo.getStatus() == DownloadStatus.Inactive) {
                downloadIcon.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
                downloadedMarker.setVisibility(View.GONE);
            }
            else {

                if (downloadInfo.getIsOffline() == 1) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadProgress.setProgress(0);
                    if (downloadInfo.getIsmp3() == 1) {
                        downloadIcon.setVisibility(View.VISIBLE);
                        ((ImageView) downloadIcon).setImageResource(R.drawable.mp_three_downloaded);
                        downloadedMarker.setVisibility(View.GONE);
                    } else {
                        downloadedMarker.setVisibility(View.VISIBLE);
                        downloadIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (downloadInfo.getStatus() == DownloadStatus.Pending || downloadInfo.getStatus() == DownloadStatus.Faulted) {
                        downloadIcon.setVisibility(View.VISIBLE);
                        ((ImageView) downloadIcon).setImageResource(R.drawable.download_icon);
                        downloadProgress.setProgress(0);
                        downloadedMarker.setVisibility(View.GONE);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        ((ImageView) downloadIcon).setImageResource(R.drawable.download_icon);
                        downloadProgress.setProgress(downloadInfo.getPercentDownloaded());
                        downloadedMarker.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
