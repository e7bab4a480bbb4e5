/*
 * Runs a combined store search for the query handed to the hosting activity and shows up to four
 * grouped result sections plus one highlighted top hit. DoHeavyTask calls StoreService for tracks,
 * artists, albums and playlists and stores the mapped models in four fields. FinishTask reads
 * those same fields to show or hide each GroupedItemsView, attach adapters and pick the top hit,
 * and the more buttons and album menu read them again later. _lastQuery links the two steps:
 * DoHeavyTask skips the searches when the query matches it, and FinishTask updates it only after
 * choosing a top hit. The top-hit album's context menu loads that album's tracks in a
 * FendavexAsynTask and then downloads, plays, queues, shares or fans the album according to the
 * chosen AlbumAction.
 */
package com.fendavex.music.activities.search_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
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
import com.fendavex.music.controls.GroupedItemsView;
import com.fendavex.music.controls.RelatedAlbumView;
import com.fendavex.music.controls.RelatedArtistView;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.lists.Utils;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.AlbumOfflineInfo;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;

import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.RelatedAlbumAdapter;
import app.ui.adapter.RelatedArtistAdapter;
import app.ui.adapter.TopTracksAdapter;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Fragment whose host must be a PostLogedInActivity, because adapters, playback, sharing and
 * dialogs cast getActivity() to that type.
 */
public class SearchAll extends PostLogedInFragment {

    private View mSearchTracksNoItems;
    private GroupedItemsView mSongsResultView;
    private GroupedItemsView mAlbumsResultView;
    private GroupedItemsView mArtistsResultView;
    private GroupedItemsView mPlaylistResultView;
    private View mTopHitLayout;
    private RelatedArtistView mTopHitArtist;
    private RelatedAlbumView mTopHitAlbum;
    private TextView mSearchPrompt;
    /**
     * Read from the hosting activity's "query" intent extra in onActivityCreated; every search and
     * every more-items navigation uses it.
     */
    private String mSearchQuery;
    /**
     * The four result lists are written by DoHeavyTask and read by FinishTask, setTopHit, the
     * more-button listeners and the album menu; a list is null when its search has not run or, for
     * all but playlists, when the service reported an error.
     */
    private List<TrackModel> mResultTracks;
    private List<ArtistModel> mResultListArtists;
    private List<AlbumModel> mResultListAlbums;
    private List<PlaylistModel> mResultPlaylists;
    /**
     * Query whose results last received a top hit; DoHeavyTask compares against it ignoring case
     * and FinishTask updates it, so it lags mSearchQuery until a result with at least one item has
     * been rendered.
     */
    private String _lastQuery = "";

