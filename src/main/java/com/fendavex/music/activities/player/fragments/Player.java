/*
 * Runs the full-screen player: it reads a track id or a radio id from the hosting activity's
 * intent, fetches details in DoHeavyTask, then in FinishTask either queues the fetched track,
 * starts the station, or just redraws from the existing queue. The screen is drawn from the shared
 * CurrentPlayedItem singleton and the queue held in mQueue, using one of three layouts picked by
 * the queue's radio mode. Button clicks go through onClick to handlers that call the bound
 * playback service and then update CurrentPlayedItem. Playback state comes back through a
 * MediaControllerCompat callback, while progress and track changes arrive as Otto bus events,
 * which are received only between onResume and onPause. A ViewPager of cover pages mirrors the
 * queue, and swiping it skips tracks.
 */
package com.fendavex.music.activities.player.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.audio.events.TrackUpdatedEvent;
import com.fendavex.music.AndroidServices.audio.events.PlaybackProgressEvent;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.player.PlayerTrackAdapter;
import com.fendavex.music.activities.player.TrackItemClickListener;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.LibraryActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.crashlytics.android.Crashlytics;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.images.ImageUtility;
import com.music.shared.ioc.Factory;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.TrackLikeInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.StationInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.LibraryService;
import com.music.shared.services.QueuePlayer;
import com.music.shared.services.StoreService;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is its own click, page-change and track-item listener, so the same instance is
 * handed to every button, to the pager and to each pager page.
 */
public class Player extends PostLogedInFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, TrackItemClickListener {

    /**
     * Set from the "RadioId" intent extra. While it is non-empty, DoHeavyTask takes the station
     * branch and onCreateOptionsMenu adds no menu. It is cleared once the station request returns
     * without throwing.
     */
    private String mRadioId;
    /**
     * Created in FinishTask from the bound service's session token. Each FinishTask run replaces
     * it after unregistering the old callback, and onDestroyView unregisters it.
     */
    private MediaControllerCompat mMediaController;

    private TextView tvPreviewBanner, tvTrackName, tvArtistName, tvTotalTime, tvRunningTime;
    private SeekBar seekbar;
    /**
     * True while the user's finger is on the seek bar. onSeekbarUpdated then skips setProgress, so
     * incoming progress events don't move the thumb out from under a drag.
     */
    private boolean mSeekTracking = false;
    private ImageView imgBgImage, btnNextTrack, btnPrevTrack;
    private ViewPager mPager;
    private ToggleButton tglPausePlay, tglAddCollection, tglLike, tglDislike, tglRepeat, tglShuffle, tglBigAddcollection, playerShareBtn;
    private ImageButton btnMore, btnBigMore;
    private LinearLayout ltMediaControls, ltLikeDislikeParent, ltBigBtnsParent;
    private RelativeLayout ltShuffRepParent;
    /**
     * Read from the "comesfromplayaction" extra. When true, onActivityCreated leaves the preview
     * banner as the layout defines it.
     */
    private boolean comesFromPlayAction = false;
    /**
     * Created once per fragment in onCreate. getQueue supplies the radio mode, shuffle and repeat
     * flags and the playlist name, and getTracks supplies the track list.
     */
    private IQueuePlayer mQueue;
    /**
     * A copy of mQueue.getTracks() taken in updateUI and setItemsToQueue. The pager pages and the
     * "N of M" title are built from it, so it has to be refreshed before fixPager and
     * fixUiForPlayer read it.
     */
    private LinkedList<TrackModel> mQueueList;
    /**
     * Set from the "TrackId" intent extra. A non-empty value makes DoHeavyTask fetch that track,
     * and it is cleared only after the fetch and the offline check both pass.
     */
    private String mTrackId;

