/*
 * Shows one album's detail screen. DoHeavyTask fills the album model and its track list, from the
 * local music store when the user is offline and otherwise from the store service, which also
 * supplies up to four similar albums. FinishTask reads those fields and binds the header texts,
 * artwork, track list, related-album grid and the fan and offline toggles. The toggles run fan
 * add/remove and download/unsynchronize, and the menu actions mostly work by flipping the same
 * toggles. Two one-shot flags, mAfterLoad and mBlockToggle, let the code set a toggle's state
 * without running its action. While resumed, bus events keep track download info and the offline
 * toggle current.
 */
package com.fendavex.music.activities.album_section.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.playlist_section.IOnMediaItemActionListener;
import com.fendavex.music.activities.video.VideoActivity;
import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.AlbumAction;
import com.fendavex.music.common.menu.AlbumMenuBuilder;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.controls.FixedGridView;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.AlbumOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.ui.adapter.AlbumTrackAdapter;
import app.ui.adapter.RelatedAlbumAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Also serves as the track list's scroll listener, for the action-bar fade, and as the adapters'
 * media-item listener, for track taps.
 */
public class Album extends PostLogedInFragment implements AbsListView.OnScrollListener, IOnMediaItemActionListener {

    private ListView mTracksListView;
    private ToggleButton mBtnAddToCollection;
    private ToggleButton mBtnOffline;
    private TextView mArtistName;
    private TextView mAlbumName;
    private TextView mTxtTrackCount;
    private TextView mTxtAlbumDuration;
    private TextView mTxtGroupTitle;
    private TextView mTxtReleaseYear;
    private TextView mTxtReleaseInfo;
    private List<AlbumModel> mRelatedAlbums;
    /**
     * Read from the activity intent in onCreateView; 0 means no album was passed, and DoHeavyTask
     * then loads nothing.
     */
    private int mAlbumId;
    private Button mBtnMore;
    private ImageView mAlbumCover;
    private ImageView mImgMore;
    private ImageView mImgClip;
    private AlbumModel mAlbumModel;
    private List<TrackModel> mAlbumTracks;
    private AlbumTrackAdapter mAdapter;
    /**
     * One-shot flag for the offline toggle: when true, the next pass through its listener that
     * gets past the temp-user and subscription checks clears it and returns without downloading or
     * unsynchronizing.
     */
    private boolean mBlockToggle;
    private ImageView mImgAlbumBackground;
    private View mTopView;
    /**
     * One-shot flag for the fan toggle: set in FinishTask only when the loaded fan state differs
     * from the button, so the listener skips the fan request that setChecked would otherwise
     * trigger.
     */
    private boolean mAfterLoad;
    private FixedGridView mFixedGridView;
    /**
     * First visible list position saved in onPause; FinishTask restores it only when it is above 0
     * and below the track count.
     */
    private int mCurrentScrollIndex;
    private ImageView mImgGradientMask;