    /**
     * Returns true without searching when the query is empty or equals _lastQuery ignoring case,
     * and false once the four searches have been attempted; each search has its own try, so a
     * failure in one still lets the others fill their lists. Example: with _lastQuery "rock", a
     * new query "ROCK" returns true and leaves the lists from the earlier search in place.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (com.music.shared.auxilliary.Utils.isNullOrEmpty(mSearchQuery))
                return true;
            else {
                // Because _lastQuery is only set in FinishTask, the query is saved as a recent
                // search only when it differs from the one last rendered.
                if (_lastQuery.equalsIgnoreCase(mSearchQuery))
                    return true;
                else
                    userSettings.addRecentSearch(mSearchQuery);
            }

            try {
                // The final argument asks for five tracks, the same count FinishTask compares
                // against to decide whether the songs more button stays enabled.
                AjaxResult<MobilePager<MobileFullTrack>> trackResponse = new StoreService().searchTrackPager(0, mSearchQuery, 0, 5);
                // An error response clears the list so FinishTask hides the songs group; an
                // exception thrown in this block instead leaves the field's previous value.
                if (trackResponse.hasError())
                    mResultTracks = null;
                else {
                    Utils<MobileFullTrack, TrackModel> tracksUtils = new Utils<>();
                    // Each service track becomes a TrackModel through _musicDal; a failure on one
                    // item is printed and rethrown, which abandons the whole mapping and lands in
                    // the catch below.
                    mResultTracks = tracksUtils.map(trackResponse.getResult().getItems(), new Func1<MobileFullTrack, TrackModel>() {
                        @Override
                        public TrackModel call(MobileFullTrack item) {
                            try {
                                return _musicDal.createTrackModel(item, null);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                throw exception;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Artists and albums ask for four items, matching the threshold of four used for
                // their more buttons.
                AjaxResult<MobilePager<MobileArtist>> artistResponse = new StoreService().searchArtistPager(0, mSearchQuery, 0, 4);
                if (artistResponse.hasError())
                    mResultListArtists = null;
                else {
                    Utils<MobileArtist, ArtistModel> artistUtils = new Utils<>();
                    mResultListArtists = artistUtils.map(artistResponse.getResult().getItems(), new Func1<MobileArtist, ArtistModel>() {
                        @Override
                        public ArtistModel call(MobileArtist item) {
                            try {
                                // The artist model only wraps the service object; no DAL lookup is
                                // done for artists.
                                ArtistModel ret = new ArtistModel();
                                ret.setArtistInfo(item);

                                return ret;
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                throw exception;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                AjaxResult<MobilePager<MobileAlbum>> albumResponse = new StoreService().searchAlbumPager(0, mSearchQuery, 0, 4);
                if (albumResponse.hasError())
                    mResultListAlbums = null;
                else {
                    Utils<MobileAlbum, AlbumModel> albumUtils = new Utils<>();
                    mResultListAlbums = albumUtils.map(albumResponse.getResult().getItems(), new Func1<MobileAlbum, AlbumModel>() {
                        @Override
                        public AlbumModel call(MobileAlbum item) {
                            try {
                                AlbumModel ret = new AlbumModel();
                                ret.setAlbumInfo(item);
                                // Search results start with an offline track count of zero; the
                                // album menu computes its own count from download records when
                                // opened.
                                ret.setNumberOfOfflineTracks(0);

                                return ret;
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                throw exception;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Unlike the other three searches, this call takes no leading zero argument, and
                // the response and its result are null-checked before mapping.
                AjaxResult<MobilePager<MobilePlaylist>> playlistResponse = new StoreService().searchPlaylistPager(mSearchQuery, 0, 4);
                // On a null or error response mResultPlaylists is not reassigned.
                if (playlistResponse != null && !playlistResponse.hasError() && playlistResponse.getResult() != null) {
                    Utils<MobilePlaylist, PlaylistModel> albumUtils = new Utils<>();
                    mResultPlaylists = albumUtils.map(playlistResponse.getResult().getItems(), new Func1<MobilePlaylist, PlaylistModel>() {
                        @Override
                        public PlaylistModel call(MobilePlaylist item) {
                            try {
                                PlaylistModel p = new PlaylistModel();
                                p.setPlaylistInfo(item);
                                p.setNumberOfOfflineTracks(0);
                                return p;
                            } catch (Exception exception) {
                                throw exception;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        } catch (Exception ex) {
            // An exception outside the per-search blocks, such as from addRecentSearch, also
            // returns false.
            return false;
        }
    }

    /**
     * Chooses between three states from the four lists: when all are empty it shows either the
     * prompt or the no-items view, otherwise each non-empty group is shown with a fresh adapter
     * and each empty one is hidden. The top hit is picked again only when the query differs from
     * _lastQuery, so rendering the same query again keeps the earlier top hit.
     */
    @Override
    protected void FinishTask(Object isIn) {
        super.FinishTask(isIn);
        try {
            // Null and empty count the same for every list.
            if ((mResultTracks == null || mResultTracks.size() < 1) && (mResultListArtists == null || mResultListArtists.size() < 1) && (mResultListAlbums == null || mResultListAlbums.size() < 1) && (mResultPlaylists == null || mResultPlaylists.size() < 1)) {
                mSongsResultView.setVisibility(View.GONE);
                mArtistsResultView.setVisibility(View.GONE);
                mAlbumsResultView.setVisibility(View.GONE);
                mPlaylistResultView.setVisibility(View.GONE);
                mTopHitLayout.setVisibility(View.GONE);
                // A Boolean true isIn, the value DoHeavyTask returns for an empty or repeated
                // query, shows the search prompt; any other value, including false after a real
                // search with no hits, shows the no-items view.
                if (isIn != null && isIn instanceof Boolean && ((Boolean) isIn).booleanValue()) {
                    mSearchTracksNoItems.setVisibility(View.GONE);
                    mSearchPrompt.setVisibility(View.VISIBLE);
                } else {
                    mSearchTracksNoItems.setVisibility(View.VISIBLE);
                    mSearchPrompt.setVisibility(View.GONE);
                }

                // Returning here skips setTopHit and leaves _lastQuery unchanged.
                return;
            } else {
                mSearchTracksNoItems.setVisibility(View.GONE);
                mSearchPrompt.setVisibility(View.GONE);
            }

            // Each group below is handled on its own: shown with a title, button text and new
            // adapter when its list has items, hidden otherwise.
            if (mResultTracks != null && mResultTracks.size() > 0) {
                mSongsResultView.setVisibility(View.VISIBLE);
                mSongsResultView.setGroupTitle(getString(R.string.searchSeperatorTracks));
                mSongsResultView.getMoreButton().setText(getString(R.string.allSongsButtonText));

                // The adapter also receives this fragment, and the activity is cast to
                // PostLogedInActivity, so the host must be of that type.
                TopTracksAdapter songsAdapter = new TopTracksAdapter((PostLogedInActivity) getActivity(), mResultTracks, true, false, this);
                mSongsResultView.getItemsList().setAdapter(songsAdapter);
                // Fewer results than the five requested means the service returned them all; for
                // example 3 tracks disables the more button, while 5 leaves it enabled.
                if (mResultTracks.size() < 5)
                    mSongsResultView.getMoreButton().setEnabled(false);
            } else
                mSongsResultView.setVisibility(View.GONE);

            if (mResultListArtists != null && mResultListArtists.size() > 0) {
                mArtistsResultView.setVisibility(View.VISIBLE);
                mArtistsResultView.setGroupTitle(getString(R.string.searchSeperatorArtists));
                mArtistsResultView.getMoreButton().setText(getString(R.string.allArtistsButtonText));

                RelatedArtistAdapter artistAdapter = new RelatedArtistAdapter(getActivity(), mResultListArtists, false);
                mArtistsResultView.getItemsGrid().setAdapter(artistAdapter);
                // Same rule with a page of four: 4 artists keep the button enabled, 2 disable it.
                if (mResultListArtists.size() < 4)
                    mArtistsResultView.getMoreButton().setEnabled(false);
            } else
                mArtistsResultView.setVisibility(View.GONE);

            if (mResultListAlbums != null && mResultListAlbums.size() > 0) {
                mAlbumsResultView.setVisibility(View.VISIBLE);
                mAlbumsResultView.setGroupTitle(getString(R.string.searchSeperatorAlbums));
                mAlbumsResultView.getMoreButton().setText(getString(R.string.allAlbumsButtonText));

				RelatedAlbumAdapter albumAdapter = new RelatedAlbumAdapter((PostLogedInActivity) getActivity(), mResultListAlbums, false, this); 
                mAlbumsResultView.getItemsGrid().setAdapter(albumAdapter);
                if (mResultListAlbums.size() < 4)
                    mAlbumsResultView.getMoreButton().setEnabled(false);
            } else
                mAlbumsResultView.setVisibility(View.GONE);

            if (mResultPlaylists != null && mResultPlaylists.size() > 0) {
                mPlaylistResultView.setVisibility(View.VISIBLE);
                mPlaylistResultView.setGroupTitle(getString(R.string.title_activity_playlists));
                mPlaylistResultView.getMoreButton().setText(getString(R.string.allPlaylistsButtonText));

                // Playlists reuse AlbumAdapter2 on the group's grid.
                AlbumAdapter2 albumAdapter = new AlbumAdapter2(getActivity(), mResultPlaylists);
                mPlaylistResultView.getItemsGrid().setAdapter(albumAdapter);
                if (mResultPlaylists.size() < 4)
                    mPlaylistResultView.getMoreButton().setEnabled(false);
            } else
                mPlaylistResultView.setVisibility(View.GONE);

            // Comparing before assigning means the top hit is picked once per distinct query;
            // nextInt(11) yields 0 to 10, so 0 to 4 (five of eleven values) favour the artist and
            // 5 to 10 (six of eleven) favour the album when both exist.
            if (!_lastQuery.equalsIgnoreCase(mSearchQuery)) {
                setTopHit(new Random().nextInt(11));
                _lastQuery = mSearchQuery;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Shows the first artist or album as top hit; when both exist the random number decides.
    private void setTopHit(int randomNumber) {
        try {
            mTopHitLayout.setVisibility(View.VISIBLE);

            Utils artistsUtils = new Utils<>();
            // Worked cases with both lists non-empty: randomNumber 3 passes this test and shows
            // the first artist; randomNumber 7 fails it and falls to the album branch. With no
            // artists this test fails whatever the number.
            if (mResultListArtists != null && mResultListArtists.size() > 0 && (artistsUtils.isEmpty(mResultListAlbums) || randomNumber < 5)) {
                ArtistModel artistModel = mResultListArtists.get(0);
                mTopHitArtist.setArtistName(artistModel.getArtistInfo().getArtistName());
                // Load a larger variant of the artist photo
                ComponentLookup.getComponent(getActivity()).load(artistModel.getArtistInfo().getArtistPhoto().replace("/75/", "/250/"))
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .placeholder(ArtworkDefaults.getArtistPlaceholder(getActivity()))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                .dontTransform())
                        .into(mTopHitArtist.getArtistPhoto());
                // Id and name are copied into final locals so the click listener opens this artist
                // even if the result list is replaced later.
                final int artistId = artistModel.getArtistInfo().getArtistId();
                final String artistName = artistModel.getArtistInfo().getArtistName();
                mTopHitArtist.getArtistPhoto().setOnClickListener(onView -> {
                    try {
                        NavigationHelper.startArtistActivity(getActivity(), artistId, artistName, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                // Only one of the two top-hit views is visible at a time; each branch hides the
                // other.
                mTopHitAlbum.setVisibility(View.GONE);
                mTopHitArtist.setVisibility(View.VISIBLE);
                mTopHitArtist.getRadioButton().setVisibility(View.GONE);
                // The photo is half the screen width minus 10 and kept square; a screen width of
                // 1080 gives 530 by 530.
                int width = Helpers.getScreenWidth(getActivity()) / 2 - 10;
                mTopHitArtist.getArtistPhoto().getLayoutParams().width = width;
                mTopHitArtist.getArtistPhoto().getLayoutParams().height = width;
            } else if (mResultListAlbums != null && mResultListAlbums.size() > 0 && (artistsUtils.isEmpty(mResultListArtists) || randomNumber >= 5)) {
                AlbumModel albumModel = mResultListAlbums.get(0);
                mTopHitAlbum.setArtistName(mResultListAlbums.get(0).getAlbumInfo().getArtistName());
                mTopHitAlbum.setAlbumName(mResultListAlbums.get(0).getAlbumInfo().getAlbumName());
                // The album cover loads the large photo URL as given, with a cross-fade, instead
                // of rewriting the URL as the artist branch does.
                ComponentLookup.getComponent(getActivity()).load(mResultListAlbums.get(0).getAlbumInfo().getAlbumLargePhoto())
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .placeholder(ArtworkDefaults.getAlbumPlaceholder(getActivity()))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(mTopHitAlbum.getAlbumCover());
                final int albumId = albumModel.getAlbumInfo().getAlbumId();
                final String albumName = albumModel.getAlbumInfo().getAlbumName();
                mTopHitAlbum.getAlbumCover().setOnClickListener(onView -> {
                    try {
                        NavigationHelper.startAlbumActivity(getActivity(), albumId, albumName, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                mTopHitArtist.setVisibility(View.GONE);
                mTopHitAlbum.setVisibility(View.VISIBLE);
                mTopHitAlbum.getRadioButton().setVisibility(View.GONE);
                int width = Helpers.getScreenWidth(getActivity()) / 2 - 10;
                // Only the width of the album view is set here, not its height.
                mTopHitAlbum.getLayoutParams().width = width;
                // The context-menu button opens onMoreActionsClick, which reads
                // mResultListAlbums.get(0), the same album shown here.
                mTopHitAlbum.getContextMenuButton().setOnClickListener(onMoreActionsClick);
            } else
                mTopHitLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a choice from the album bottom sheet: the selected item's id is used as an
     * AlbumAction ordinal, the album's tracks are loaded off the UI thread when the action needs
     * them, and the result callback applies the action. A progress indicator starts before the
     * task and each of its three callbacks dismisses it.
     */
    private OnMenuClickListener OnAlbumMenuItemClick = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent event) {
            try {
                final AlbumModel model = (AlbumModel) event.getItem();
                MenuItem selectedMenuItem = event.getSelectedMenuItem();
                int itemId = selectedMenuItem.getItemId();
                // Menu item ids must equal AlbumAction ordinals; an id outside the enum's range
                // throws here and is only printed by the outer catch, before any progress is
                // shown.
                final AlbumAction albumAction = AlbumAction.values()[itemId];

                startIndeterminateProgress();
                // The first lambda produces the track list, the second applies the action to it,
                // the third shows a generic error toast, and the fourth only dismisses the
                // progress.
                new FendavexAsynTask<>(() -> {
                    try {
                        // These actions do not need the album's tracks
                        if (albumAction == AlbumAction.GotoArtist || albumAction == AlbumAction.Fan || albumAction == AlbumAction.UnFan)
                            return new Vector<>();

                        // Tracks come from a fresh album-details request, mapped through _musicDal
                        // like the search tracks; an error response or any exception yields an
                        // empty Vector instead of null.
                        AjaxResult<MobileAlbum> getAlbumResponse = new StoreService().getAlbumDetails(model.getAlbumInfo().getAlbumId());
                        if (getAlbumResponse != null && !getAlbumResponse.hasError() && getAlbumResponse.getResult() != null) {
                            Utils<MobileFullTrack, TrackModel> tracksUtils = new Utils<>();

                            return tracksUtils.map(getAlbumResponse.getResult().toFullTrackList(), new Func1<MobileFullTrack, TrackModel>() {
                                @Override
                                public TrackModel call(MobileFullTrack item) {
                                    try {
                                        return _musicDal.createTrackModel(item, null);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        throw exception;
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return new Vector<>();
                }, (List<TrackModel> result) -> {
                    // Progress is dismissed before the switch so it closes even if applying the
                    // action throws.
                    dismissIndeterminateProgress();
                    try {
                        int count;
                        switch (albumAction) {
                            case GetOffline:
                                // GetOffline checks, in order, offline mode, the Wi-Fi-only
                                // setting and the subscription; tracks are downloaded only when
                                // all three allow it.
                                if (userSettings.isOffline()) {
                                    CustomToastFactory.createCustomToast(getActivity(), getActivity().getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                                        CustomToastFactory.createCustomToast(getActivity(), getActivity().getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    if (userSettings.hasActiveSubscription()) {
                                        if (result != null && result.size() > 0) {
                                            new DownloadActions().downloadTracks(result, false);

                                            // The offline count keeps only non-preview tracks: an
                                            // album of 12 tracks with 2 previews records 10.
                                            count = 0;
                                            for (TrackModel item : result) {
                                                if (item.getDownloadInfo().getIsPreview() == 0)
                                                    count++;
                                            }
                                            model.setNumberOfOfflineTracks(count);
                                        }
                                    } else
                                        ((PostLogedInActivity) getActivity()).showGetOfflineDialog();
                                }
                                break;
                            case UndoOffline:
                                if (result != null && result.size() != 0) {
                                    new DownloadActions().unsynchronize(result);
                                    // Undoing removes every track, so the count is reset to zero
                                    // without counting.
                                    model.setNumberOfOfflineTracks(0);
                                }
                                break;
                            case CancelOffline:
                                if (result != null && result.size() != 0) {
                                    new DownloadActions().unsynchronizeIncomplete(result);

                                    // After cancelling incomplete downloads, only tracks already
                                    // offline are counted; 8 tracks with 5 finished gives 5.
                                    count = 0;
                                    for (TrackModel item : result) {
                                        if (item.getDownloadInfo().getIsOffline() == 1)
                                            count++;
                                    }
                                    model.setNumberOfOfflineTracks(count);
                                }
                                break;
                            case PlayAlbum:
                                // Shuffle is turned off only when the playback service is bound;
                                // playback is requested either way and the mini player is shown.
                                if (getIsBound())
                                    getBoundService().setShuffle(false);
                                new PlayActions().playTrackList((PostLogedInActivity) getActivity(), result, true, true, "", false, null);
                                onShowHideMiniPlayer(true);
                                break;
                            case AddToQueue:
                                // Queueing passes false where PlayAlbum passes true and labels the
                                // source "album"; it does not touch shuffle or the mini player.
                                new PlayActions().playTrackList((PostLogedInActivity) getActivity(), result, false, true, "album", false, null);
                                break;
                            case AddToPlaylist:
                                if (result != null && result.size() != 0) {
                                    new PlaylistActions().addToPlaylistDialog((PostLogedInActivity) getActivity(), result, model.getAlbumInfo());
                                }
                                break;
                            case Fan:
                            case UnFan:
                                // A temporary session cannot fan an album; the temp-user dialog is
                                // shown and nothing else happens.
                                if (userSettings.getSecureSession().isTemporary()) {
                                    ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                                    return;
                                }
                                try {
                                    if (model == null)
                                        return;
                                    String fanMessage = null;
                                    // Fan and UnFan share this code and toggle on the model's
                                    // current isUserFan flag, not on which of the two was chosen;
                                    // the local flag is flipped right after the request is made.
                                    if (model.getAlbumInfo().getIsUserFan()) {
                                        SocialFanActions socialFanActions = new SocialFanActions();
                                        socialFanActions.removeFan(model.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                                        model.getAlbumInfo().setIsUserFan(false);
                                        fanMessage = getActivity().getString(R.string.albumRemovedFromCollection);
                                    } else {
                                        SocialFanActions socialFanActions = new SocialFanActions();
                                        socialFanActions.addFan(model.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                                        model.getAlbumInfo().setIsUserFan(true);
                                        fanMessage = getActivity().getString(R.string.albumAddedToCollection);
                                    }

                                    if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(fanMessage))
                                        CustomToastFactory.createCustomToast(getActivity(), fanMessage, Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case Share:
                                if (getActivity() != null) {
                                    // Share text joins the localized prefix, the quoted album name
                                    // and the album link in that order.
                                    String shareText = String.format("%s '%s'  %s", getActivity().getResources().getString(R.string.listening_to_album), model.getAlbumInfo().getAlbumName(), ShareLinks.albumLink(model.getAlbumInfo().getAlbumId(), model.getAlbumInfo().getAlbumName()));
                                    ((PostLogedInActivity) getActivity()).onShare(shareText);
                                }
                                break;
                            case GotoArtist:
                                NavigationHelper.startArtistActivity(getActivity(), model.getAlbumInfo().getArtistId(), model.getAlbumInfo().getArtistName(), false);
                                break;
                            // Any other AlbumAction value only shows a toast.
                            default:
                                CustomToastFactory.createCustomToast(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, (Exception error) -> {
                    dismissIndeterminateProgress();
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }, () -> {
                    dismissIndeterminateProgress();
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the bottom sheet for the top-hit album, which is always the first search album; a null
     * or empty list makes get(0) throw, and the catch only prints it.
     */
    private View.OnClickListener onMoreActionsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null)
                return;
            try {
                AlbumModel item = mResultListAlbums.get(0);
                if (item != null) {
                    AlbumOfflineInfo info = new AlbumOfflineInfo();
                    // This DAL count is replaced below by a count over the album's download
                    // records; the menu builder sees only the second value.
                    info.setNumberOfOfflineTracks(_musicDal.getOfflineTrackCountForAlbum(item.getAlbumInfo().getAlbumId()));

                    List<DownloadDTO> offlineTracks = _musicDal.getAlbumDownloads(item.getAlbumInfo().getAlbumId());
                    int offlineTracksCount = 0;
                    if (offlineTracks != null) {
                        for (DownloadDTO d : offlineTracks) {
                            // A download counts when it is not Inactive and its ismp3 flag is 0;
                            // five records with one Inactive and one with ismp3 1 give 3.
                            if (d.getStatus() != DownloadStatus.Inactive && d.getIsmp3() == 0) {
                                offlineTracksCount++;
                            }
                        }
                    }
                    info.setNumberOfOfflineTracks(offlineTracksCount);

                    // The menu items depend on the album and its offline info; the chosen item is
                    // delivered to OnAlbumMenuItemClick.
                    MenuDisplay menuDisplay = new BottomSheetMenu<AlbumModel>(getActivity(), new AlbumMenuBuilder().getAlbumMenuItems(item, info, 0), item);
                    menuDisplay.setListener(OnAlbumMenuItemClick);
                    menuDisplay.show(0, item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs after onCreateView has bound the views, so the more buttons can be styled here; the
     * query is read from the host activity's intent each time this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSearchQuery = getActivity().getIntent().getStringExtra("query");

        mSongsResultView.getMoreButton().setBackgroundResource(R.drawable.btn_main);
        mSongsResultView.getMoreButton().setTextColor(getResources().getColor(R.color.toolbar_title));
        mSongsResultView.getMoreButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more_white, 0);
        // Each more button navigates only when its list reached the page size, 5 for songs and 4
        // for the others, mirroring the setEnabled(false) rule in FinishTask; each group passes
        // its own constant to startMoreItemsActivity.
        mSongsResultView.getMoreButton().setOnClickListener((onView)->{
            if (mResultTracks.size() >= 5)
                NavigationHelper.startMoreItemsActivity(getActivity(), 11, null, mSearchQuery, false);
        });

        mAlbumsResultView.getMoreButton().setBackgroundResource(R.drawable.btn_main);
        mAlbumsResultView.getMoreButton().setTextColor(getResources().getColor(R.color.toolbar_title));
        mAlbumsResultView.getMoreButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more_white, 0);
        mAlbumsResultView.getMoreButton().setOnClickListener((onView)->{
            if (mResultListAlbums.size() >= 4)
                NavigationHelper.startMoreItemsActivity(getActivity(), 13, null, mSearchQuery, false);
        });

        mArtistsResultView.getMoreButton().setBackgroundResource(R.drawable.btn_main);
        mArtistsResultView.getMoreButton().setTextColor(getResources().getColor(R.color.toolbar_title));
        mArtistsResultView.getMoreButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more_white, 0);
        mArtistsResultView.getMoreButton().setOnClickListener((onView)->{
            if (mResultListArtists.size() >= 4)
                NavigationHelper.startMoreItemsActivity(getActivity(), 12, null, mSearchQuery, false);
        });

        mPlaylistResultView.getMoreButton().setBackgroundResource(R.drawable.btn_main);
        mPlaylistResultView.getMoreButton().setTextColor(getResources().getColor(R.color.toolbar_title));
        mPlaylistResultView.getMoreButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more_white, 0);
        mPlaylistResultView.getMoreButton().setOnClickListener((onView)->{
            if (mResultPlaylists.size() >= 4)
                NavigationHelper.startMoreItemsActivity(getActivity(), 14, null, mSearchQuery, false);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the results layout and binds every view field; the other methods use these
        // fields, so they are set only once this has run.
        View rootView = inflater.inflate(R.layout.f_search_results_new, container, false);
        mSongsResultView = (GroupedItemsView) rootView.findViewById(R.id.songResultsLayout);
        mAlbumsResultView = (GroupedItemsView) rootView.findViewById(R.id.albumResultsLayout);
        mArtistsResultView = (GroupedItemsView) rootView.findViewById(R.id.artistResultsLayout);
        mPlaylistResultView = (GroupedItemsView) rootView.findViewById(R.id.playlistResultsLayout);
        mTopHitLayout = rootView.findViewById(R.id.topHitLayout);
        mTopHitArtist = (RelatedArtistView) rootView.findViewById(R.id.topHitArtist);
        mTopHitAlbum = (RelatedAlbumView) rootView.findViewById(R.id.topHitAlbum);
        mSearchPrompt = (TextView) rootView.findViewById(R.id.searchPrompt);
        mSearchTracksNoItems = (View) rootView.findViewById(R.id.SearchTracksNoItems);
        return rootView;
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the register in onResume, so the songs
        // view is on the bus only while the fragment is resumed.
        BusProvider.getBus().unregister(mSongsResultView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(mSongsResultView);
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.runOnUiThread(new Action0() {
                      @Override
                      public void call() {
                          try {
                              if (mSongsResultView != null)
                                  mSongsResultView.getItemsList().invalidateViews();

                              if (mAlbumsResultView != null)
                                  mAlbumsResultView.getItemsGrid().invalidateViews();

                              if (mArtistsResultView != null)
                                  mArtistsResultView.getItemsGrid().invalidateViews();

                              if (mPlaylistResultView != null)
                                  mPlaylistResultView.getItemsGrid().invalidateViews();
                          } catch (Exception ex) {
                              ex.printStackTrace();
                          }
                      }
                  }
                , this.log);
    }
}
