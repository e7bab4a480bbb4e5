/*
 * Shows one playlist as a drag-sortable track list under a header with cover art, owner, track
 * count, duration and an offline toggle, and lets the user play, shuffle, reorder, remove,
 * download, rename, delete or share it. DoHeavyTask fills mPlaylistInfoModel and mPlaylistTracks,
 * either by building a local model for types 2 and 3 or by reading _musicDal, and returns the
 * track list. FinishTask takes a track list, fills the header and creates the adapter from it.
 * onCreateView must run before onActivityCreated, because the listeners are wired onto header
 * views found there. Download bus events are handled only between onResume and onPause, and
 * setForEdit switches the list, toolbar and header between edit and normal layouts.
 */
package com.fendavex.music.activities.playlist_section.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.playlist_section.IOnMediaItemActionListener;
import com.fendavex.music.activities.playlist_section.PlaylistActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.dragsort.DragVibrateController;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.dialogs.Playlists.RenamePlaylistDialogFragment;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.images.ImageUtility;
import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.library.MobilePlaylist;

import app.ui.adapter.PlaylistTrackAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Playlist extends PostLogedInFragment implements OnScrollListener, IOnMediaItemActionListener {
    /**
     * Taken from the intent's "PlaylistId" extra, or EmptyUUID when that extra is absent; used as
     * the key for every _musicDal lookup.
     */
    private UUID mPlaylistId;
    private TextView mUserName, mPlaylistName, mTxtTrackCount, mTxtPlaylistDuration, mTxtPlaylistEditTitle;
    private DragSortListView mListView;
    /**
     * Created in FinishTask only when the loaded list is non-empty and the fragment is added, so
     * it can be null; every use below checks for that.
     */
    private PlaylistTrackAdapter mAdapter;
    /**
     * Set by DoHeavyTask or createPlaylistLocally and may be null when the local read throws; the
     * menu actions, the toggle and the play handlers all work on this list.
     */
    private List<TrackModel> mPlaylistTracks;
    /**
     * Header data and offline counters for the shown playlist; it is null until DoHeavyTask
     * assigns it, which FinishTask and onMorePlaylistActions check for.
     */
    private PlaylistModel mPlaylistInfoModel;
    private ToggleButton mBtnOffline;
    private ImageView mPicAlbumCover, mImgAlbumBackground, mImgGradientMask, mImgMore;
    private Button mShuffleBtn;
    private FrameLayout mPlaylistLayout;
    private RelativeLayout mHeaderContainer;
    private LinearLayout mPlaylistEditTitleLayout;
    private View mTopView, mEmptyView;
    /**
     * Read from the EXTRA_PLAYLIST_TYPE intent extra with 0 as the default; types 2 and 3 are
     * built locally and get bundled cover images, any other value is read from _musicDal.
     */
    private int mPlaylistModelType;
    /**
     * Created in onCreate with no animation and DATA disk caching, and reused for the cover and
     * background image loads in FinishTask.
     */
    private RequestOptions options;
    /**
     * Read by onPrepareOptionsMenu and onScroll, and passed to a newly built adapter so that a
     * reload keeps the current mode.
     */
    private boolean mEditMode = false;

    /**
     * Only model type 0 asks for confirmation through a two-button dialog, and the row is removed
     * only when the user confirms; for any other type the row is removed at once.
     */
    @Override
    public void removeTrack(final int position) {
        try {
            if (mPlaylistInfoModel.getPlaylistModelType() == 0) {
                TwoActionsDialog dialog = new TwoActionsDialog(this.getActivity(), R.layout.d_generic_two_buttons);
                dialog.configure(R.string.ctxRemoveFromPlaylist, R.string.removePlaylistTrackConfirmationPrompt, R.string.cancelPassBtn, android.R.string.yes, new Action0() {
                    @Override
                    public void call() {
                        removeFromList(position);


                    }
                });


                dialog.show();
            } else {
                removeFromList(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row from the drag-sort list and rewrites the header count from the list's input
     * adapter instead of from the model.
     */
    private void removeFromList(int position) {
        try {
            if (mListView != null) {
                // Example: if the input adapter reports 2 after removal, one track is left and the
                // label uses the singular string with 1; a count of 5 gives the plural string with
                // 4.
                mListView.removeItem(position);
                // The input adapter still counts the header row
                mTxtTrackCount.setText(String.format("%s " + (mListView.getInputAdapter().getCount() == 2 ? getString(R.string.trackSingular) : getString(R.string.trackPlural)), mListView.getInputAdapter().getCount() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEditMode() {
        return this.mEditMode;
    }

    /**
     * Enters or leaves edit mode by enabling dragging, switching the adapter, swapping the header
     * for the edit title, recolouring the action bar and layout, and showing the Done button. When
     * no adapter exists the method returns after drag is set, so the layout and toolbar changes
     * below are skipped for an empty playlist.
     */
    public void setForEdit(boolean mode) {
        try {
            ((PlaylistActivity) getActivity()).toolbarChanged(!mode);
            getActivity().invalidateOptionsMenu();
            this.mEditMode = mode;
            mListView.setDragEnabled(mode);
            if (mAdapter == null)
                return;

            // The adapter's offline mode is set from the edit flag, and notifyDataSetChanged
            // redraws the rows in the new mode.
            mAdapter.setOfflineMode(mEditMode);
            mAdapter.notifyDataSetChanged();

            mPlaylistEditTitleLayout.setVisibility(mode ? View.VISIBLE : View.GONE);
            mHeaderContainer.setVisibility(mode ? View.GONE : View.VISIBLE);

            // The action bar colour changes only when the app is online; in offline mode the bar
            // keeps its current background.
            if (!userSettings.isOffline()){
                ActionBar actionBar = ((PostLogedInActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    Drawable bg = new ColorDrawable(getResources().getColor(mode ? R.color.main : R.color.full_transparent));
                    actionBar.setBackgroundDrawable(bg);
                }
            }
            ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(mode ? getString(R.string.editingTitle) : mPlaylistInfoModel.getPlaylistInfo().getName());
            if (mode) {
                ((PostLogedInActivity) getActivity()).disableEverythingFromToolbar();
                getActivity().findViewById(R.id.btnActionBarDone).setVisibility(View.VISIBLE);
                mPlaylistLayout.setBackgroundColor(getResources().getColor(R.color.editPlaylistBackground));
            } else {
                ((PostLogedInActivity) getActivity()).enableEverythingFromToolbar();
                getActivity().findViewById(R.id.btnActionBarDone).setVisibility(View.GONE);
                mPlaylistLayout.setBackgroundColor(getResources().getColor(R.color.main_bg));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the model's item count instead of the list size; only a count of exactly 1 takes the
     * singular string, so 0 reads as "0" with the plural string.
     */
    private void updateTrackCount() {
            String trackName = getString(mPlaylistInfoModel.getPlaylistInfo().getItemCount() == 1 ? R.string.trackSingular : R.string.trackPlural);
            mTxtTrackCount.setText(String.format("%s " + trackName, mPlaylistInfoModel.getPlaylistInfo().getItemCount()));
    }

    // Builds the favoured (2) or offline (3) playlist from local data
    private void createPlaylistLocally(int type) {

        // tracks stays null when the type is neither 2 nor 3 or when the DAL call throws, and the
        // model then keeps no item count, duration or offline counters.
        try {
            PlaylistModel model = new PlaylistModel();
            MobilePlaylist playlist = new MobilePlaylist();
            List<TrackModel> tracks = null;
            String playlistTitle = "";
            switch (type) {
                case 2:
                    playlistTitle = getString(R.string.favouredListTitle);
                    try {
                        tracks = (Factory.get(IMusicDataDal.class)).getLikedTracks();
                        this.log.info("Number of liked tracks : " + tracks.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    playlistTitle = getString(R.string.offlineListTitle);
                    try {
                        tracks = (Factory.get(IMusicDataDal.class)).getDownloadedTracks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            playlist.setName(playlistTitle);
            playlist.setIsOwner(true);
            playlist.setOwnerId(userSettings.getUserId());
            // Every local playlist is marked as owned by the signed-in user, with that user's id
            // and nickname.
            playlist.setOwnerNickName(userSettings.getUserInfo().getNickname());
            model.setPlaylistInfo(playlist);
            model.setPlaylistModelType(type);

            if (tracks != null) {
                model.getPlaylistInfo().setItemCount(tracks.size());
                int duration = 0;
                int offlineReady = 0;
                int offlineInQueue = 0;
                int offlineDownloaded = 0;
                // Sums durations and offline counters in one pass. Example: A is offline with an
                // mp3 and Completed, B is Pending with no mp3, C is offline without an mp3 and
                // Completed; this gives ready 2, downloaded 1 and queued 1.
                for (TrackModel t : tracks) {
                    duration += t.getTrackInfo().getTrackDuration();

                    if (t.getDownloadInfo().getIsOffline() == 1) {
                        offlineReady++;
                        if (t.getDownloadInfo().getIsmp3() == 1)
                            offlineDownloaded++;
                    }

                    // A track counts as queued when its status is neither Inactive nor Completed
                    // and it has no mp3 yet.
                    if (t.getDownloadInfo().getStatus() != DownloadStatus.Inactive && t.getDownloadInfo().getStatus() != DownloadStatus.Completed && t.getDownloadInfo().getIsmp3() == 0) {
                        offlineInQueue++;
                    }
                }
                model.getPlaylistInfo().setDuration(duration);
                model.setNumberOfOfflineTracks(offlineReady);
                model.setNumberOfOfflineRequestedTracks(offlineInQueue);
                model.setNumberOfDownloadedMp3s((long) offlineDownloaded);
            }
            // Both fields are assigned only at the end, so an exception earlier keeps the values
            // from the previous load.
            mPlaylistInfoModel = model;
            mPlaylistTracks = tracks;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts items to the track list; DoHeavyTask returns mPlaylistTracks. It fills the header from
     * mPlaylistInfoModel, loads the images, builds the adapter and sets the offline toggle.
     */
    @Override
    protected void FinishTask(Object items) {
        super.FinishTask(items);
        try {
            // Nothing is drawn when no model was loaded, for example when the DAL has no playlist
            // for mPlaylistId.
            if (mPlaylistInfoModel == null) return;

            List<TrackModel> data = (List<TrackModel>) items;
            final boolean listEmpty = data == null || data.size() == 0;

            ((PlaylistActivity) this.getActivity()).toolbarChanged(!listEmpty);


            if (getActivity() != null) {
                ((PostLogedInActivity) this.getActivity()).setFendavexActionBarTitle(mPlaylistInfoModel.getPlaylistInfo().getName());
                // The edit-mode title shows the playlist name wrapped in double quotes.
                mTxtPlaylistEditTitle.setText("\"" + mPlaylistInfoModel.getPlaylistInfo().getName() + "\"");
            }

            this.mUserName.setText(this.getString(R.string.byLabelText) + " " + mPlaylistInfoModel.getPlaylistInfo().getOwnerNickName());
            // Tapping the owner line opens that owner's profile, built from the nickname, photo
            // URL and id stored on the playlist.
            this.mUserName.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        UserInfo info = new UserInfo();
                        info.setNickname(mPlaylistInfoModel.getPlaylistInfo().getOwnerNickName());
                        info.setImageUrl(mPlaylistInfoModel.getPlaylistInfo().getOwnerPhotoUrl());
                        info.setUserId(mPlaylistInfoModel.getPlaylistInfo().getOwnerId());
                        NavigationHelper.startProfileActivity(getActivity(), false, info, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.mPlaylistName.setText(mPlaylistInfoModel.getPlaylistInfo().getName());

            updateTrackCount();

            this.mTxtPlaylistDuration.setText(PlaylistUtils.formatDuration(mPlaylistInfoModel.getPlaylistInfo().getDuration()));
            // The default background image is swapped when the package name contains the given
            // substring; it is used only for the local types 2 and 3.
            int default_playlist_image = R.drawable.splash_login;
            if (getActivity().getPackageName().contains("mtn")) {
                default_playlist_image = R.drawable.back;
            }
            // Types 2 and 3 show a bundled cover over the default background; any other type loads
            // its cover from the playlist photo URL with the playlist placeholder.
            switch (mPlaylistModelType) {
                case 2:
                    ComponentLookup.getComponent(this.getActivity()).load(R.drawable.collection_favored).transition(DrawableTransitionOptions.withCrossFade()).into(this.mPicAlbumCover);
                    ComponentLookup.getComponent(this.getActivity()).load(default_playlist_image).apply(this.options).transition(DrawableTransitionOptions.withCrossFade()).into(this.mImgAlbumBackground);
                    break;
                case 3:
                    ComponentLookup.getComponent(this.getActivity()).load(R.drawable.collection_offline).transition(DrawableTransitionOptions.withCrossFade()).into(this.mPicAlbumCover);
                    ComponentLookup.getComponent(this.getActivity()).load(default_playlist_image).apply(this.options).transition(DrawableTransitionOptions.withCrossFade()).into(this.mImgAlbumBackground);
                    break;
                default:
                    ComponentLookup.getComponent(this.getActivity()).load(mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl()).apply(this.options.placeholder(ArtworkDefaults.getPlaylistPlaceholder(this.getActivity(), false))).transition(DrawableTransitionOptions.withCrossFade()).into(this.mPicAlbumCover);
                    // Below API 21 the background loads as is. From 21 the bitmap goes through
                    // ImageUtility.stackBlur with 10 before it is shown.
                    if (android.os.Build.VERSION.SDK_INT < 21) {
                        ComponentLookup.getComponent(this.getActivity()).load(mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl()).apply(this.options).transition(DrawableTransitionOptions.withCrossFade()).into(this.mImgAlbumBackground);
                    } else {
                        // A smaller image is enough for the blurred background
                        String artUrl = mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl();
                        // Example: a URL containing "/500/" becomes the same URL with "/150/";
                        // other URLs are used unchanged, and a null URL stays null.
                        if (artUrl != null){
                            if (mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl().contains("/500/")){
                                artUrl = mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl().replace("/500/","/150/");
                            }
                            else{
                                artUrl = mPlaylistInfoModel.getPlaylistInfo().getPhotoUrl();
                            }
                        }

                        // The image is requested as a Bitmap and set directly on the background in
                        // onResourceReady, so it skips the crossfade used elsewhere.
                        ComponentLookup.getComponent(this.getActivity()).asBitmap().load(artUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    mImgAlbumBackground.setImageBitmap(ImageUtility.stackBlur(resource, 10));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
            }

            // The list is touched only while the fragment is attached. An empty or null list only
            // shows the empty view and keeps any earlier adapter.
            if (isAdded()) {
                if (data == null || data.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    // The same adapter acts as the list's drag-sort listener and drag-scroll
                    // profile, so reorder callbacks go to it.
                    this.mAdapter = new PlaylistTrackAdapter((PostLogedInActivity) getActivity(), this, mPlaylistInfoModel, data, this.mEditMode);
                    mListView.setDragSortListener(mAdapter);
                    mListView.setDragScrollProfile(mAdapter);
                    this.mListView.setAdapter(mAdapter);
                }
            }

            // The toggle starts checked when requested plus downloaded tracks equal the item
            // count. Example: 10 items with 4 requested and 6 downloaded gives checked. On the
            // first call the listener is attached only after this setChecked, so setting the
            // initial state does not run the download logic; on later calls the listener from the
            // earlier call is already in place.
            this.mBtnOffline.setChecked(mPlaylistInfoModel.getNumberOfOfflineRequestedTracks() + mPlaylistInfoModel.getNumberOfDownloadedMp3s() == mPlaylistInfoModel.getPlaylistInfo().getItemCount());
            this.mBtnOffline.setOnCheckedChangeListener(mCheckedChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles user changes to the offline toggle. Checking it downloads the playlist after several
     * guards; unchecking it reverses the offline state. Either way, the model's counters are then
     * reloaded from the DAL.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    // A checked toggle with no tracks, or with every track already downloaded as
                    // an mp3, does nothing.
                    if (mPlaylistTracks == null || mPlaylistTracks.size() == 0) {
                        return;
                    }
                    if (mPlaylistInfoModel.getNumberOfDownloadedMp3s() == mPlaylistTracks.size())
                        return;

                    // An expired streaming subscription, offline mode, or a wifi-only setting
                    // without wifi each shows a toast and unchecks the toggle without downloading.
                    if (userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().before(TimeUtils.now())) {
                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notAvailableInPreviewMode), Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                        return;

                    }

                    if (userSettings.isOffline()) {
                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                        return;
                    }
                    if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                        buttonView.setChecked(false);
                        return;
                    }
                    // The return value of downloadPlaylist is not used here; the counters are
                    // refreshed from the DAL below.
                    new DownloadActions().downloadPlaylist(mPlaylistInfoModel, mPlaylistTracks, false);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                } else {
                    // Unchecking makes the same calls as the UndoOffline menu action.
                    new PlaylistActions().downloadTracks(mPlaylistTracks);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();

                    // When d() is 0, c().b(false) is persisted through _musicDal. When d() is 3,
                    // the adapter's clearTracks() and refresh run 1000 ms later on this thread's Handler.
                    if (mPlaylistInfoModel.getPlaylistModelType() == 0) {
                        mPlaylistInfoModel.getPlaylistInfo().setMetadataOffline(false);
                        _musicDal.savePlaylists(Collections.singletonList(mPlaylistInfoModel), false);
                    }
                    if (mPlaylistInfoModel.getPlaylistModelType() == 3) {
                        new Handler().postDelayed(() -> {
                            if (mAdapter != null)
                                mAdapter.clearTracks();
                            refresh();
                        }, 1000);
                    }
                }
                // The offline, requested and downloaded mp3 counts are re-read by mPlaylistId
                // after either branch, so the header state follows what the DAL stored.
                PlaylistOfflineInfo info = _musicDal.getPlaylistOfflineInfo(mPlaylistId);
                mPlaylistInfoModel.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
                mPlaylistInfoModel.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
                mPlaylistInfoModel.setNumberOfDownloadedMp3s(info.getNumberOfDownloadedMp3s());

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Runs the action chosen in the bottom-sheet menu. The event's item is the model passed to the
     * menu's show call in onMorePlaylistActions.
     */
    private OnMenuClickListener onMorePlaylistActionsClick = new OnMenuClickListener() {

        @Override
        public void Click(MenuEvent event) {
            PlaylistModel item = (PlaylistModel) event.getItem();

            int actionId = event.getSelectedMenuItem().getItemId();

            // The menu item id is used as an index into PlaylistAction.values(), so the menu
            // builders must give ids equal to the ordinals; an id outside that range throws here.
            PlaylistAction selectedAction = PlaylistAction.values()[actionId];

            switch (selectedAction) {
                case AddToQueue:
                    new PlaylistActions().queueTracksAsPlaylist((PostLogedInActivity) getActivity(), mPlaylistTracks);
                    break;
                case PlayPlaylist:
                    new PlaylistActions().playPlaylistTracks((PostLogedInActivity) getActivity(), mPlaylistTracks, mPlaylistInfoModel.getPlaylistInfo(), "");
                    break;
                case GetOffline:
                    // Temporary sessions get the temporary-user dialog instead of a download;
                    // offline mode and a wifi-only setting without wifi stop with a toast.
                    if (userSettings.getSecureSession().isTemporary()) {
                        ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                    } else {
                        if (userSettings.isOffline()) {
                            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (mPlaylistTracks != null && mPlaylistTracks.size() > 0) {
                            // The requested-track counter is set from the value that
                            // downloadPlaylist returns, and the toggle is then shown as checked.
                            mPlaylistInfoModel.setNumberOfOfflineRequestedTracks(new DownloadActions().downloadPlaylist(mPlaylistInfoModel,
                                    mPlaylistTracks, false));
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            mBtnOffline.setChecked(true);
                        }
                    }
                    break;
                case Rename: {
                    PostLogedInActivity activity = (PostLogedInActivity) getActivity();
                    if (activity != null) {
                        // The rename dialog gets the id and current name of the menu's item and is
                        // shown under the "rename-playlist" tag.
                        new RenamePlaylistDialogFragment()
                                .configure(item.getPlaylistInfo().getPlaylistId(), item.getPlaylistInfo().getName())
                                .show(activity.getSupportFragmentManager(), "rename-playlist");
                    }
                }
                break;
                case DeletePlaylist:
                                // The toast is built on the application context because the
                                // activity is finished right after it.
                                new PlaylistActions().deletePlaylist(item.getPlaylistInfo().getPlaylistId());
                                CustomToastFactory.createCustomToast(getActivity().getApplicationContext(), item.getPlaylistInfo()
                                        .getName() + " " + getString(R.string.deletedMsg), Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();

                    break;
                case Edit:
                    setForEdit(true);
                    break;
                case UndoOffline:
                    // Removes the offline state: clears the playlist's offline metadata flag,
                    // saves the model and unchecks the toggle. For the offline collection (type 3)
                    // the list is cleared and reloaded one second later.
                    new PlaylistActions().downloadTracks(mPlaylistTracks);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    mPlaylistInfoModel.getPlaylistInfo().setMetadataOffline(false);
                    _musicDal.savePlaylists(Collections.singletonList(mPlaylistInfoModel), false);
                    mBtnOffline.setChecked(false);

                    if (mPlaylistInfoModel.getPlaylistModelType() == 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null)
                                    mAdapter.clearTracks();
                                refresh();
                            }
                        }, 1000);
                    }
                    break;
                case CancelOffline:
                    // The offline metadata flag is cleared only when the DAL's stored playlist
                    // reports fewer than one requested track after the tracks are saved.
                    new PlaylistActions().saveTracksOffline(mPlaylistTracks);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    if (_musicDal.getPlaylist(mPlaylistId).getNumberOfOfflineRequestedTracks() < 1) {
                        mPlaylistInfoModel.getPlaylistInfo().setMetadataOffline(false);
                        _musicDal.savePlaylists(Collections.singletonList(mPlaylistInfoModel), false);
                    }
                    mBtnOffline.setChecked(false);
                    break;
                case Share:
                    // Example: the shared text is the listening string, the name in single quotes
                    // and the link after two spaces, such as "<text> 'Road Trip'  <link>".
                    String playlistUrl = ShareLinks.playlistLink(item.getPlaylistInfo().getPlaylistId().toString());
                    ((PostLogedInActivity) getActivity()).onShare(String.format("%s '%s'  %s",
                            getString(R.string.listening_to_playlist), item.getPlaylistInfo().getName(),
                            playlistUrl));
                    break;
                default:
                    CustomToastFactory.createCustomToast(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Delegates to onAfterStart from the base class.
     */
    @Override
    public void onCancelOffline() {
        onAfterStart();
    }

    @Override
    public void onGetOffline() {

    }

    /**
     * Types 2 and 3 are built from liked or downloaded tracks; any other type reads the model and
     * its tracks from _musicDal by mPlaylistId. The returned list can be null.
     */
    @Override
    protected Object DoHeavyTask() {
        if (mPlaylistModelType == 2 || mPlaylistModelType == 3) {
            createPlaylistLocally(mPlaylistModelType);
        } else {
            mPlaylistInfoModel = _musicDal.getPlaylist(mPlaylistId);
            mPlaylistTracks = _musicDal.getPlaylistTracks(mPlaylistId);
        }
        return mPlaylistTracks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scroll callbacks drive the action-bar fade in onScroll.
        this.mListView.setOnScrollListener(this);

        // The header takes 90% of the screen height, or 80% when the diagonal exceeds 4.3 inches.
        // For a height of 1920 that is 1728 or 1536.
        double size = Helpers.getScreenInches(this.getActivity());
        // Example: with a screen height of 1000 the header is 900 tall, or 800 on a screen above
        // 4.3 inches.
        int height = Math.round(Helpers.getScreenHeight(getActivity()) * 0.9f);
        if (size > 4.3) {
            height = Math.round(Helpers.getScreenHeight(getActivity()) * 0.8f);
        }

        this.mTopView.getLayoutParams().height = height;
        this.mShuffleBtn.setText(this.getString(R.string.shufflePlaylistButtonText));
        this.mShuffleBtn.setVisibility(View.VISIBLE);
        this.mShuffleBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                try {
                    new PlaylistActions().shufflePlaylist((PostLogedInActivity) getActivity(), mPlaylistTracks, mPlaylistInfoModel.getPlaylistInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.mImgMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMorePlaylistActions(getView());
            }
        });

        // The drag-sort controller takes drags from the R.id.drag handle and removals from clicks
        // on R.id.remove. Dragging stays off here until setForEdit enables it.
        DragSortController controller = new DragVibrateController(this.mListView);
        controller.setDragHandleId(R.id.drag);
        controller.setDragInitMode(0);

        controller.setClickRemoveId(R.id.remove);
        controller.setRemoveMode(0);
        controller.setRemoveEnabled(true);
        mListView.setFloatViewManager(controller);
        mListView.setOnTouchListener(controller);
        mListView.setDragEnabled(false);
        // Done reloads the playlist first and then leaves edit mode.
        getActivity().findViewById(R.id.btnActionBarDone).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
                setForEdit(false);
            }
        });

        // Placeholder cover and background stay until FinishTask loads the real images.
        this.mPicAlbumCover.setImageResource(R.drawable.no_playlist);
        this.mImgAlbumBackground.setImageResource(R.drawable.no_playlist_background);

        // Below API 21 the mask shows a blur drawable at 0.8 alpha over the background, which is
        // loaded without the blur used from API 21.
        if (Build.VERSION.SDK_INT < 21) {
            this.mImgGradientMask.setImageResource(R.drawable.blur);
            this.mImgGradientMask.setAlpha(0.8f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The intent must carry extras, since getExtras() is dereferenced directly; the analytics
        // visit event is sent only when a playlist id is present.
        if (this.getActivity().getIntent().getExtras().get("PlaylistId") == null) {
            this.mPlaylistId = EmptyUUID.emptyUuid();
        } else {
            UUID mPlaylistId = UUID.fromString(this.getActivity().getIntent().getExtras().getString("PlaylistId"));
            this.mPlaylistId = mPlaylistId;
            sendAnalyticsActionEvent("Visit", "Playlist", String.valueOf(mPlaylistId));
        }
        // The type extra defaults to 0 when absent, which selects the DAL-backed path in
        // DoHeavyTask.
        mPlaylistModelType = getActivity().getIntent().getIntExtra("com.fendavex.music.EXTRA_PLAYLIST_TYPE", 0);
        View view = inflater.inflate(R.layout.f_playlist, container, false);
        mEmptyView = view.findViewById(R.id.myPlaylistTracksNoItems);
        this.mPlaylistLayout = (FrameLayout) view.findViewById(R.id.playlistLayout);
        this.mListView = (DragSortListView) view.findViewById(R.id.playlistRoot);
        View headerView = inflater.inflate(R.layout.f_album_header_view, null);
        // The header is added to the list, so all header views below are found through mListView.
        this.mListView.addHeaderView(headerView);
        this.mTopView = this.mListView.findViewById(R.id.topLayout);
        this.mBtnOffline = (ToggleButton) this.mListView.findViewById(R.id.offlineSwitch);
        this.mImgMore = (ImageView) this.mListView.findViewById(R.id.imgMore);

        this.mPicAlbumCover = (ImageView) this.mListView.findViewById(R.id.picAlbumCover);
        this.mImgAlbumBackground = (ImageView) this.mListView.findViewById(R.id.imgAlbumBackground);
        this.mImgGradientMask = (ImageView) this.mListView.findViewById(R.id.imgGradientMask);
        this.mShuffleBtn = (Button) this.mListView.findViewById(R.id.btnShufflePlay);
        this.mUserName = (TextView) this.mListView.findViewById(R.id.txtArtistTitle);
        this.mPlaylistName = (TextView) this.mListView.findViewById(R.id.txtAlbumTitle);
        this.mTxtTrackCount = (TextView) this.mListView.findViewById(R.id.txtTrackCount);
        this.mTxtPlaylistDuration = (TextView) this.mListView.findViewById(R.id.txtAlbumDuration);
        this.mTxtPlaylistEditTitle = (TextView) this.mListView.findViewById(R.id.txtPlaylistEditTitle);
        this.mPlaylistEditTitleLayout = (LinearLayout) this.mListView.findViewById(R.id.playlistEditTitleLayout);
        this.mHeaderContainer = (RelativeLayout) this.mListView.findViewById(R.id.headerContainer);
        return view;
    }

    /**
     * Builds and shows the playlist actions bottom sheet. It returns quietly when the view is null
     * or the model is not loaded yet.
     */
    protected void onMorePlaylistActions(View v) {
        if (v == null)
            return;

        try {
            if (mPlaylistInfoModel == null) {
                return;
            }
            int playlistTypeId = mPlaylistInfoModel.getPlaylistModelType();
            List menuItems;
            // Types 2 and 3 get the track-based menu; any other type gets the playlist menu, with
            // owner actions chosen by comparing the user's id with the owner id.
            if (playlistTypeId == 3 || playlistTypeId == 2) {
                menuItems = new PlaylistMenuBuilder().getTrackMenuItems(mPlaylistInfoModel, mPlaylistTracks);
            } else {
                boolean isMyPlaylist = userSettings.getUserId().equals(mPlaylistInfoModel.getPlaylistInfo().getOwnerId());
                menuItems = new PlaylistMenuBuilder().getOwnedPlaylistMenuItems(mPlaylistInfoModel, isMyPlaylist, true);
            }

            MenuDisplay menuDisplayer = new BottomSheetMenu<>(v.getContext(), menuItems, mPlaylistInfoModel);
            menuDisplayer.setListener(this.onMorePlaylistActionsClick);
            menuDisplayer.show(-1, mPlaylistInfoModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register call in onResume, so bus events are received
        // only while the fragment is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!userSettings.isOffline()) {
            // Search is hidden while editing; in offline mode the menu item is left untouched.
            menu.findItem(R.id.action_search).setVisible(!isEditMode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    /**
     * While the header is the first visible child, the action bar fades by how far the header has
     * scrolled. Example: a header top of -300 with a top view height of 1536 calls
     * fadeActionBar(1536, 300, true). Otherwise the bar is shown in full. Nothing happens offline
     * or in edit mode.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        try {
            if (!userSettings.isOffline()) {
                if (!mEditMode) {
                    View firstChild = this.mListView.getChildAt(0);
                    if (firstChild != null && firstChild.getId() == R.id.albumHeaderLayout) {
                        ((BaseFendavexActivity) this.getActivity()).getActionBarHelper().fadeActionBar(this.mTopView.getHeight(),
                                Math.abs(firstChild.getTop()), true);
                    } else {
                        ((BaseFendavexActivity) this.getActivity()).getActionBarHelper().showActionBar();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder integerHolder) {
        // Recounts the counters over mPlaylistTracks. Offline or Completed tracks count as both
        // ready and requested; Pending or InProgress tracks count as requested only. Example:
        // Completed, Pending and Inactive give ready 1 and requested 2.
        if (this.mAdapter != null) {
            int offlineReadyTracks = 0;
            int offlineRequestedTracks = 0;

            for (TrackModel track : mPlaylistTracks) {
                if (track.getDownloadInfo().getIsOffline() == 1 || track.getDownloadInfo().getStatus() == DownloadStatus.Completed) {
                    offlineReadyTracks++;
                    offlineRequestedTracks++;
                } else if (track.getDownloadInfo().getStatus() == DownloadStatus.Pending || track.getDownloadInfo().getStatus() == DownloadStatus.InProgress) {
                    offlineRequestedTracks++;
                }
            }

            mPlaylistInfoModel.setNumberOfOfflineTracks(offlineReadyTracks);
            mPlaylistInfoModel.setNumberOfOfflineRequestedTracks(offlineRequestedTracks);

            // The adapter is notified through runOnUiThread, so the redraw happens on the main
            // thread whichever thread delivers the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onTrackPlay(int position) {
        try {
            // In offline mode a track without an offline copy cannot be played; a non-streamable
            // track shows a player notice instead of playing.
            if (userSettings.isOffline() && mPlaylistTracks.get(position).getDownloadInfo().getIsOffline() == 0) {
                CustomToastFactory.createCustomToast(this.getActivity(), this.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            } else {
                if (mPlaylistTracks.get(position).getDownloadInfo().getIsStreamable() == 0) {
                    CustomToastFactory.createCustomToast(this.getActivity(), this.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
                } else {
                    // Only the first track already marked as queue starter is cleared, then the
                    // tapped track becomes the starter before the list is handed to the player.
                    for (TrackModel t : mPlaylistTracks) {
                        if (t.isQueueStarter()) {
                            t.setQueueStarter(false);
                            break;
                        }
                    }
                    mPlaylistTracks.get(position).setQueueStarter(true);
                    new PlaylistActions().playPlaylistTracks((PostLogedInActivity) this.getActivity(), mPlaylistTracks, mPlaylistInfoModel.getPlaylistInfo(), "playPlaylistTracks");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(final DownloadHolder holder) {
        if (this.mAdapter != null) {
            // Replaces the download info on the first adapter row whose track id matches the
            // progress event, then redraws on the main thread.
            for (int i = 0; i < this.mAdapter.getCount(); i++) {
                if (this.mAdapter.getItem(i).getTrackInfo().getTrackId() == holder.getDownload().getTrackId()) {
                    this.mAdapter.getItem(i).setDownloadInfo(holder.getDownload());
                    break;
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getActivity() != null) {
                ((PlaylistActivity) getActivity()).SetBarTitle(getActivity().getIntent().getStringExtra("Name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateAfterRemove() {
        // A reload happens only when the local track list is null or empty.
        if (mPlaylistTracks == null || mPlaylistTracks.size() == 0){
            refresh();
        }
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // The list's views are invalidated on the UI thread so the rows redraw for the new
        // offline-mode state.
        Helpers.runOnUiThread(() -> mListView.invalidateViews(), this.log);
    }
}
