/*
 * Shows another user's public profile: name, follower and following counts, a follow toggle, the
 * profile photo with a blurred copy behind it, and short sections of that user's top tracks,
 * artists, albums and playlists. onCreateView caches the views, and onActivityCreated reads the
 * user from the hosting activity's intent and wires the click handlers. DoHeavyTask calls the
 * profile and library services and stores the results in fields, and FinishTask renders those
 * fields, so it depends on DoHeavyTask having filled them first. While the fragment is resumed it
 * listens on the event bus for download events that refresh the track list, and scrolling fades
 * the action bar.
 */
package com.fendavex.music.activities.profile_section.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.FixedGridView;
import com.fendavex.music.controls.FixedListView;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.LibraryService;
import com.music.shared.services.ProfileService;
import com.music.shared.services.SocialService;

import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.RelatedAlbumAdapter;
import app.ui.adapter.RelatedArtistAdapter;
import app.ui.adapter.TopTracksAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Keeps all screen state in fields. View references are set once in onCreateView, the user object
 * is replaced when the profile is fetched, and the four result lists are written by DoHeavyTask
 * and read by FinishTask and the More buttons.
 */
public class Profile extends PostLogedInFragment implements
        ViewTreeObserver.OnScrollChangedListener {
    private RelativeLayout mLatestTracksView;
    /**
     * Starts as the parcelable from the intent and is replaced by the freshly fetched profile when
     * that call succeeds. The follow toggle flips its viewer-is-fan flag locally.
     */
    private UserInfo mSelectedUser;
    private ImageView mImgProfilePhoto;
    private RelativeLayout mAlbumsResultView;
    private RelativeLayout mPlaylistResultView;
    private RelativeLayout mArtistsResultView;
    private FixedGridView mArtistsResultGridView;
    /**
     * Null before loading or after a failed fetch. It is requested with arguments 0 and 4, and the
     * More button treats a count of 4 or more as reason to offer the full list.
     */
    private List<ArtistModel> mResultListArtists;
    /**
     * Unlike the other lists, a failed playlist fetch leaves this field at its previous value
     * instead of setting it to null.
     */
    private List<PlaylistModel> mResultPlaylists;
    private List<AlbumModel> mResultListAlbums;
    private FixedGridView mPlaylistResultGridView;
    /**
     * The single and double layouts are alternatives: FinishTask shows exactly one of them,
     * depending on getShowFollowButton.
     */
    private View mSingleLayout;
    private View mDoubleLayout;
    private TextView mTxtFollowersLabel;
    private TextView mTxtFollowersLabelRecommend;
    private TextView mTxtFollowers;
    private TextView mTxtFollowersRecommend;
    private TextView mTxtFollowing;
    private TextView mTxtProfileName;
    private View mBtnFollowersLayout;
    private View mTopView;
    private FixedListView mRelatedItemsListLatestTracks;
    private FixedGridView mAlbumsResultGridView;
    private View mBtnFollowingLayout;
    private ScrollView mScrollContainer;
    private ToggleButton mBtnFollow;
    private View mBtnMoreAlbums;
    private View mBtnMoreArtists;
    private View mBtnMoreplaylist;
    private ImageView mImgProfileBackground;
    /**
     * Null until DoHeavyTask maps the top-tracks result, and also null if that call reported an
     * error.
     */
    private List<TrackModel> mLatestTracks;
    private View mTxtEmptyLibrary;
    /**
     * Null until FinishTask finds at least one track. Both event handlers check it before touching
     * the adapter.
     */
    private TopTracksAdapter mTracksAdapter;

    /**
     * Shared by the followers count layout and the single layout. It passes true as the first flag
     * to startFollowActivity, where the following handler passes false.
     */
    private View.OnClickListener btn_followers_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // In offline mode the handler shows a toast and returns before any navigation.
                if (userSettings.isOffline()) {

                    CustomToastFactory.createCustomToast(getActivity(),
                            getString(R.string.actionNotAvailableInOfflineMode),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // With zero fans the tap does nothing, and no message is shown.
                if (mSelectedUser.getNumberOfFans() > 0) {
                    NavigationHelper.startFollowActivity(getActivity(),
                            mSelectedUser, true, true);
                }
            } catch (Exception ex) {
                // Any failure, such as a null mSelectedUser, is printed and swallowed, so the tap
                // simply has no effect.
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every handler registered below reads this field, and nothing else sets it until
        // DoHeavyTask runs.
        mSelectedUser = getActivity().getIntent().getParcelableExtra(
                "com.fendavex.music.EXTRA_PROFILE_INFO");

        // Each scroll of the container calls onScrollChanged, which fades the action bar.
        mScrollContainer.getViewTreeObserver().addOnScrollChangedListener(this);

        mBtnFollowingLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (userSettings.isOffline()) {

                                CustomToastFactory
                                        .createCustomToast(
                                                getActivity(),
                                                getString(R.string.actionNotAvailableInOfflineMode),
                                                Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (mSelectedUser.getNumberOfFollowing() > 0) {
                                NavigationHelper.startFollowActivity(
                                        getActivity(), mSelectedUser, false,
                                        true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        mBtnFollowersLayout.setOnClickListener(btn_followers_listener);

        mSingleLayout.setOnClickListener(btn_followers_listener);

        // The user cannot follow their own profile
        if (mSelectedUser.getUserId().equals(userSettings.getUserId())) {
            // This only disables the button. FinishTask still decides whether it is visible, based
            // on getShowFollowButton.
            mBtnFollow.setEnabled(false);
        }

        // The new state comes from negating the cached viewer-is-fan flag, not from the
        // ToggleButton's own checked state.
        mBtnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Example: if getViewerIsFan() is false, isChecked is true, so fanItem is sent
                    // with true and the "following" message is shown.
                    final boolean isChecked = !mSelectedUser.getViewerIsFan();
                    // The service call runs on a separate thread and nothing waits for it. An
                    // exception there is only printed and does not change the local flag or the
                    // message.
                    new Thread(() -> {
                        try {
                            new SocialService().fanItem(mSelectedUser.getUserId(),
                                    ModuleType.AC_Profiles.toString(),
                                    isChecked);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }).start();
                    // Flipping the cached flag right away makes the next tap send the opposite
                    // value, even before the request has finished.
                    mSelectedUser.setViewerIsFan(isChecked);
                    String message;
                    if (isChecked) {
                        message = getString(R.string.youAreFollowingMsg)
                                + " " + mSelectedUser.getNickname();
                    } else {
                        message = getString(R.string.youAreNotFollowingMsg)
                                + " " + mSelectedUser.getNickname();
                    }

                    CustomToastFactory.createCustomToast(getActivity(),
                            message, Toast.LENGTH_SHORT).show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The title and name shown here come from the intent data. FinishTask sets them again from
        // the refreshed profile.
        if (mSelectedUser != null) {
            ((PostLogedInActivity) getActivity())
                    .setFendavexActionBarTitle(mSelectedUser
                            .getNickname());
            mTxtProfileName.setText(mSelectedUser
                    .getNickname());
        }
        // Asks the activity to rebuild its options menu now that the profile is known.
        getActivity().invalidateOptionsMenu();

    }

    /**
     * Only inflates the layout and caches view references. Listeners are attached later in
     * onActivityCreated, after the user has been read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With false, the view is not added to the container here, and the fragment manager
        // attaches the returned view itself.
        View v = inflater.inflate(R.layout.f_profile_public, container, false);
        mLatestTracksView = (RelativeLayout) v
                .findViewById(R.id.latestTracksLayout);
        mAlbumsResultView = (RelativeLayout) v
                .findViewById(R.id.albumResultsLayout);
        mArtistsResultView = (RelativeLayout) v
                .findViewById(R.id.artistResultsLayout);
        mPlaylistResultView = (RelativeLayout) v
                .findViewById(R.id.playlistResultsLayout);

        mRelatedItemsListLatestTracks = (FixedListView) v
                .findViewById(R.id.relatedItemsListLatestTracks);
        mAlbumsResultGridView = (FixedGridView) v
                .findViewById(R.id.gridResAlbums);
        mArtistsResultGridView = (FixedGridView) v
                .findViewById(R.id.gridResArtists);
        mPlaylistResultGridView = (FixedGridView) v
                .findViewById(R.id.gridResPlaylist);
        mBtnFollow = (ToggleButton) v.findViewById(R.id.btnFollowUser);
        mBtnFollowersLayout = v.findViewById(R.id.btnFollowersLayout);

        mTopView = v.findViewById(R.id.topLayout);
        mScrollContainer = (ScrollView) v
                .findViewById(R.id.scrollContainer);

        mSingleLayout = v.findViewById(R.id.singleLayout);
        mBtnFollowingLayout = v
                .findViewById(R.id.btnFollowingLayout);
        mTxtProfileName = (TextView) v.findViewById(R.id.txtProfileName);

        mDoubleLayout = v.findViewById(R.id.doubleLayout);

        mTxtFollowers = (TextView) v
                .findViewById(R.id.txtFollowers);
        mTxtFollowersLabel = (TextView) v
                .findViewById(R.id.txtFollowersLabel);
        mTxtFollowersRecommend = (TextView) v
                .findViewById(R.id.txtFollowersRecommend);
        mTxtFollowersLabelRecommend = (TextView) v
                .findViewById(R.id.txtFollowersLabelRecommend);

        mImgProfilePhoto = (ImageView) v
                .findViewById(R.id.imgProfilePhoto);

        mBtnMoreplaylist = v.findViewById(R.id.btnMoreplaylist);
        mBtnMoreAlbums = v.findViewById(R.id.btnMoreAlbums);
        mBtnMoreArtists = v.findViewById(R.id.btnMoreArtists);
        mTxtEmptyLibrary = v.findViewById(R.id.txtEmptyLibrary);

        mImgProfileBackground = (ImageView) v
                .findViewById(R.id.imgProfileBackground);
        mTxtFollowing = (TextView) v
                .findViewById(R.id.txtFollowing);

        return v;
    }

    /**
     * Refreshes the profile, then runs four library fetches, each in its own try block, so one
     * failing section does not stop the others. It returns true unless something outside the inner
     * blocks throws, for example a null user at the first getUserId call, in which case it falls
     * back to the superclass result.
     */
    @Override
    protected Object DoHeavyTask() {

        try {

            AjaxResult<UserInfo> profileAjax = new ProfileService()
                    .getProfile(mSelectedUser.getUserId());
            // If the call fails or has no result, the intent's user stays in place and the later
            // fetches use its id.
            if (profileAjax != null && !profileAjax.hasError() && profileAjax.getResult() != null) {
                mSelectedUser = profileAjax.getResult();
            }

            try {
                AjaxResult<List<MobileFullTrack>> ajaxResult = new ProfileService()
                        .getTopTracks(mSelectedUser.getUserId());
                // On a reported error the section is cleared to null, so FinishTask hides it.
                if (ajaxResult.hasError()) {
                    mLatestTracks = null;
                } else {
                    // Each service track is converted to a TrackModel. If any conversion throws,
                    // map never returns, the assignment is skipped, and the catch below leaves
                    // mLatestTracks at its previous value.
                    mLatestTracks = new Utils<MobileFullTrack, TrackModel>()
                            .map(ajaxResult.getResult(),
                                    new Func1<MobileFullTrack, TrackModel>() {
                                        public TrackModel call(
                                                MobileFullTrack track) {
                                            try {
                                                // Relative image paths are prefixed with the base URL
                                                if (!track.getImageUrl().startsWith(
                                                        "http")) {
                                                    track.setImageUrl(applicationSettings.getBaseUrl()
                                                            + track.getImageUrl());
                                                }
                                                // The track model is built from the adjusted service
                                                // object, with null passed as the second argument.
                                                return _musicDal.createTrackModel(track, null);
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

            try {
                // Artists are requested with the same 0 and 4 arguments as albums, plus the
                // profile user's id and null.
                AjaxResult<MobilePager<MobileArtist>> ajaxResult = new LibraryService()
                        .getMyArtists(0, 4, mSelectedUser.getUserId(), null);
                if (ajaxResult.hasError()) {
                    mResultListArtists = null;
                } else {
                    // Each service artist is wrapped in a new ArtistModel through setArtistInfo,
                    // and the list keeps the service order.
                    mResultListArtists = new Utils<MobileArtist, ArtistModel>()
                            .map(ajaxResult.getResult().getItems(),
                                    new Func1<MobileArtist, ArtistModel>() {
                                        public ArtistModel call(MobileArtist model) {
                                            try {
                                                ArtistModel mobileArtist = new ArtistModel();
                                                mobileArtist.setArtistInfo(model);
                                                return mobileArtist;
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

            try {

                AjaxResult<MobilePager<MobileAlbum>> ajax = new LibraryService()
                        .getMyAlbums(0, 4, mSelectedUser.getUserId(), null);

                if (ajax.hasError()) {
                    mResultListAlbums = null;
                } else {
                    // Albums are wrapped the same way as artists, with the offline-track count set
                    // to 0 on each one.
                    mResultListAlbums = new Utils<MobileAlbum, AlbumModel>()
                            .map(ajax.getResult().getItems(),
                                    new Func1<MobileAlbum, AlbumModel>() {
                                        public AlbumModel call(MobileAlbum model) {
                                            try {
                                                AlbumModel mobileAlbum = new AlbumModel();
                                                mobileAlbum.setAlbumInfo(model);
                                                mobileAlbum.setNumberOfOfflineTracks(0L);
                                                return mobileAlbum;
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
            try {
                AjaxResult<MobilePager<MobilePlaylist>> ajax = new LibraryService()
                        .getMyPlaylists(0, 4, mSelectedUser.getUserId());

                // This section checks for a null response and a null result before mapping. If the
                // check fails, no assignment is made at all.
                if (ajax != null && !ajax.hasError()
                        && ajax.getResult() != null) {
                    mResultPlaylists = new Utils<MobilePlaylist, PlaylistModel>()
                            .map(ajax.getResult().getItems(), new Func1<MobilePlaylist, PlaylistModel>() {
                                public PlaylistModel call(MobilePlaylist model) {
                                    try {
                                        PlaylistModel mobilePlaylist = new PlaylistModel();
                                        mobilePlaylist.setPlaylistInfo(model);
                                        mobilePlaylist.setNumberOfOfflineTracks(0L);
                                        return mobilePlaylist;
                                    } catch (Exception ex) {
                                        throw ex;
                                    }
                                }
                            });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returned once all fetches have been attempted, even if every section failed, because
            // the inner catches absorb those failures.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when an exception escapes the inner blocks, such as from the profile call.
        return super.DoHeavyTask();

    }

    /**
     * Renders whatever DoHeavyTask left in the fields. Any exception ends the rest of the
     * rendering, which is only printed.
     */
    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        try {

            ((PostLogedInActivity) getActivity())
                    .setFendavexActionBarTitle(mSelectedUser.getNickname());

            mTxtProfileName.setText(mSelectedUser.getNickname());
            // Syncs the toggle with the refreshed flag, so a fan of this user sees it checked.
            mBtnFollow.setChecked(mSelectedUser.getViewerIsFan());

            // mSingleLayout is shown only in the else branch. The counts layout and follow button are shown only
            // when getShowFollowButton() is true. Otherwise only the recommend fan count is
            // filled.
            if (mSelectedUser.getShowFollowButton()) {
                mSingleLayout.setVisibility(View.GONE);
                mDoubleLayout.setVisibility(View.VISIBLE);

                mTxtFollowers
                        .setText(String.valueOf(mSelectedUser
                                .getNumberOfFans()));
                mTxtFollowing.setText(String.valueOf(mSelectedUser
                        .getNumberOfFollowing()));

                // The singular label is set only when the count is exactly 1. For 0 or 5 the
                // layout's default label text is kept.
                if (mSelectedUser.getNumberOfFans() == 1) {
                    mTxtFollowersLabel
                            .setText(getString(R.string.followersSingular));
                }
                mBtnFollow.setVisibility(View.VISIBLE);

            } else {
                mSingleLayout.setVisibility(View.VISIBLE);
                mDoubleLayout.setVisibility(View.GONE);

                mTxtFollowersRecommend
                        .setText(String.valueOf(mSelectedUser
                                .getNumberOfFans()));

                // Same singular rule as above, applied to the recommend-style label in the single
                // layout.
                if (mSelectedUser.getNumberOfFans() == 1) {
                    mTxtFollowersLabelRecommend
                            .setText(getString(R.string.followersSingular));
                }

                mBtnFollow.setVisibility(View.GONE);
            }

            // The photo view is made visible before its image request starts, so the placeholder
            // shows while loading.
            mImgProfilePhoto.setVisibility(View.VISIBLE);

            // Loads the profile image straight into the photo view, showing the artist
            // placeholder, caching the fetched data on disk, and skipping both animation and
            // transformation.
            ComponentLookup.getComponent(getActivity())
                    .load(mSelectedUser.getImageUrl())
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .placeholder(ArtworkDefaults
                                    .getArtistPlaceholder(getActivity()))
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .dontTransform()).into(mImgProfilePhoto);

            // A blurred copy of the profile photo is used as the header background
            ComponentLookup.getComponent(getActivity())
                    .asBitmap()
                    .load(mSelectedUser.getImageUrl())
                    .apply(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(new SimpleTarget<Bitmap>() {
                        // Runs when the bitmap is decoded. It blurs the bitmap with radius 10 and
                        // sets it as the background, and if blurring fails the background keeps
                        // its previous content.
                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                                    Transition<? super Bitmap> glideAnimation) {
                            try {
                                mImgProfileBackground
                                        .setImageBitmap(ImageUtility.stackBlur(
                                                bitmap, 10));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

            // Playlists are not part of this test. When tracks, artists and albums are all null or
            // empty, every section, including playlists, is hidden and the empty-library text is
            // shown.
            if ((mLatestTracks == null || mLatestTracks.size() < 1)
                    && (mResultListArtists == null || mResultListArtists.size() < 1)
                    && (mResultListAlbums == null || mResultListAlbums.size() < 1)) {
                mLatestTracksView.setVisibility(View.GONE);
                mArtistsResultView.setVisibility(View.GONE);
                mAlbumsResultView.setVisibility(View.GONE);
                mPlaylistResultView.setVisibility(View.GONE);
                mTxtEmptyLibrary.setVisibility(View.VISIBLE);

            } else {
                mTxtEmptyLibrary.setVisibility(View.GONE);

                if (mLatestTracks != null && mLatestTracks.size() > 0) {
                    mLatestTracksView.setVisibility(View.VISIBLE);
                    // The adapter is kept in a field so the download event handlers can update
                    // rows and refresh it later.
                    mTracksAdapter = new TopTracksAdapter((PostLogedInActivity) getActivity(), mLatestTracks, false, false, this);
                    mRelatedItemsListLatestTracks.setAdapter(mTracksAdapter);

                } else {
                    mLatestTracksView.setVisibility(View.GONE);
                }

                if (mResultListArtists != null && mResultListArtists.size() > 0) {
                    mArtistsResultView.setVisibility(View.VISIBLE);
                    // The listener navigates only when at least 4 artists were loaded, passing its
                    // own section constant together with the user's id and nickname.
                    mBtnMoreArtists
                            .setOnClickListener(view -> {
                                try {
                                    if (mResultListArtists != null
                                            && mResultListArtists.size() >= 4) {
                                        NavigationHelper.startMoreItemsActivity(
                                                getActivity(),
                                                42,
                                                mSelectedUser.getUserId().toString(),
                                                mSelectedUser.getNickname(),
                                                false);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            });

                    mArtistsResultGridView.setAdapter(new RelatedArtistAdapter(
                            getActivity(), mResultListArtists, false));

                    // Example: with 3 artists the button is disabled, and its listener would also
                    // do nothing because 3 is below 4.
                    if (mResultListArtists.size() < 4) {
                        mBtnMoreArtists.setEnabled(false);
                    }

                } else {
                    mArtistsResultView.setVisibility(View.GONE);
                }

                if (mResultListAlbums != null && mResultListAlbums.size() > 0) {
                    mAlbumsResultView.setVisibility(View.VISIBLE);
                    // Same rule as the artists section, using its own section constant and the
                    // album list size.
                    mBtnMoreAlbums
                            .setOnClickListener(view -> {
                                try {
                                    if (mResultListAlbums != null
                                            && mResultListAlbums.size() >= 4) {
                                        NavigationHelper.startMoreItemsActivity(
                                                getActivity(),
                                                43,
                                                mSelectedUser.getUserId().toString(),
                                                mSelectedUser.getNickname(),
                                                false);

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            });

                    // Album tiles use a RelatedAlbumAdapter that also receives this fragment.
                    mAlbumsResultGridView
                            .setAdapter(new RelatedAlbumAdapter(
                                    (PostLogedInActivity) getActivity(), mResultListAlbums,
                                    false, this));

                    if (mResultListAlbums.size() < 4) {
                        mBtnMoreAlbums.setEnabled(false);
                    }

                } else {
                    mAlbumsResultView.setVisibility(View.GONE);
                }

                // Playlists follow the same pattern. Because a failed fetch does not clear this
                // list, data from an earlier load could still appear here.
                if (mResultPlaylists != null && mResultPlaylists.size() > 0) {
                    mPlaylistResultView.setVisibility(View.VISIBLE);
                    mBtnMoreplaylist
                            .setOnClickListener(view -> {
                                try {
                                    if (mResultPlaylists != null
                                            && mResultPlaylists.size() >= 4) {
                                        NavigationHelper.startMoreItemsActivity(
                                                getActivity(),
                                                44,
                                                mSelectedUser.getUserId().toString(),
                                                mSelectedUser.getNickname(),
                                                false);

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            });

                    // Playlist tiles are shown with AlbumAdapter2.
                    mPlaylistResultGridView.setAdapter(new AlbumAdapter2(
                            getActivity(), mResultPlaylists));

                    if (mResultPlaylists.size() < 4) {
                        mBtnMoreplaylist.setEnabled(false);
                    }

                } else {
                    mPlaylistResultView.setVisibility(View.GONE);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registering on resume and unregistering on pause in onPause means bus events reach the
     * subscriber methods only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering happens before the superclass pause, which mirrors registration happening
        // after the superclass resume.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Fades the action bar using the header height and the current scroll offset. Nothing happens
     * in offline mode, and errors such as a detached activity are printed.
     */
    @Override
    public void onScrollChanged() {
        try {
            if (!userSettings.isOffline()) {
                ((BaseFendavexActivity) getActivity())
                        .getActionBarHelper()
                        .fadeActionBar(mTopView.getHeight(),
                                mScrollContainer.getScrollY(), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder event) {
        if (mTracksAdapter != null) {
            // Otto calls subscribers on the thread that posted the event, so the adapter refresh
            // is posted to the UI thread.
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(DownloadHolder event) {
        if (mTracksAdapter != null) {
            for (int i = 0; i < mTracksAdapter.getCount(); i++) {
                if (mTracksAdapter.getItem(i).getTrackInfo()
                        .getTrackId() == event.getDownload().getTrackId()) {
                    mTracksAdapter.getItem(i).setDownloadInfo(
                            event.getDownload());
                    break;
                }
            }

            // As in the completion handler, the redraw runs on the UI thread because this
            // subscriber may be called from another thread.
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // The redraw runs through Helpers.execute with the log, and any exception there is printed
        // and ignored.
        Helpers.execute(new Action0() {

            @Override
            public void call() {
                try {

                    if (mLatestTracksView != null) {
                        mRelatedItemsListLatestTracks
                                .invalidateViews();
                    }
                    if (mAlbumsResultView != null) {
                        mAlbumsResultGridView.invalidateViews();
                    }
                    if (mArtistsResultView != null) {
                        mArtistsResultGridView.invalidateViews();
                    }
                    if (mPlaylistResultView != null) {
                        mPlaylistResultGridView.invalidateViews();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, log);

    }

}