    /**
     * Handles a choice from the album bottom sheet; the menu item id is used as an index into
     * AlbumAction.values(), so ids must match the enum's ordinals, and an out-of-range id throws
     * and is only printed.
     */
    private OnMenuClickListener OnItemMenuItemClick = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent evt) {
            try {
                AlbumModel album = (AlbumModel) evt.getItem();
                MenuItem item = evt.getSelectedMenuItem();

                AlbumAction id = AlbumAction.values()[item.getItemId()];
                switch (id) {
                    case AddToQueue:
                        // Queues the whole album without stopping playback; apart from that, the
                        // call differs from PlayAlbum only in the third argument and the "album"
                        // tag.
                        new PlayActions().playTrackList((PostLogedInActivity) getActivity(), mAlbumTracks, false, true, "album", false, null);
                        break;
                    case PlayAlbum:
                        if (getIsBound())
                            getBoundService().stopPlayback(false);
                        new PlayActions().playTrackList((PostLogedInActivity) getActivity(), mAlbumTracks, true, true, "", false, null);
                        break;
                    case GotoArtist:
                        NavigationHelper.startArtistActivity(getActivity(), album.getAlbumInfo().getArtistId(), album.getAlbumInfo().getArtistName(), false);
                        break;
                    case AddToPlaylist:
                        if (mAlbumTracks != null && mAlbumTracks.size() > 0)
                            new PlaylistActions().addToPlaylistDialog((PostLogedInActivity) getActivity(), mAlbumTracks, mAlbumModel.getAlbumInfo());
                        break;
                    case Fan:
                        // Temporary sessions get the temp-user dialog instead of a fan change.
                        if (userSettings.getSecureSession().isTemporary()) {
                            ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                            return;
                        }
                        // setChecked(true) fires the toggle listener only when the state changes,
                        // which calls addRemoveAlbum(true). When the button is already checked
                        // there is no callback, so the request is sent directly here; UnFan below
                        // mirrors this with false.
                        if (mBtnAddToCollection.isChecked())
                            addRemoveAlbum(true);
                        mBtnAddToCollection.setChecked(true);
                        break;
                    case GetOffline:
                        // All offline menu actions go through the offline toggle, so its listener
                        // applies the session, subscription, Wi-Fi and streamability checks.
                        mBtnOffline.setChecked(true);
                        break;
                    case UndoOffline:
                        mBtnOffline.setChecked(false);
                        break;
                    case CancelOffline:
                        mBtnOffline.setChecked(false);
                        break;
                    case Share:
                        if (getActivity() != null) {
                            // Builds "<listening-to text> '<album name>'  <album link>" and hands
                            // it to the activity's share handler.
                            String body = String.format("%s '%s'  %s", getActivity().getResources().getString(R.string.listening_to_album), album.getAlbumInfo().getAlbumName(), ShareLinks.albumLink(album.getAlbumInfo().getAlbumId(), album.getAlbumInfo().getAlbumName()));
                            ((PostLogedInActivity) getActivity()).onShare(body);
                        }
                        break;
                    case UnFan:
                        if (!mBtnAddToCollection.isChecked())
                            addRemoveAlbum(false);
                        mBtnAddToCollection.setChecked(false);
                        break;
                    default:
                        CustomToastFactory.createCustomToast(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
                        break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the album bottom sheet built from the current model and fresh offline counts, so the
     * menu can offer get, undo or cancel offline to match the tracks' download state.
     */
    private View.OnClickListener OnMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null)
                return;

            try {
                MenuDisplay menu = new BottomSheetMenu<>(v.getContext(), new AlbumMenuBuilder().getAlbumMenuItems(mAlbumModel, getAlbumOfflineInfo(mAlbumModel, mAlbumTracks), 0), mAlbumModel);
                menu.setListener(OnItemMenuItemClick);
                menu.show(-1, mAlbumModel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    };

    /**
     * Sends the fan add or remove request and then records the new state on the album info, so
     * later menus and FinishTask see it; it does nothing while no album is loaded.
     */
    private void addRemoveAlbum(boolean fan) {
        try {
            if (mAlbumModel == null)
                return;
            if (fan) {
                new SocialFanActions().addFan(mAlbumModel.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                getString(R.string.albumAddedToCollection);
            } else {
                new SocialFanActions().removeFan(mAlbumModel.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                getString(R.string.albumRemovedFromCollection);
            }
            mAlbumModel.getAlbumInfo().setIsUserFan(fan);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Attaches stored download info to each track, then makes two counts over tracks whose isMp3
     * flag is 0. The first counts tracks that are offline, and is also written back to the album
     * model. The second counts tracks whose status is not Inactive. For example, three non-mp3
     * tracks where only the first is offline and the first and third are not Inactive give 1
     * offline and 2 requested. A null album or null track list gives an empty AlbumOfflineInfo.
     */
    private AlbumOfflineInfo getAlbumOfflineInfo(AlbumModel albumModel, List<TrackModel> albumTracks) {

        try {
            int i = 0;
            if (albumModel == null || albumTracks == null)
                return new AlbumOfflineInfo();

            // Must run before the counts below, which read getDownloadInfo() on every track.
            for (TrackModel item : albumTracks)
                _musicDal.attachDownloadInfo(item);

            int fullCount = 0;
            for (TrackModel _track : albumTracks)
                if (_track.getDownloadInfo().getIsOffline() == 1 && _track.getDownloadInfo().getIsmp3() == 0)
                    fullCount++;

            albumModel.setNumberOfOfflineTracks(fullCount);


            for (TrackModel _track : albumTracks)
                if (_track.getDownloadInfo().getStatus() != DownloadStatus.Inactive && _track.getDownloadInfo().getIsmp3() == 0)
                    i++;

            AlbumOfflineInfo result = new AlbumOfflineInfo();
            result.setNumberOfOfflineTracks(albumModel.getNumberOfOfflineTracks());
            result.setNumberOfOfflineRequestedTracks(i);

            return result;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new AlbumOfflineInfo();

    }

    /**
     * Returns false when there is no album id, when an album with tracks is already loaded, after
     * an offline load, or when the service result is empty. It returns the track list after a
     * successful online load and null on any exception. FinishTask checks only mAlbumModel, so the
     * return value matters less than the fields it fills.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (mAlbumId == 0)
                return false;

            // Skips reloading once a non-empty track list exists, for example when the view is
            // rebuilt while the fragment instance is kept.
            if (mAlbumModel != null && mAlbumTracks != null && mAlbumTracks.size() > 0)
                return false;

            if (userSettings.isOffline()) {
                mAlbumModel = _musicDal.getAlbumById(mAlbumId);
                mAlbumTracks = _musicDal.getAlbumTracks(mAlbumId);
                return false;
            } else {
                AjaxResult<MobileAlbum> result = (new StoreService()).getAlbumDetails(mAlbumId);
                // Clears both fields before throwing, so FinishTask finds a null model and shows
                // the no-tracks toast instead of data from an earlier load.
                if (result.hasError()) {
                    mAlbumModel = null;
                    mAlbumTracks = null;
                    throw new Exception("Get Album " + result.getErrorData());
                }
                if (result.getResult() == null)
                    return false;

                MobileAlbum album = result.getResult();
                mAlbumModel = new AlbumModel();
                mAlbumModel.setAlbumInfo(album);
                mAlbumModel.setNumberOfOfflineTracks(_musicDal.getOfflineTrackCountForAlbum(mAlbumId));
                List<MobileFullTrack> tracks = album.toFullTrackList();
                // Converts each store track through the music store, which attaches local state;
                // any failure is printed and rethrown, which fails the whole load.
                mAlbumTracks = (new Utils<MobileFullTrack, TrackModel>()).map(tracks, new Func1<MobileFullTrack, TrackModel>() {
                    @Override
                    public TrackModel call(MobileFullTrack mobileFullTrack) {
                        try {
                            return _musicDal.createTrackModel(mobileFullTrack, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw ex;
                        }
                    }
                });

                // Similar albums are optional: a failure here is only printed and leaves
                // mRelatedAlbums as it was, while the album itself still loads.
                try {
                    AjaxResult<List<MobileAlbum>> getSimilarAlbums = new StoreService().getSimilarAlbums(mAlbumModel.getAlbumInfo().getAlbumId(), 4);
                    if (getSimilarAlbums.getResult() != null) {
                        mRelatedAlbums = (new Utils<MobileAlbum, AlbumModel>()).map(getSimilarAlbums.getResult(), new Func1<MobileAlbum, AlbumModel>() {
                            @Override
                            public AlbumModel call(MobileAlbum mobileAlbum) {
                                try {
                                    AlbumModel albumModel = new AlbumModel();
                                    albumModel.setAlbumInfo(mobileAlbum);
                                    // Related albums are shown without offline counts, so the
                                    // count is fixed at 0.
                                    albumModel.setNumberOfOfflineTracks(0L);
                                    return albumModel;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    throw ex;
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return mAlbumTracks;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Binds the loaded album to the screen; a null model means loading failed or returned nothing,
     * and only a toast is shown.
     */
    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        try {
            if (mAlbumModel == null) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.noTracksMsg), Toast.LENGTH_SHORT).show();
                return;
            }

            if (getActivity() != null)
                ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(mAlbumModel.getAlbumInfo().getAlbumName());


            // Must come before setChecked so the fan listener sees the flag; it is set only when
            // the state will actually change, because an unchanged setChecked fires no callback to
            // clear it.
            if (mBtnAddToCollection.isChecked() != mAlbumModel.getAlbumInfo().getIsUserFan())
                mAfterLoad = true;

            mBtnAddToCollection.setChecked(mAlbumModel.getAlbumInfo().getIsUserFan());

            mArtistName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        NavigationHelper.startArtistActivity(getActivity(), mAlbumModel.getAlbumInfo().getArtistId(), mAlbumModel.getAlbumInfo().getArtistName(), false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Caches the source data on disk, so the cover, background and later loads of the same
            // URL can reuse it.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

            ComponentLookup.getComponent(getActivity()).load(mAlbumModel.getAlbumInfo().getAlbumLargePhoto()).
                    apply(options.dontAnimate().placeholder(ArtworkDefaults.getAlbumPlaceholder(getActivity()))).transition(DrawableTransitionOptions.withCrossFade()).into(mAlbumCover);

            // Below API 21 the large photo is shown as is over the gradient mask set in
            // onActivityCreated. From API 21 the smaller photo is loaded as a bitmap and shown
            // with a stack blur of radius 10.
            if (Build.VERSION.SDK_INT < 21) {
                ComponentLookup.getComponent(getActivity()).load(mAlbumModel.getAlbumInfo().getAlbumLargePhoto()).
                        apply(options.dontAnimate()).
                        transition(DrawableTransitionOptions.withCrossFade()).into(mImgAlbumBackground);
            } else {
                ComponentLookup.getComponent(getActivity()).asBitmap().load(mAlbumModel.getAlbumInfo().getAlbumPhoto()).
                        apply(options).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        try {
                            mImgAlbumBackground.setImageBitmap(ImageUtility.stackBlur(resource, 10));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            mArtistName.setText(mAlbumModel.getAlbumInfo().getArtistName());
            mAlbumName.setText(mAlbumModel.getAlbumInfo().getAlbumName());
            // Chooses the singular word only for exactly one track, for example "1 <singular>" but
            // "12 <plural>".
            String tracksWord = mAlbumModel.getAlbumInfo().getAlbumTrackCount() == 1 ? getString(R.string.trackSingular) : getString(R.string.trackPlural);
            mTxtTrackCount.setText(String.format("%s " + tracksWord, mAlbumModel.getAlbumInfo().getAlbumTrackCount()));
            mTxtAlbumDuration.setText(PlaylistUtils.formatDuration(mAlbumModel.getAlbumInfo().getAlbumDuration()));
            mTxtReleaseYear.setText(mAlbumModel.getAlbumInfo().getReleaseYear());

            AlbumOfflineInfo albumOfflineInfo = null;
            try {
                // Also refreshes each track's download info before the adapter shows it.
                albumOfflineInfo = getAlbumOfflineInfo(mAlbumModel, mAlbumTracks);
                mAdapter = new AlbumTrackAdapter(getActivity(), mAlbumTracks, Album.this);
                mTracksListView.setAdapter(mAdapter);
                // Restores the position saved in onPause; 0 is skipped because it is already the
                // default.
                if (getCurrentScrollIndex() > 0 && getCurrentScrollIndex() < mAlbumTracks.size())
                    mTracksListView.setSelection(getCurrentScrollIndex());

            } catch (Exception ex) {
                log.error("In album fragment", ex);
            }
            try {
                // The toggle is on when either count equals the album's track count. For example,
                // with 12 tracks, counts of 12 offline, or 5 offline and 12 requested, turn it on,
                // while 5 and 9 leave it off. The listener is attached only after this, so setting
                // the initial state starts no downloads.
                mBtnOffline.setChecked(albumOfflineInfo.getNumberOfOfflineTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount() || albumOfflineInfo.getNumberOfOfflineRequestedTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount());
                mBtnOffline.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Session and subscription checks run first; each resets the toggle to off and
                    // shows a dialog instead of changing downloads.
                    if (userSettings.getSecureSession().isTemporary()) {
                        mBtnOffline.setChecked(false);
                        mBlockToggle = true;
                        ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                        return;
                    }
                    if (!userSettings.hasActiveSubscription()) {
                        ((PostLogedInActivity) getActivity()).showGetOfflineDialog();
                        mBtnOffline.setChecked(false);
                        return;
                    }

                    try {
                        if (mBlockToggle) {
                            mBlockToggle = false;
                            return;
                        }

                        if (isChecked) {
                            // A non-streamable album cannot be taken offline, so the toggle is
                            // turned back off.
                            if (!mAlbumModel.getAlbumInfo().getIsStreamable()) {
                                mBtnOffline.setChecked(false);
                                return;
                            }
                            if (mAlbumTracks == null || mAlbumTracks.size() <= 0)
                                return;

                            if (userSettings.isOffline()) {
                                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // When downloads are limited to Wi-Fi and Wi-Fi is off, only a toast
                            // is shown and the toggle stays checked.
                            if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The return value counts the downloads that were started; 0 means
                            // none could start, so the player notification text is shown.
                            int downloadStarted = new DownloadActions().downloadTracks(mAlbumTracks, false);
                            if (downloadStarted == 0)
                                runOnUiThread(() -> CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());

                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();

                            int i = 0;
                            for (TrackModel _track : mAlbumTracks)
                                if (_track.getDownloadInfo().getIsOffline() == 0)
                                    i++;
                            mAlbumModel.setNumberOfOfflineTracks(i);

                        } else {
                            if (mAlbumTracks == null || mAlbumTracks.size() <= 0)
                                return;

                            // Turning the toggle off removes the album's tracks from offline
                            // storage, and the offline count is reset to 0 to match.
                            new DownloadActions().unsynchronize(mAlbumTracks);

                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();

                            mAlbumModel.setNumberOfOfflineTracks(0L);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

                mTxtReleaseInfo.setVisibility(View.VISIBLE);
                mBtnMore.setVisibility(View.GONE);
                mTxtReleaseInfo.setText(getString(R.string.albumReleasedPrompt) + " " + mAlbumModel.getAlbumInfo().getReleaseDate() + ", " + mAlbumModel.getAlbumInfo().getPLine());

                // Shows at most four related albums, capping the list even if the service returns
                // more.
                if (mRelatedAlbums != null && mRelatedAlbums.size() > 0) {
                    mFixedGridView.setVisibility(View.VISIBLE);
                    mTxtGroupTitle.setText(getString(R.string.relatedAlbumsTitle));
                    mFixedGridView.setAdapter(new RelatedAlbumAdapter((PostLogedInActivity) getActivity(), (mRelatedAlbums.size() > 4) ? mRelatedAlbums.subList(0, 4) : mRelatedAlbums, false, Album.this));
                } else {
                    mTxtGroupTitle.setVisibility(View.GONE);
                    mFixedGridView.setVisibility(View.GONE);
                }


                // only this album offers a video clip
                if (mAlbumModel.getAlbumInfo().getAlbumId() == 22199770) {
                    mImgClip.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCurrentScrollIndex() {
        return mCurrentScrollIndex;
    }

    /**
     * Sizes the header, wires the menu, fan toggle and clip button, and sets the gradient mask for
     * older devices. The views used here are found in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header takes 90% of the screen height, or 80% on screens larger than 4.3 inches; for
        // a 1920 px tall screen that is 1728 or 1536 px.
        float screenHeight = Math.round(Helpers.getScreenHeight(getActivity()) * (float) 0.9);

        if (Helpers.getScreenInches(getActivity()) > 4.3)
            screenHeight = Math.round(Helpers.getScreenHeight(getActivity()) * (float) 0.8);

        mTopView.getLayoutParams().height = Math.round(screenHeight);

        mTracksListView.setOnScrollListener(Album.this);

        mImgMore.setOnClickListener(OnMenuClick);
        mBtnAddToCollection.setVisibility(View.VISIBLE);
        mBtnAddToCollection.setTransformationMethod(null);

        // Normal user taps send a fan add or remove request. A state change made by FinishTask is
        // skipped once through mAfterLoad.
        mBtnAddToCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mAfterLoad) {
                    mAfterLoad = false;
                    return;
                }
                addRemoveAlbum(isChecked);

            }
        });

        // Below API 21 there is no blurred background, so a fixed blur drawable at 0.8 alpha is
        // used as the mask instead.
        if (Build.VERSION.SDK_INT < 21) {
            mImgGradientMask.setImageResource(R.drawable.blur);
            mImgGradientMask.setAlpha(0.8f);
        }

        // Ends the bound service's playback before opening the video screen with the clip URL and
        // album name.
        mImgClip.setOnClickListener(view -> {
            try {
                ((PostLogedInActivity) getActivity()).getBoundService().onPlaybackEnded();

                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("com.fendavex.music.EXTRA_VIDEO_URL", "http://media.example/video/clip.mp4");
                intent.putExtra("com.fendavex.music.EXTRA_VIDEO_TITLE", mAlbumModel.getAlbumInfo().getAlbumName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Recomputes the offline counts and sets the offline toggle to match, using the same equality
     * rule as FinishTask.
     */
    @Override
    public void onCancelOffline() {
        try {
            // Set before setChecked, only when the state will change, so the offline listener
            // returns early instead of starting or undoing downloads for this state change. The
            // temp-user and offline-enabled checks in that listener run before the flag is read.
            AlbumOfflineInfo albumOfflineInfo = getAlbumOfflineInfo(mAlbumModel, mAlbumTracks);
            boolean offlineChecked = albumOfflineInfo.getNumberOfOfflineTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount() || albumOfflineInfo.getNumberOfOfflineRequestedTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount();
            if (mBtnOffline.isChecked() != offlineChecked)
                mBlockToggle = true;
            mBtnOffline.setChecked(offlineChecked);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGetOffline() {

    }

    /**
     * Reads the album id, inflates the list with a header for album details and a footer for
     * related albums, and looks up every widget through the list view, because they live in those
     * header and footer layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no "AlbumId" extra the id stays 0 and no visit analytics event is sent.
        if (!getActivity().getIntent().hasExtra("AlbumId")) {
            mAlbumId = 0;
        } else {
            mAlbumId = getActivity().getIntent().getExtras().getInt("AlbumId");
            sendAnalyticsActionEvent("Visit", "Album", String.valueOf(mAlbumId));
        }
        View view = inflater.inflate(R.layout.f_album, container, false);

        mTracksListView = (ListView) view.findViewById(R.id.albumTracksList);
        mTracksListView.addHeaderView(inflater.inflate(R.layout.f_album_header_view, null));
        mTracksListView.addFooterView(inflater.inflate(R.layout.f_grouped_items_view, null));

        mFixedGridView = (FixedGridView) mTracksListView.findViewById(R.id.relatedItemsGrid);
        mTopView = mTracksListView.findViewById(R.id.topLayout);
        mImgMore = (ImageView) mTracksListView.findViewById(R.id.imgMore);
        mBtnAddToCollection = (ToggleButton) mTracksListView.findViewById(R.id.btnAddToCollection);
        mImgGradientMask = (ImageView) mTracksListView.findViewById(R.id.imgGradientMask);
        mImgClip = (ImageView) mTracksListView.findViewById(R.id.imgClip);
        mBtnOffline = (ToggleButton) mTracksListView.findViewById(R.id.offlineSwitch);
        mAlbumCover = (ImageView) mTracksListView.findViewById(R.id.picAlbumCover);
        mArtistName = (TextView) mTracksListView.findViewById(R.id.txtArtistTitle);
        mAlbumName = (TextView) mTracksListView.findViewById(R.id.txtAlbumTitle);
        mTxtTrackCount = (TextView) mTracksListView.findViewById(R.id.txtTrackCount);
        mTxtAlbumDuration = (TextView) mTracksListView.findViewById(R.id.txtAlbumDuration);
        mTxtReleaseYear = (TextView) mTracksListView.findViewById(R.id.txtReleaseYear);
        mImgAlbumBackground = (ImageView) mTracksListView.findViewById(R.id.imgAlbumBackground);
        mTxtReleaseInfo = (TextView) mTracksListView.findViewById(R.id.txtReleaseInfo);
        mBtnMore = (Button) mTracksListView.findViewById(R.id.btnMore);
        mTxtGroupTitle = (TextView) mTracksListView.findViewById(R.id.txtGroupTitle);
        return view;
    }

    /**
     * Unregisters from the bus before saving the scroll position, so download events stop while
     * the fragment is not visible.
     */
    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        setCurrentScrollIndex(mTracksListView.getFirstVisiblePosition());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers only while resumed; the @Subscribe handlers below receive events only between
        // onResume and onPause.
        BusProvider.getBus().register(this);
    }

    /**
     * Online only: while the album header is the first visible child, the action bar fades by how
     * far the header's top has scrolled, measured against the top view's height; once the header
     * leaves, the bar is shown fully.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {

            if (!userSettings.isOffline()) {
                View c = mTracksListView.getChildAt(0);
                if (c != null && c.getId() == R.id.albumHeaderLayout)
                    ((BaseFendavexActivity) getActivity()).getActionBarHelper().fadeActionBar(mTopView.getHeight(), Math.abs(c.getTop()), true);
                else
                    ((BaseFendavexActivity) getActivity()).getActionBarHelper().showActionBar();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Plays the album starting at the tapped track. Non-streamable tracks show a toast instead,
     * and a position outside the track list throws and is only printed.
     */
    @Override
    public void onTrackPlay(int position) {
        try {
            if (mAlbumTracks == null || mAlbumTracks.size() == 0)
                return;
            if (mAlbumTracks.get(position).getDownloadInfo().getIsStreamable() == 0) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
            } else {
                if (getIsBound())
                    getBoundService().stopPlayback(false);
                // Clears the first track marked as queue starter, so only the tapped track carries
                // the flag when the list is handed to playback.
                for (TrackModel item : mAlbumTracks) {
                    if (item.isQueueStarter()) {
                        item.setQueueStarter(false);
                        break;
                    }
                }
                mAlbumTracks.get(position).setQueueStarter(true);
                new PlayActions().playTrackList((PostLogedInActivity) getActivity(), mAlbumTracks, true, true, "album", false, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void removeTrack(int id) {
    }

    /**
     * Replaces the download info of the first adapter row whose track id matches the event, then
     * refreshes the list through runOnUiThread so the views are touched on the UI thread.
     */
    @Subscribe
    public void onTrackProgressUpdated(final DownloadHolder evt) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getTrackInfo().getTrackId() == evt.getDownload().getTrackId()) {
                    mAdapter.getItem(i).setDownloadInfo(evt.getDownload());
                    break;
                }
            }
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Recomputes the offline counts on the calling thread, then on the UI thread refreshes the
     * rows and sets the offline toggle with the same equality rule used in FinishTask.
     */
    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder holder) {
        if (mAdapter != null) {
            final AlbumOfflineInfo albumOfflineInfo = getAlbumOfflineInfo(mAlbumModel, mAlbumTracks);
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mAdapter.notifyDataSetChanged();
                    if (albumOfflineInfo.getNumberOfOfflineTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount() || albumOfflineInfo.getNumberOfOfflineRequestedTracks() == mAlbumModel.getAlbumInfo().getAlbumTrackCount())
                        mBtnOffline.setChecked(true);
                    else {
                        // Sets the skip flag only when the toggle is actually checked, because
                        // unchecking an already unchecked button fires no callback to clear it;
                        // this keeps the uncheck from unsynchronizing the tracks.
                        if (mBtnOffline.isChecked())
                            mBlockToggle = true;
                        mBtnOffline.setChecked(false);
                    }
                }
            });
        }
    }

    public void setCurrentScrollIndex(int index) {
        mCurrentScrollIndex = index;
    }

    /**
     * Redraws the visible rows after offline mode changes so they reflect the new mode; runSafely
     * logs any failure through log.
     */
    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.runSafely(new Action0() {
            @Override
            public void call() {
                mTracksListView.invalidateViews();
            }
        }, log);
    }

    @Override
    public void updateAfterRemove() {
    }
}