    /**
     * Handles the item picked in the bottom sheet opened by onMoreOptionsClicked. A track without
     * a local copy (isOffline 0) stops here while the app is offline, before any action runs.
     */
    private OnMenuClickListener OnItemMenuItemClick = event -> {
        int position = event.getPosition();
        TrackModel model = (TrackModel) event.getItem();
        int menuItemId = event.getSelectedMenuItem().getItemId();
        if (userSettings.isOffline() && model.getDownloadInfo().getIsOffline() == 0) {
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackNotAvailableInOfflineMode),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The menu item id is used as an index into TrackAction.values(), so menu ids must follow
        // the enum's declaration order: id 0 selects the first constant, and an id outside the
        // range throws.
        switch (TrackAction.values()[menuItemId]) {
            // Both choices go to onAddCollectionClicked, which picks add or remove from the
            // current track's fan flag rather than from the chosen item. It also acts on
            // CurrentPlayedItem, not on model.
            case Fan:
            case UnFan:
                onAddCollectionClicked();
                break;
            // This branch only shows messages. In offline mode it stops with a notice, and when
            // downloads are limited to Wi-Fi and Wi-Fi is off it shows the Wi-Fi warning.
            case Download:
                if (userSettings.isOffline()) {
                    CustomToastFactory.createCustomToast(getActivity(),
                            getActivity().getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected())
                    CustomToastFactory
                            .createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG)
                            .show();
                break;
            // Has three outcomes. In offline mode it shows a notice. On an allowed network
            // (Wi-Fi-only off, or Wi-Fi connected) it either shows the get-offline dialog, if that
            // has not been shown yet, or downloads this one track. Otherwise, for example
            // Wi-Fi-only on with Wi-Fi off, it shows the Wi-Fi warning.
            case GetOffline:
                if (userSettings.isOffline()) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show();
                } else if (!userSettings.isDownloadOnWifiOnly() || userSettings.isWifiConnected()) {
                    if (!userSettings.isOfflineDialogShown()) {
                        ((PostLogedInActivity) getActivity()).showGetOfflineDialog();
                    } else {
                        // Only a result of 0 shows the confirmation toast, which is posted to the
                        // UI thread; any other result shows nothing.
                        int res = new DownloadActions().downloadTracks(Collections.singletonList(model), false);
                        if (res == 0) {
                            runOnUiThread(() -> CustomToastFactory
                                    .createCustomToast(getActivity(), getString(R.string.notificationTxtPlayer2),
                                            Toast.LENGTH_LONG).show());
                        }
                    }
                } else {
                    CustomToastFactory
                            .createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            // Both actions share one unsynchronize call on a single-element list.
            case DeleteMp3:
            case UndoOffline:
                new DownloadActions().unsynchronize(Collections.singletonList(model));
                break;
            case GotoArtist:
                NavigationHelper.startArtistActivity(getActivity(), model.getTrackInfo().getArtistId(),
                        model.getTrackInfo().getArtistName(), false);
                break;
            case GotoAlbum:
                NavigationHelper.startAlbumActivity(getActivity(), model.getTrackInfo().getAlbumId(),
                        model.getTrackInfo().getAlbumName(), false);
                break;
            // The null is cast to MobileAlbum so the addToPlaylistDialog overload taking an album
            // parameter is chosen.
            case AddToPlaylist:
                new PlaylistActions().addToPlaylistDialog((PostLogedInActivity) getActivity(),
                        Arrays.asList(model), (MobileAlbum) null);
                break;
            case Share:
                callShareAction(model);
                break;
            // In offline mode only a notice is shown. Online, nothing happens when the MP3 package
            // status is null. A remaining count above zero shows a fixed in-progress toast, and a
            // count of zero or less shows a fixed quota message.
            case AddToPurchases:
                if (userSettings.isOffline())
                    CustomToastFactory
                            .createCustomToast(getActivity(),
                                    getActivity().getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT)
                            .show();
                else {
                    if (userSettings.getMp3PackageStatus() != null) {
                        if (userSettings.getMp3PackageStatus().getRemainingTrackCount() > 0) {
                            Toast.makeText(getActivity().getApplicationContext(), "Pobieranie...", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Wykorzystałeś(aś) już wszystkie dostępne pobrania z Twojego Pakietu MP3 w tym miesiącu",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Any action without a branch shows a placeholder toast.
            default:
                CustomToastFactory.createCustomToast(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
                break;
        }
    };

    /**
     * Turns a finished drag into one seek request; the thumb position while dragging is not sent
     * anywhere.
     */
    private SeekBar.OnSeekBarChangeListener seekProgressChanged = new SeekBar.OnSeekBarChangeListener() {

        // Holds the value of the last onProgressChanged call. Progress updates made by
        // onSeekbarUpdated set it to false but pause during a drag, and user drags set it to
        // true. seekTo receives the value current when the finger lifts.
        boolean fromUser = false;

        // Runs under the listener instance's lock, not the fragment's, so it does not serialise
        // with the fragment's synchronized handlers.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // mSeekTracking is cleared before seeking, so the next progress event can move the bar
            // again.
            synchronized (this) {
                /*
                 * Ask the service to move the playback progress
                 */
                mSeekTracking = false;
                // The progress uses the units onSeekbarUpdated feeds in, where the max is the
                // event's duration and the label divides positions by 1000, that is, milliseconds.
                // With max 200000 and the thumb at the midpoint, 100000 is sent.
                getBoundService().seekAndNotify(seekBar.getProgress(), fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks the progress writes done by onSeekbarUpdated until the finger lifts.
            mSeekTracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /*
             * Indicate whether the user has updated the seek bar
             */
            this.fromUser = fromUser;
        }
    };

    /**
     * Keeps the play/pause toggle in step with the media session's state.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // States without a case, such as connecting or skipping, leave the toggle unchanged.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_ERROR:
                case PlaybackStateCompat.STATE_STOPPED:
                    tglPausePlay.setChecked(false);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    tglPausePlay.setChecked(true);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    tglPausePlay.setChecked(false);
                    break;
                // During buffering the underlying player is asked directly, so buffering in the
                // middle of playback keeps the toggle checked. When no service is bound, or the
                // service is null, the toggle is unchecked.
                case PlaybackStateCompat.STATE_BUFFERING:
                    if(getIsBound()){
	                    if(getBoundService()!=null && getBoundService().getPlayer2().isPlaying())
	                    	tglPausePlay.setChecked(true);
                    	else
                    		tglPausePlay.setChecked(false);
                    }
                    else
                    	tglPausePlay.setChecked(false);
                    break;
            }

            super.onPlaybackStateChanged(state);
        }
    };

    /**
     * Fades the media controls from full alpha to zero over 1 s after a 1.5 s delay, but only when
     * they are visible and the service is playing. Tapping a pager page or changing pages makes
     * them visible and calls this again. Exceptions are printed and swallowed.
     */
    private void animateMediaControls() {
        try {
            if (ltMediaControls.getVisibility() != View.VISIBLE || getBoundService() == null
                    || !getBoundService().isPlaying()) {
                return;
            }

            AlphaAnimation fadein = new AlphaAnimation(1.0f, 0);
            fadein.setDuration(1000);
            fadein.setStartOffset(1500);

            fadein.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Playback can stop during the 2.5 s the animation runs. In that case the
                    // layout is not hidden, and because the animation leaves no lasting alpha, the
                    // controls show fully again.
                    if (getBoundService() == null || !getBoundService().isPlaying())
                        return;

                    // GONE, not INVISIBLE, is the state that onPageSelected and onTrackClicked
                    // check for before showing the controls again.
                    ltMediaControls.setVisibility(View.GONE);
                }
            });

            ltMediaControls.startAnimation(fadein);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the share text on a new background thread and passes it to the activity's onShare. It
     * returns at once if the fragment has no activity. Any exception, including getString failing
     * once the fragment is detached, is printed.
     */
    private void callShareAction(TrackModel item) {
        final PostLogedInActivity postLogedInActivity = (PostLogedInActivity) getActivity();
        if (null == postLogedInActivity) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // In broadcast-radio mode the text is the station string, the quoted track
                    // name and the station URL. Otherwise it is the track string, the quoted name
                    // and a link from ShareLinks, for example "<listening_to_track> 'Song'
                    // <link>", with two spaces before the link.
                    String shareMessage = "";
                    // queue type 2: broadcast radio
                    if (mQueue.getQueue().getRadioMode() == 2) {
                        shareMessage = getString(R.string.listening_to_station) + " '"
                                + item.getTrackInfo().getTrackName() + "'  " +
                                item.getTrackInfo().getStationUrl();
                    } else {
                        shareMessage = getString(R.string.listening_to_track) + " '" + item.getTrackInfo()
                                .getTrackName() + "'  " +
                                ShareLinks.shareTrackLink(
                                        item.getTrackInfo().getTrackId(),
                                        item.getTrackInfo().getTrackName(),
                                        item.getTrackInfo()
                                                .getAlbumId(),
                                        item.getTrackInfo()
                                                .getAlbumName()
                                );
                    }
                    postLogedInActivity.onShare(shareMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called before a skip so the buttons stay inactive until fixUI re-enables them, which happens
     * after a TrackUpdatedEvent.
     */
    private void disablePlaybackButtons() {
        btnNextTrack.setEnabled(false);
        btnPrevTrack.setEnabled(false);
        tglPausePlay.setEnabled(false);
    }

    private void enablePlaybackButtons() {
        btnNextTrack.setEnabled(true);
        btnPrevTrack.setEnabled(true);
        tglPausePlay.setEnabled(true);
    }

    /**
     * Updates only the add-collection toggle that is visible: the big one when the player layout
     * shows it, otherwise the small one. The hidden toggle keeps its old state.
     */
    private void fixAddCollectionButtons() {
        if (CurrentPlayedItem.getInstance() != null) {
            if (tglBigAddcollection.getVisibility() == View.VISIBLE)
                tglBigAddcollection.setChecked(CurrentPlayedItem.getInstance().getTrack().getTrackInfo()
                        .getIsUserFan());
            else
                tglAddCollection.setChecked(CurrentPlayedItem.getInstance().getTrack().getTrackInfo()
                        .getIsUserFan());
        }
    }

    /**
     * Expects a non-null current item and track, which fixUI checks before calling. The background
     * cover loads asynchronously, caches the source data on disk, and is stack-blurred with radius
     * 10 when it arrives.
     */
    private void fixCommonUiElements() {
        ImageRequestBuilder<Bitmap> requestBuilder = ComponentLookup.getComponent(getActivity()).asBitmap()
                .load(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getImageUrl());
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                                        Transition<? super Bitmap> glideAnimation) {
                try {
                    imgBgImage.setImageBitmap(ImageUtility.stackBlur(resource, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // In broadcast-radio mode the large title shows the album name field; in every other mode
        // it shows the track name.
        tvTrackName.setText(mQueue.getQueue().getRadioMode() == 2 ? CurrentPlayedItem
                .getInstance()
                .getTrack()
                .getTrackInfo()
                .getAlbumName() : CurrentPlayedItem
                .getInstance()
                .getTrack()
                .getTrackInfo()
                .getTrackName());
        tvTrackName.setSelected(true);
        tvArtistName.setText(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getArtistName(),
                TextView.BufferType.NORMAL);
        String duration = "";
        // A preview track takes its length from the player, which reports milliseconds: 30500
        // becomes 30 s before formatting, and 0 or less shows "-". A full track uses the duration
        // stored in its metadata.
        if (CurrentPlayedItem.getInstance().getTrack().getDownloadInfo().getIsPreview() == 1) {
            duration = getBoundService().getPlayer2().getDuration() <= 0 ? "-" : PlaylistUtils
                    .formatDuration((int) (getBoundService().getPlayer2().getDuration() / 1000));
        } else {
            duration = PlaylistUtils.formatDuration(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackDuration());

        }
        tvTotalTime.setText(duration, TextView.BufferType.NORMAL);

        fixAddCollectionButtons();
    }

    /**
     * A like mark of 1 checks Like and -1 checks Dislike. Any other value, such as 0, leaves both
     * unchecked.
     */
    private void fixLikeDislikeButtons() {
        if (CurrentPlayedItem.getInstance() != null) {
            tglLike.setChecked(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getLikeMark() == 1);
            tglDislike.setChecked(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getLikeMark() == -1);
        }
    }

    /**
     * Rebuilds the pager with a new adapter holding one PagerTrackItem per queued track. Each page
     * receives the track's offline flag, its large cover URL and the queue's radio mode. Turning
     * off clipToPadding and adding side padding lets neighbouring covers show at the edges.
     */
    private void fixPager() {
        try {
            int pagePaddingPixels = Utils.scaleRound(getResources().getDisplayMetrics().density, 40);
            int pageMarginPixels = Utils.scaleRound(getResources().getDisplayMetrics().density, 15);
            mPager.setClipToPadding(false);
            mPager.setPadding(pagePaddingPixels, 0, pagePaddingPixels, 0);
            mPager.setPageMargin(pageMarginPixels);
            LinkedList<PagerTrackItem> pagerItemsList = new LinkedList<PagerTrackItem>();
            for (int i = 0; i < mQueueList.size(); i++) {
                PagerTrackItem pagerItem = new PagerTrackItem();
                Bundle pagerItemBundle = new Bundle();
                pagerItemBundle.putInt("offline_state", mQueueList.get(i).getDownloadInfo().getIsOffline());
                pagerItemBundle.putString("track_cover", mQueueList.get(i).getTrackInfo().getLargeImageUrl());
                pagerItemBundle.putInt("track_bg", mQueue.getQueue().getRadioMode());
                pagerItem.setArguments(pagerItemBundle);
                pagerItem.setClickListener(this);
                pagerItemsList.add(pagerItem);
            }
            mPager.setAdapter(new PlayerTrackAdapter(getActivity().getSupportFragmentManager(), pagerItemsList));
            // The listener is removed before it is added, so repeated rebuilds never register it
            // twice and each page change triggers only one skip.
            mPager.removeOnPageChangeListener(this);
            mPager.addOnPageChangeListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If nothing is playing or there is no queue, the activity finishes. Otherwise this redraws
     * the common elements, applies the layout for the radio mode, moves the pager, re-enables
     * playback buttons, starts the fade and syncs the play toggle with the service.
     */
    private void fixUI() {
        if (CurrentPlayedItem.getInstance() == null || CurrentPlayedItem.getInstance().getTrack() == null
                || mQueue.getQueue() == null) {
            getActivity().finish();
        } else {
            fixCommonUiElements();
            // queue type 1: radio, 2: broadcast radio
            if (mQueue.getQueue().getRadioMode() == 1) {
                fixUiForRadio();
            } else if (mQueue.getQueue().getRadioMode() == 2) {
                fixUiForBroadcastRadio();
            } else {
                fixUiForPlayer();
            }
            // onPageSelected compares the page with this same queue position, so this programmatic
            // move lands on an equal position and causes no skip. It needs the adapter that
            // fixPager set up.
            mPager.setCurrentItem(CurrentPlayedItem.getInstance().getTrack().getQueuePosition());
            enablePlaybackButtons();
            animateMediaControls();

            if (getBoundService() != null) {
                tglPausePlay.setChecked(getBoundService().isPlaying());
            }
        }
    }

    /**
     * The broadcast-radio layout shows the share button and hides the skip, shuffle, repeat,
     * collection, more, like and dislike buttons. The title is the playlist name, or "Radio" when
     * the name is empty.
     */
    private void fixUiForBroadcastRadio() {
        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle((!Utils.isNullOrEmpty(mQueue
                        .getQueue()
                        .getPlaylistName()) ?
                        mQueue
                                .getQueue()
                                .getPlaylistName() : "Radio"));

        ltShuffRepParent.setVisibility(View.GONE);
        ltBigBtnsParent.setVisibility(View.VISIBLE);
        tglBigAddcollection.setVisibility(View.GONE);
        btnBigMore.setVisibility(View.GONE);
        playerShareBtn.setVisibility(View.VISIBLE);
        btnMore.setVisibility(View.GONE);
        btnNextTrack.setVisibility(View.GONE);
        btnPrevTrack.setVisibility(View.GONE);
        tglAddCollection.setVisibility(View.GONE);
        ltLikeDislikeParent.setVisibility(View.VISIBLE);
        tglLike.setVisibility(View.GONE);
        tglDislike.setVisibility(View.GONE);

        // INVISIBLE rather than GONE, so the seek bar and time labels keep their space in the
        // layout.
        seekbar.setVisibility(View.INVISIBLE);
        tvTotalTime.setVisibility(View.INVISIBLE);
        tvRunningTime.setVisibility(View.INVISIBLE);
    }

    /**
     * The normal queue layout. The title counts from one: queue position 2 in a five-track list
     * shows "3 of 5". The shuffle and repeat toggles are then synced from the queue's flags.
     */
    private void fixUiForPlayer() {
        int pos = CurrentPlayedItem.getInstance().getTrack().getQueuePosition();

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle((pos + 1) + " of "
                + mQueueList.size());

        ltShuffRepParent.setVisibility(View.VISIBLE);
        ltBigBtnsParent.setVisibility(View.VISIBLE);
        tglBigAddcollection.setVisibility(View.VISIBLE);
        btnBigMore.setVisibility(View.VISIBLE);
        playerShareBtn.setVisibility(View.GONE);
        ltLikeDislikeParent.setVisibility(View.GONE);
        tglAddCollection.setVisibility(View.GONE);
        btnMore.setVisibility(View.GONE);
        tglShuffle.setChecked(mQueue.getQueue().isShuffleMode());
        tglRepeat.setChecked(mQueue.getQueue().isRepeatMode());
    }

    /**
     * The radio layout shows the small collection and more buttons with like and dislike and hides
     * the big buttons and shuffle/repeat. The title is "Radio-" plus the playlist name, or "Radio"
     * when the name is empty. The like toggles are then synced.
     */
    private void fixUiForRadio() {

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle((!Utils.isNullOrEmpty(mQueue
                        .getQueue()
                        .getPlaylistName()) ?
                        "Radio-" + mQueue
                                .getQueue()
                                .getPlaylistName() : "Radio"));

        ltShuffRepParent.setVisibility(View.GONE);
        ltBigBtnsParent.setVisibility(View.GONE);
        tglAddCollection.setVisibility(View.VISIBLE);
        btnMore.setVisibility(View.VISIBLE);
        ltLikeDislikeParent.setVisibility(View.VISIBLE);
        tglLike.setVisibility(View.VISIBLE);
        tglDislike.setVisibility(View.VISIBLE);
        playerShareBtn.setVisibility(View.GONE);

        fixLikeDislikeButtons();
    }

    /**
     * Toggles the current track's collection membership on the server and in the local model, then
     * asks the service to refresh its queue. A temporary session gets the activation dialog, and
     * both toggles are unchecked to undo the check the ToggleButton applied to itself on click.
     */
    private void onAddCollectionClicked() {
        if (userSettings.getSecureSession().isTemporary()) {
            ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
            tglBigAddcollection.setChecked(false);
            tglAddCollection.setChecked(false);
            return;
        }

        try {
            if (CurrentPlayedItem.getInstance() == null)
                return;

            // In offline mode the method always returns. The notice appears only when the track
            // has no local copy.
            if (userSettings.isOffline()) {
                if (CurrentPlayedItem.getInstance().getTrack().getDownloadInfo().getIsOffline() == 0)
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show();

                return;
            }

            String msg = null;

            // The local flag is flipped right after the social call, whose outcome is not checked
            // here, and the visible toggle is then re-synced from that flag.
            if (CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getIsUserFan()) {
                new SocialFanActions().removeFan(CurrentPlayedItem.getInstance().getId(), ModuleType.AC_MusicStore_Track,
                        getActivity());
                CurrentPlayedItem.getInstance().getTrack().getTrackInfo().setIsUserFan(false);
                msg = getString(R.string.trackRemovedFromCollection);
            } else {
                new SocialFanActions().addFan(CurrentPlayedItem.getInstance().getId(), ModuleType.AC_MusicStore_Track,
                        getActivity());
                CurrentPlayedItem.getInstance().getTrack().getTrackInfo().setIsUserFan(true);
                msg = getString(R.string.trackAddedToCollection);
            }
            fixAddCollectionButtons();

            /*
             * Show the confirmation message
             */
            if (!Utils.isNullOrEmpty(msg))
                CustomToastFactory.createCustomToast(getActivity(), msg, Toast.LENGTH_SHORT).show();

            getBoundService().refreshQueue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sets or clears a dislike when a service is bound and the app is online. The new mark is -1
     * unless the track is already disliked: mark 1 or 0 becomes -1, and mark -1 becomes 0. Setting
     * a dislike also skips to the next track.
     */
    private void onDislikeClicked() {
        if (userSettings.getSecureSession().isTemporary()) {
            ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
            tglDislike.setChecked(false);
            return;
        }
        try {
            Integer mark = CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getLikeMark();
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (getIsBound()) {
                    Integer newMark = mark > -1 ? -1 : 0;
                    new LibraryActions().updateLibrary(CurrentPlayedItem.getInstance().getTrack().getTrackInfo()
                            .getTrackId(), newMark);
                    CurrentPlayedItem.getInstance().getTrack().getTrackInfo().setLikeMark(newMark);
                    if (newMark == -1)
                        CustomToastFactory.createCustomToast(getActivity(), String.format(
                                getString(R.string.trackDislikedMessage),
                                CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackName()), Toast.LENGTH_SHORT)
                                .show();

                    if (newMark == -1)
                        onNextClicked();
                }
            }
            // Runs on every non-temporary path, including offline, so the toggle's self-applied
            // click state is replaced by the stored mark.
            fixLikeDislikeButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The like counterpart: any mark below 1 becomes 1, so both 0 and -1 become 1, and 1 becomes
     * 0, clearing the like. Only a new like shows a toast, and no skip happens.
     */
    private void onLikeClicked() {
        if (userSettings.getSecureSession().isTemporary()) {
            ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
            tglLike.setChecked(false);
            return;
        }
        try {
            Integer mark = CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getLikeMark();
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (getIsBound()) {
                    Integer newMark = mark < 1 ? 1 : 0;
                    new LibraryActions().updateLibrary(CurrentPlayedItem.getInstance().getTrack().getTrackInfo()
                            .getTrackId(), newMark);
                    CurrentPlayedItem.getInstance().getTrack().getTrackInfo().setLikeMark(newMark);
                    if (newMark == 1)
                        CustomToastFactory.createCustomToast(getActivity(), String.format(
                                getString(R.string.trackLikedMessage),
                                CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackName()), Toast.LENGTH_SHORT)
                                .show();
                }
            }
            fixLikeDislikeButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the bottom-sheet menu for the current track, with choices routed to
     * OnItemMenuItemClick. Both the small and the big more button end up here, and the sheet
     * always takes its context from the small button.
     */
    private void onMoreOptionsClicked() {
        try {
            TrackModel trackModel = CurrentPlayedItem.getInstance().getTrack();

            if (trackModel == null) {
                return;
            }

            if (userSettings.isOffline() && trackModel.getDownloadInfo().getIsOffline() == 0) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackNotAvailableInOfflineMode),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            MenuDisplay popup = new BottomSheetMenu<>(btnMore.getContext(),
                    new ContextMenuBuilder(3).buildMenu(trackModel), trackModel);
            popup.setListener(OnItemMenuItemClick);
            popup.show(-1, trackModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Buttons are disabled before the skip and stay disabled until fixUI runs for the new track.
     * An exception, for example from an unbound service, is printed.
     */
    private void onNextClicked() {
        try {
            disablePlaybackButtons();
            getBoundService().playNext(true);
            animateMediaControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has three paths. If playing, it calls the service's onPlaybackEnded and cancels the fade so
     * the controls stay shown. If paused partway (position above 0), it resumes. At position 0 it
     * replays the current track from the start, unless the app is offline and the track has no
     * local copy.
     */
    private void onPlayPauseButtonClicked() {
        try {
            synchronized (this) {
                /*
                 * If the playback is active, pause it
                 */
                if (getBoundService().isPlaying()) {
                    getBoundService().onPlaybackEnded();
                    ltMediaControls.clearAnimation();
                } else {
                    /*
                     * If the playback was paused midway, resume
                     */
                    if (!getBoundService().isPlaying() && getBoundService().getPlayer2().getCurrentPosition() > 0)
                        getBoundService().resumeFromPause();

                    else {
                        if (userSettings.isOffline() && CurrentPlayedItem.getInstance()
                                .getTrack().getDownloadInfo()
                                .getIsOffline() == 0) {
                            CustomToastFactory.createCustomToast(getActivity(),
                                    getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        /*
                         * Otherwise start playback from the beginning
                         */
                        getBoundService().replayCurrentTrack();
                    }

                    // The fade starts again only on the resume and replay paths.
                    animateMediaControls();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Temporary users are sent to activation. Otherwise, a tap opens AccountActivity only when the
     * current track is a preview; for any other track it does nothing.
     */
    private void onPreviewBannerClicked() {
        try {
            if (userSettings.getSecureSession().isTemporary()) {
                ((PostLogedInActivity) getActivity()).onActivateClicked();
                return;
            }
            if ((CurrentPlayedItem.getInstance() != null && CurrentPlayedItem.getInstance().getTrack() != null)
                    && CurrentPlayedItem.getInstance().getTrack().getDownloadInfo().getIsPreview() == 1) {
                NavigationHelper.gotoActivity(getActivity(), AccountActivity.class, false, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes false as the second argument, where onPageSelected passes true for the same call.
     */
    private void onPreviousClicked() {
        try {
            disablePlaybackButtons();
            getBoundService().playPrevious(true, false);
            animateMediaControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips repeat in both the service and the queue model, so a later fixUiForPlayer shows the
     * toggle in the same state. It does nothing when there is no current track.
     */
    private void onRepeatTrackClicked() {
        synchronized (this) {
            try {
                final CurrentPlayedItem current = CurrentPlayedItem.getInstance();
                if (current == null || current.getTrack() == null)
                    return;

                if (!mQueue.getQueue().isRepeatMode()) {
                    getBoundService().setRepeat(true);
                    mQueue.getQueue().setRepeatMode(true);
                } else {
                    getBoundService().setRepeat(false);
                    mQueue.getQueue().setRepeatMode(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onShareButtonPressed() {
        TrackModel trackModel = CurrentPlayedItem.getInstance().getTrack();
        if (trackModel == null) {
            return;
        }
        callShareAction(trackModel);
    }

    /**
     * Flips shuffle in both the service and the queue model; unlike repeat, it does not check for
     * a current track first.
     */
    private void onShuffleClicked() {
        synchronized (this) {
            try {
                if (!mQueue.getQueue().isShuffleMode()) {
                    getBoundService().setShuffle(true);
                    mQueue.getQueue().setShuffleMode(true);
                } else {
                    getBoundService().setShuffle(false);
                    mQueue.getQueue().setShuffleMode(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Must run after onCreateView has looked up every view. All buttons share onClick, while the
     * seek bar has its own listener.
     */
    private void setEventListeners() {
        seekbar.setOnSeekBarChangeListener(seekProgressChanged);

        tglPausePlay.setOnClickListener(this);
        btnPrevTrack.setOnClickListener(this);
        btnNextTrack.setOnClickListener(this);
        tglAddCollection.setOnClickListener(this);
        tglDislike.setOnClickListener(this);
        tglLike.setOnClickListener(this);
        tglRepeat.setOnClickListener(this);
        tglShuffle.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        tglBigAddcollection.setOnClickListener(this);
        btnBigMore.setOnClickListener(this);
        tvPreviewBanner.setOnClickListener(this);
        mPager.setOnClickListener(this);
        playerShareBtn.setOnClickListener(this);
    }

    /**
     * Starts the fetched track as the queue in the background, copies the resulting queue, and
     * rebuilds the UI when that finishes. Errors are logged and the UI is rebuilt from the current
     * queue.
     */
    private void setItemsToQueue(final TrackModel result) {
        // The background call always returns null, and the success callback ignores it. Both the
        // success and the error callback call updateUI, which takes a new copy of the queue, so
        // the copy made here is replaced either way.
        new FendavexAsynTask<Boolean>(new Func0<Boolean>() {

            @Override
            public Boolean call() {
                new PlayActions().playTracks((PostLogedInActivity) getActivity(),
                        Arrays.asList(result), true, true);
                mQueueList = new LinkedList<TrackModel>(mQueue.getTracks());
                return null;
            }
        }, new Action1<Boolean>() {

            @Override
            public void call(Boolean value) {
                updateUI();
            }
        }, new Action1<Exception>() {

            @Override
            public void call(Exception e) {
                log.error("error in player fragment -> setItemsToQueue", e);
                updateUI();
            }
        }, new Action0() {

            @Override
            public void call() {

            }
        }).execute();
    }

    /**
     * An empty queue finishes the activity. Otherwise the pager is rebuilt before fixUI, because
     * fixUI's setCurrentItem needs the new adapter.
     */
    private void updateUI() {
        if (mQueue.getTracks().size() <= 0) {
            getActivity().finish();
        } else {
            mQueueList = new LinkedList<TrackModel>(mQueue.getTracks());
            fixPager();
            fixUI();
        }
    }

    /**
     * Its result goes to FinishTask: a TrackModel gets queued, a StationInfo starts a station, and
     * null just redraws. False, returned for a track that cannot play offline, matches none of
     * these, so only the media controller is rebound. Toasts from here go through runOnUiThread.
     */
    @Override
    protected Object DoHeavyTask() {
        TrackModel trackModel = null;
        if (!Utils.isNullOrEmpty(mTrackId)) {
            try {
                AjaxResult result = new StoreService().getTrackDetails(mTrackId);

                // A service error is thrown and caught just below, where it is logged without the
                // exception. trackModel stays null, so the normal redraw follows.
                if (result.hasError())
                    throw new Exception("Get TrackDetails " + result.getErrorData());

                IMusicDataDal db = Factory.create(IMusicDataDal.class);

                trackModel = db.createTrackModel((MobileFullTrack) result.getResult(), null);

                if (userSettings.isOffline() && trackModel.getDownloadInfo().getIsOffline() == 0) {
                    runOnUiThread(() -> CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackNotAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show());
                    return false;
                }
                // Cleared only after a successful fetch and offline check, so a failure leaves the
                // id set for a later run.
                mTrackId = null;
            } catch (Exception e) {
                log.error("error in player fragment");
            }
        }

        // Refreshes the current track's like mark from the server and stores it both on
        // CurrentPlayedItem and in the local database. If a track was just fetched,
        // CurrentPlayedItem still refers to the track playing before it, because the fetched track
        // is only queued later in setItemsToQueue.
        if (Utils.isNullOrEmpty(mRadioId)) {
            if (CurrentPlayedItem.getInstance() != null && CurrentPlayedItem.getInstance().getTrack() != null) {
                try {
                    AjaxResult<List<TrackLikeInfo>> result = new LibraryService()
                            .getTrackLikeStatus(Arrays.asList(CurrentPlayedItem.getInstance().getTrack()
                                    .getTrackInfo().getTrackId()));
                    if (result != null && !result.hasError()) {
                        // Only one id is requested, so only the first result is read.
                        int mark = result.getResult().get(0).getMark();
                        CurrentPlayedItem.getInstance().getTrack().getTrackInfo().setLikeMark(mark);

                        IMusicDataDal dal = Factory.create(IMusicDataDal.class);
                        dal.setTrackLikeMark(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackId(), mark);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("MusicPlayer", "mRadioId call");
            StationInfo info = null;
            AjaxResult result;
            try {
                result = new StoreService().getCuratedRadio(mRadioId);

                // A null response or result leaves info null, which FinishTask treats as a plain
                // redraw.
                if (result != null && result.getResult() != null)
                    info = (StationInfo) result.getResult();

                // Cleared so that the options menu and any later run of this task treat the screen
                // as not opening a station.
                mRadioId = null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MusicPlayer", "mRadioId error");
                // A thrown request returns null and leaves mRadioId set.
                return null;
            }
            Log.d("MusicPlayer", "mRadioId respose" + info);
            return info;
        }
        return trackModel;
    }

    /**
     * Dispatches on the task result and then rebinds the media controller to the service's session
     * token. A failure while rebinding, for example when no service is bound, is reported to
     * Crashlytics instead of being thrown.
     */
    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        if (result instanceof TrackModel)
            setItemsToQueue((TrackModel) result);
        else if (result instanceof StationInfo) {
            // After the station starts, the queue is redrawn. The broadcast-radio layout and the
            // pager are then applied again on top of whatever layout fixUI chose from the radio
            // mode.
            onStartRadioStation((StationInfo) result);
            dismissIndeterminateProgress();
            updateUI();
            fixUiForBroadcastRadio();
            fixPager();
        } else if (result == null) {
            updateUI();
        }
        try {
            // The old callback is unregistered first, so a second FinishTask run does not deliver
            // each state change twice.
            if (mMediaController != null)
                mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = new MediaControllerCompat(getContext(), getBoundService()
                    .getMediaSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects a current track. If there is none, the exception is printed and the banner keeps
        // its layout default.
        try {
            // The preview banner is set here only when the player was not opened by a play action.
            // A streamable preview (isStreamable 1) chooses the first notification text, and any other chooses
            // the second.
            if (!comesFromPlayAction) {

                tvPreviewBanner.setVisibility(CurrentPlayedItem.getInstance().getTrack().getDownloadInfo()
                        .getIsPreview() == 1 ? View.VISIBLE : View.GONE);
                if (CurrentPlayedItem.getInstance().getTrack().getDownloadInfo().getIsPreview() == 1) {
                    tvPreviewBanner
                            .setText(CurrentPlayedItem.getInstance().getTrack().getDownloadInfo().getIsStreamable() == 1
                                    ? getString(R.string.notificationTxtPlayer)
                                    : getString(R.string.notificationTxtPlayer2));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The small and big add-collection buttons share a handler, as do
        // the small and big more buttons. The pager is registered too but has no branch, so its
        // clicks do nothing.
        if (v.getId() == R.id.f_player_add_collection_tgl
                || v.getId() == R.id.f_player_add_collection_big_tgl)
            onAddCollectionClicked();
        else if (v.getId() == R.id.f_player_like_tgl)
            onLikeClicked();
        else if (v.getId() == R.id.f_player_dislike_tgl)
            onDislikeClicked();
        else if (v.getId() == R.id.f_player_prev_btn)
            onPreviousClicked();
        else if (v.getId() == R.id.f_player_play_tgl)
            onPlayPauseButtonClicked();
        else if (v.getId() == R.id.f_player_next_btn)
            onNextClicked();
        else if (v.getId() == R.id.f_player_repeat_tgl)
            onRepeatTrackClicked();
        else if (v.getId() == R.id.f_parent_shuffle_tgl)
            onShuffleClicked();
        else if (v.getId() == R.id.f_player_more_btn || v.getId() == R.id.f_player_more_big_btn)
            onMoreOptionsClicked();
        else if (v.getId() == R.id.f_player_preview_tv)
            onPreviewBannerClicked();
        else if (v.getId() == R.id.f_player_share_btn) {
            onShareButtonPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, DoHeavyTask or the menu callbacks read it.
        mQueue = new QueuePlayer();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The queue menu appears only for a normal queue (radio mode 0) and only when no station
        // is being opened.
        if (mQueue.getQueue() != null
                && mQueue.getQueue().getRadioMode() == 0 && mRadioId == null)
            inflater.inflate(R.menu.player_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.f_player, container, false);

        // The extra is parsed from its string form, so both a Boolean true and the string "true"
        // give true, and any other value gives false.
        if (getActivity().getIntent().getExtras().get("comesfromplayaction") != null) {
            comesFromPlayAction = Boolean.parseBoolean(getActivity().getIntent()
                    .getExtras().get("comesfromplayaction").toString());
        }
        if (getActivity().getIntent().getExtras().get("TrackId") != null) {
            mTrackId = getActivity().getIntent().getExtras().getString("TrackId");
        }
        // The ids are removed from the intent after reading, so a later onCreateView in the same
        // activity does not fetch them again.
        getActivity().getIntent().removeExtra("TrackId");
        if (getActivity().getIntent().getExtras().get("RadioId") != null) {
            mRadioId = getActivity().getIntent().getExtras().getString("RadioId");
        }
        getActivity().getIntent().removeExtra("RadioId");

        seekbar = (SeekBar) rootView.findViewById(R.id.f_player_seekbar);
        tvRunningTime = (TextView) rootView.findViewById(R.id.f_player_cur_time_tc);
        imgBgImage = (ImageView) rootView.findViewById(R.id.f_player_bg_img);
        tvTrackName = (TextView) rootView.findViewById(R.id.f_player_track_name_tv);
        tvArtistName = (TextView) rootView.findViewById(R.id.f_player_artist_name_tv);
        tvTotalTime = (TextView) rootView.findViewById(R.id.f_player_total_time_tv);
        tglPausePlay = (ToggleButton) rootView.findViewById(R.id.f_player_play_tgl);
        tglAddCollection = (ToggleButton) rootView
                .findViewById(R.id.f_player_add_collection_tgl);
        tglLike = (ToggleButton) rootView.findViewById(R.id.f_player_like_tgl);
        tglDislike = (ToggleButton) rootView.findViewById(R.id.f_player_dislike_tgl);
        btnPrevTrack = (ImageView) rootView.findViewById(R.id.f_player_prev_btn);
        btnNextTrack = (ImageView) rootView.findViewById(R.id.f_player_next_btn);
        tglRepeat = (ToggleButton) rootView.findViewById(R.id.f_player_repeat_tgl);
        tglShuffle = (ToggleButton) rootView.findViewById(R.id.f_parent_shuffle_tgl);
        btnMore = (ImageButton) rootView.findViewById(R.id.f_player_more_btn);
        tvPreviewBanner = (TextView) rootView.findViewById(R.id.f_player_preview_tv);
        mPager = (ViewPager) rootView.findViewById(R.id.f_player_view_pager);
        ltMediaControls = (LinearLayout) rootView.findViewById(R.id.f_player_plb_parent);

        ltShuffRepParent = (RelativeLayout) rootView
                .findViewById(R.id.f_player_shuffle_repeat_parent);

        ltBigBtnsParent = (LinearLayout) rootView.findViewById(R.id.f_player_big_btns_parent);
        ltLikeDislikeParent = (LinearLayout) rootView
                .findViewById(R.id.f_player_like_dislike_parent);

        tglBigAddcollection = (ToggleButton) rootView
                .findViewById(R.id.f_player_add_collection_big_tgl);
        btnBigMore = (ImageButton) rootView.findViewById(R.id.f_player_more_big_btn);
        playerShareBtn = (ToggleButton) rootView.findViewById(R.id.f_player_share_btn);

        setEventListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the queue screen with a slide transition after telling the activity not to finish.
        // Other items return false so default handling continues.
        if (id == R.id.action_goto_queue) {
            Boolean result = false;
            ((PostLogedInActivity) getActivity()).setShouldFinish(result);
            NavigationHelper.gotoActivity(getActivity(), QueueActivity.class, result, 0);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Turns a page change into one skip by comparing it with the current queue position. With
     * position 3, page 4 calls playNext and page 2 calls playPrevious. A jump of several pages
     * still skips only once, and an equal page, as when fixUI sets the position, does nothing.
     */
    @Override
    public void onPageSelected(int position) {
        int pos = CurrentPlayedItem.getInstance().getTrack().getQueuePosition();
        if (position > pos)
            getBoundService().playNext(true);
        else if (position < pos)
            getBoundService().playPrevious(true, true);
        // Changing pages also brings back hidden controls and restarts their fade.
        if (ltMediaControls.getVisibility() == View.GONE) {
            ltMediaControls.setVisibility(View.VISIBLE);
            animateMediaControls();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, so state changes no longer reach the toggle.
        if (mMediaController != null)
            mMediaController.unregisterCallback(mMediaControllerCallback);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Bus events reach this fragment only while it is resumed; this pairs with the register
        // call in onResume.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSeekbarUpdated(final PlaybackProgressEvent event) {

        try {
            // The update is posted to the UI thread because it changes views. The max is set from
            // each event, and the running-time label updates even during a drag. Position 65400
            // and duration 200000 give max 200000 and a label formatted from 65 s.
            runOnUiThread(() -> {
                int currentPosition = (int) event.getPosition();
                int duration = (int) event.getDuration();
                seekbar.setMax(duration);
                if (!mSeekTracking)
                    seekbar.setProgress(currentPosition);
                String text = PlaylistUtils.formatDuration(currentPosition / 1000);
                tvRunningTime.setText(text);
            });
        } catch (Exception e) {
            log.error("ERROR -> Player.java -> onSeekbarUpdated", e);
            e.printStackTrace();
        }
    }

    /**
     * A tap on a pager page brings back hidden controls and restarts their fade.
     */
    @Override
    public void onTrackClicked() {
        if (ltMediaControls.getVisibility() == View.GONE) {
            ltMediaControls.setVisibility(View.VISIBLE);
            animateMediaControls();
        }
    }

    @Subscribe
    public void onTrackUpdated(TrackUpdatedEvent event) {
        runOnUiThread(() -> fixUI());
    }
}
