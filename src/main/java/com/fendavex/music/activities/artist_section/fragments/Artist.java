/*
 * Shows an artist page with a header photo and background, a follow toggle and follower count, a
 * bio preview, and sections for key tracks, albums, similar artists and playlists the artist
 * appears in. onCreateView reads the artist id from the host activity's intent and caches the
 * section views, and onActivityCreated wires click handlers on views looked up through the
 * activity. DoHeavyTask fills the model and list fields, from the local store when offline or
 * through ArtistService otherwise. FinishTask reads those same fields to bind adapters, show or
 * hide sections and restore the follow state, using mAfterLoad so that restoring the state sends
 * no follow request.
 */
package com.fendavex.music.activities.artist_section.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.controls.FixedGridView;
import com.fendavex.music.controls.FixedListView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.images.ImageUtility;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.ArtistBio;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.PlaylistAdapter3;
import app.ui.adapter.RelatedAlbumAdapter;
import app.ui.adapter.RelatedArtistAdapter;
import app.ui.adapter.TopTracksAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.List;

/**
 * Implements OnScrollChangedListener so the fragment itself receives the scroll container's scroll
 * callbacks, registered in onActivityCreated.
 */
public class Artist extends PostLogedInFragment implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Albums for the key-albums grid: online it holds the page requested with size four, offline
     * every album the local store returns for the artist.
     */
    private List<AlbumModel> mArtistAlbums;
    /**
     * Zero means the intent carried no ArtistId, and DoHeavyTask then loads nothing.
     */
    private int mArtistId;
    /**
     * Kept as a field so the bus handlers can update and refresh the list after FinishTask creates
     * it; it stays null while there are no key tracks.
     */
    private TopTracksAdapter mTracksAdapter;
    /**
     * Null until a load succeeds; FinishTask treats null as "info unavailable", and most click
     * handlers read the artist id and name from it.
     */
    private ArtistModel mCurrentArtistModel;
    /**
     * Holds playlists that contain the artist, shown in the appears-in list, despite the name.
     */
    private List<PlaylistModel> mAppearsInTracks;
    private List<ArtistModel> mSimilarArtists;
    private List<TrackModel> mKeyTracks;
    private ArtistBio mArtistBio;
    /**
     * One-shot flag meaning the next checked-change of the follow toggle comes from code rather
     * than the user; the listener clears it and skips the follow request for that one event.
     */
    private boolean mAfterLoad;
    private RelativeLayout mKeySongsView;
    private RelativeLayout mKeyAlbumsView;
    private RelativeLayout mSimilarArtistsView;
    private RelativeLayout mAppearsInLayout;
    private FixedListView mSongsLv;
    private FixedGridView mAlbumsGv;
    private FixedGridView mArtistGv;
    private FixedListView mAppearsInLv;
    private ScrollView mScrollContainer;
    /**
     * Its height is passed with the scroll offset to fadeActionBar, so it sets how far the page
     * scrolls before the action bar finishes fading.
     */
    private View mTopView;
    /**
     * Ensures the action bar title and the title text are set only by the first FinishTask that
     * has an artist.
     */
    private boolean mHasSetBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Bundle.get returns null for a missing key, so an intent without ArtistId leaves the id
        // at 0; the extras bundle itself must exist.
        if (getActivity().getIntent().getExtras().get("ArtistId") == null) {
            mArtistId = 0;
        } else {
            mArtistId = getActivity().getIntent().getExtras().getInt("ArtistId");
            // The visit is reported to analytics only when an id is present.
            sendAnalyticsActionEvent("Visit", "Artist", String.valueOf(mArtistId));
        }

        final View view = inflater.inflate(com.fendavex.music.R.layout.f_artist_new, container, false);

        mTopView = view.findViewById(com.fendavex.music.R.id.topLayout);
        mKeySongsView = (RelativeLayout) view.findViewById(com.fendavex.music.R.id.keySongsLayout);
        mKeyAlbumsView = (RelativeLayout) view.findViewById(com.fendavex.music.R.id.keyAlbumsLayout);
        mSimilarArtistsView = (RelativeLayout) view.findViewById(com.fendavex.music.R.id.keyArtistsLayout);
        mAppearsInLayout = (RelativeLayout) view.findViewById(com.fendavex.music.R.id.appearsInLayout);
        mSongsLv = (FixedListView) view.findViewById(com.fendavex.music.R.id.relatedItemsList);
        mAlbumsGv = (FixedGridView) view.findViewById(com.fendavex.music.R.id.relatedItemsGridAlbums);
        mArtistGv = (FixedGridView) view.findViewById(com.fendavex.music.R.id.relatedItemsGridArtists);
        mAppearsInLv = (FixedListView) view.findViewById(com.fendavex.music.R.id.relatedItemsListAppearsIn);
        mScrollContainer = (ScrollView) view.findViewById(com.fendavex.music.R.id.scrollContainer);

        // Lowercases only the first character of the button label, so a label "See all" becomes
        // "see all"; the label needs at least one character for substring(0, 1).
        final TypefacedTextView tv = (TypefacedTextView) view.findViewById(com.fendavex.music.R.id.f_artist_new_btn_more_appears_tv);
        String smallCaseFirstLetter = tv.getText().toString();
        smallCaseFirstLetter = smallCaseFirstLetter.substring(0, 1).toLowerCase() + smallCaseFirstLetter.substring(1);
        tv.setText(smallCaseFirstLetter);

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener goes on the scroll container's tree observer, so onScrollChanged fires as
        // this page scrolls.
        mScrollContainer.getViewTreeObserver().addOnScrollChangedListener(this);

        // These views are found through the activity, not the inflated fragment view, so they must
        // be in the activity's hierarchy by the time onActivityCreated runs.
        getActivity().findViewById(com.fendavex.music.R.id.btnMore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    // DoHeavyTask asks for five key tracks, so fewer than five means every track
                    // is already shown and there is nothing more to open.
                    if (mKeyTracks == null || mKeyTracks.size() < 5) {
                        return;
                    }

                    NavigationHelper.startMoreItemsActivity(getActivity(), 21, String.valueOf(mCurrentArtistModel.getArtistInfo().getArtistId()), mCurrentArtistModel.getArtistInfo().getArtistName(), false);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

        });

        this.getActivity().findViewById(com.fendavex.music.R.id.btnMoreAlbums).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {

                    // The full album list opens only if the artist's album count exceeds what was
                    // loaded: a count of 9 with 4 loaded opens it, a count of 4 with 4 loaded
                    // returns.
                    if (mArtistAlbums == null || mCurrentArtistModel.getArtistInfo().getAlbumCount() <= mArtistAlbums.size()) {
                        return;
                    }

                    NavigationHelper.startMoreAlbumsActivity(getActivity(), 22, String.valueOf(mCurrentArtistModel.getArtistInfo().getArtistId()), mCurrentArtistModel.getArtistInfo().getArtistName());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.getActivity().findViewById(com.fendavex.music.R.id.btnMoreArtists).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Four similar artists are requested, so fewer than four means all of them are
                // already on screen.
                if (mSimilarArtists.size() < 4) {
                    return;
                }
                NavigationHelper.startMoreItemsActivity(getActivity(), 23, String.valueOf(mCurrentArtistModel.getArtistInfo().getArtistId()), mCurrentArtistModel.getArtistInfo().getArtistName(), false);
            }
        });

        this.getActivity().findViewById(com.fendavex.music.R.id.btnMoreAppearsIn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Fewer than four playlists means the list is already complete and nothing more is
                // opened.
                if (mAppearsInTracks.size() < 4) {
                    return;
                }

                NavigationHelper.startMoreItemsActivity(getActivity(), 24, String.valueOf(mCurrentArtistModel.getArtistInfo().getArtistId()), mCurrentArtistModel.getArtistInfo().getArtistName(), false);
            }
        });

        ((ToggleButton) getActivity().findViewById(com.fendavex.music.R.id.btnFollowArtist)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // For a temporary user the branch below reverts the toggle and sets mAfterLoad, so the
            // call then returns at the flag check without following; setChecked(false) may fire
            // this listener again in a nested call, which takes the same path.
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                // Temporary users cannot follow artists; revert the toggle and skip the next change event
                if (userSettings.getSecureSession().isTemporary()) {
                    ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                    ((ToggleButton) getActivity().findViewById(com.fendavex.music.R.id.btnFollowArtist)).setChecked(false);
                    mAfterLoad = true;
                }

                // Consumes the flag set by FinishTask or by the temporary-user branch, so a change
                // made by code never reaches followUnfollowArtist.
                if (mAfterLoad) {
                    mAfterLoad = false;
                    return;
                }

                // Only a user-made change by a non-temporary user gets here and sends the follow
                // or unfollow request.
                followUnfollowArtist(isChecked);
            }
        });

        this.getActivity().findViewById(com.fendavex.music.R.id.txtArtistBio).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                try {
                    // Opens the bio screen with the artist's id, name and photo; if the artist has
                    // not loaded yet the resulting exception is only logged.
                    NavigationHelper.startArtistBioActivity(getActivity(), mCurrentArtistModel.getArtistInfo().getArtistId(), mCurrentArtistModel.getArtistInfo().getArtistName(), mCurrentArtistModel.getArtistInfo().getArtistPhoto());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The followers label gets a click handler only when the application's package name
        // contains this substring; otherwise tapping it does nothing.
        if (getActivity().getPackageName().contains("mtn")) {
            getActivity().findViewById(com.fendavex.music.R.id.txtArtistFollowers).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    try {
                        // Offline, a toast is shown and the followers screen is not opened.
                        if (userSettings.isOffline()) {
                            CustomToastFactory.createCustomToast(getActivity(), getString(com.fendavex.music.R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The followers list opens only when the artist has at least one fan.
                        if (mCurrentArtistModel != null && mCurrentArtistModel.getArtistInfo().getFansCount() > 0) {
                            NavigationHelper.startArtistFollowers(getActivity(), mCurrentArtistModel);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        this.getActivity().findViewById(com.fendavex.music.R.id.imgRadioBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    // Radio is seeded with the Artist seed type name and the artist id; before the
                    // artist has loaded, a tap does nothing.
                    if (mCurrentArtistModel != null) {
                        onStartRadio(RadioSeedType.Artist.name(), String.valueOf(mCurrentArtistModel.getArtistInfo().getArtistId()));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Before Lollipop the gradient mask shows the blur drawable at 80% opacity; on newer
        // versions FinishTask blurs the background bitmap in code instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) getActivity().findViewById(com.fendavex.music.R.id.imgGradientMask)).setImageResource(com.fendavex.music.R.drawable.blur);
            getActivity().findViewById(com.fendavex.music.R.id.imgGradientMask).setAlpha(0.80F);
        }
    }

    @Override
    protected Object DoHeavyTask() {
        // The outer catch turns any exception that escapes, including the ones thrown on purpose
        // below, into a null result.
        try {
            if (mArtistId == 0) {
                return null;
            }

            // Offline only the artist and its albums come from the local store; tracks, similar
            // artists, playlists and bio keep their current values, normally null, so FinishTask
            // hides those sections.
            if (userSettings.isOffline()) {

                final MobileArtist artist = _musicDal.getArtistById(mArtistId);

                if (artist == null) {
                    return null;
                }

                mCurrentArtistModel = new ArtistModel();
                mCurrentArtistModel.setArtistInfo(artist);

                mArtistAlbums = _musicDal.getArtistAlbums(mArtistId);

                // Returns the album list rather than true; FinishTask in this class works from the
                // fields, not from this value.
                return mArtistAlbums;

            }

            final AjaxResult result = new ArtistService().getArtistInfo(mArtistId);

            // An error clears the model and albums so FinishTask shows the unavailable toast, and
            // the thrown exception reaches the outer catch, giving a null result.
            if (result.hasError()) {
                mCurrentArtistModel = null;
                mArtistAlbums = null;

                throw new Exception("Get Album " + result.getErrorData());
            }

            if (result != null && result.getResult() != null) {
                mCurrentArtistModel = new ArtistModel();
                mCurrentArtistModel.setArtistInfo((MobileArtist) result.getResult());
            } else {
                // A missing result returns true without setting the model; if no artist was loaded
                // before, FinishTask still finds the model null and shows the toast.
                return true;
            }

            // Each section below has its own try, so a failed request leaves only its own field
            // unset and the later sections still load.
            try {

                // Requests the first page of key albums with a size of four.
                final AjaxResult mAlbumResultsVar = new ArtistService().getKeyAlbums(mCurrentArtistModel.getArtistInfo().getArtistId(), 0, 4);

                if (mAlbumResultsVar != null && !mAlbumResultsVar.hasError()) {
                    mArtistAlbums = new com.music.shared.lists.Utils<>().map(((MobilePager) mAlbumResultsVar.getResult()).getItems(), from -> {
                        try {
                            final AlbumModel album = new AlbumModel();
                            album.setAlbumInfo((MobileAlbum) from);
                            // Albums fetched online start with zero offline tracks.
                            album.setNumberOfOfflineTracks(0L);

                            return album;
                        } catch (final Exception e) {
                            e.printStackTrace();
                            // Rethrows after logging so the failure is not swallowed inside the
                            // mapping function.
                            throw e;
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            try {

                // Five key tracks are requested; the same five is the threshold in the btnMore
                // handler and in FinishTask.
                final AjaxResult songAjaxResult = new ArtistService().getKeyTracks(mCurrentArtistModel.getArtistInfo().getArtistId(), 0, 5);

                if (songAjaxResult.hasError()) {
                    // Clearing the list before throwing to this section's catch makes FinishTask
                    // hide the key-songs section.
                    mKeyTracks = null;
                    throw new Exception("search tracks " + songAjaxResult.getErrorData());
                }

                if (songAjaxResult.getResult() != null) {
                    mKeyTracks = new com.music.shared.lists.Utils<>().map(((MobilePager) songAjaxResult.getResult()).getItems(), from -> {
                        try {
                            return _musicDal.createTrackModel((MobileFullTrack) from, null);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            try {

                // Asks for four similar artists, the count the btnMoreArtists threshold is based
                // on.
                final AjaxResult sameArtistResult = new ArtistService().getSimilarArtists(mCurrentArtistModel.getArtistInfo().getArtistId(), 0, 4);
                if (sameArtistResult.hasError()) {
                    mSimilarArtists = null;
                }

                if (sameArtistResult.getResult() != null) {
                    mSimilarArtists = new com.music.shared.lists.Utils<>().map(((MobilePager) sameArtistResult.getResult()).getItems(), from -> {
                        try {
                            final ArtistModel artist = new ArtistModel();
                            artist.setArtistInfo((MobileArtist) from);

                            return artist;
                        } catch (final Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            try {

                // Requests the playlists containing this artist with the arguments 5 and 0;
                // FinishTask disables the appears-in button below five entries.
                final AjaxResult artistPlaylistsAjaxResult = new ArtistService().getArtistPlaylists(mCurrentArtistModel.getArtistInfo().getArtistId(), 5, 0);

                if (artistPlaylistsAjaxResult.hasError()) {
                    mAppearsInTracks = null;
                }

                if (artistPlaylistsAjaxResult.getResult() != null) {
                    mAppearsInTracks = new com.music.shared.lists.Utils<>().map(((MobilePager) artistPlaylistsAjaxResult.getResult()).getItems(), from -> {

                        final PlaylistModel playlist = new PlaylistModel();
                        final MobilePlaylist mobilePlaylist = (MobilePlaylist) from;
                        playlist.setPlaylistInfo(mobilePlaylist);

                        // Playlists already known to the local store get their offline requested
                        // and downloaded counts copied over; the others keep the model's defaults.
                        final PlaylistOfflineInfo info = _musicDal.getPlaylistOfflineInfo(mobilePlaylist.getPlaylistId());

                        if (info != null) {
                            playlist.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
                            playlist.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
                        }

                        return playlist;
                    });
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

            try {
                // Typed as AjaxResult<ArtistBio>, so getResult needs no cast here.
                final AjaxResult<ArtistBio> artistBioResult = new ArtistService().getArtistBio(mCurrentArtistModel.getArtistInfo().getArtistId());

                if (artistBioResult != null && !artistBioResult.hasError()) {
                    mArtistBio = artistBioResult.getResult();

                    // The bio text is clickable only when both preview and detail are non-empty;
                    // with a preview but no detail FinishTask still shows the preview, yet tapping
                    // it does nothing.
                    if (mArtistBio != null && !com.music.shared.auxilliary.Utils.isNullOrEmpty(mArtistBio.getPreview()) && !com.music.shared.auxilliary.Utils.isNullOrEmpty(mArtistBio.getDetail())) {
                        getActivity().findViewById(com.fendavex.music.R.id.txtArtistBio).setClickable(true);
                    } else {
                        getActivity().findViewById(com.fendavex.music.R.id.txtArtistBio).setClickable(false);
                    }

                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // True once the artist info has loaded, whichever optional sections failed.
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void FinishTask(final Object result) {
        super.FinishTask(result);
        try {
            // A null model covers id 0, an artist missing from the local store, a service error
            // and an empty result; only a toast is shown and the sections keep their layout
            // defaults.
            if (mCurrentArtistModel == null) {
                CustomToastFactory.createCustomToast(getActivity(), getString(com.fendavex.music.R.string.mediaItemInfoUnavailable), Toast.LENGTH_SHORT).show();
                return;
            }

            final ToggleButton folowBtn = (ToggleButton) getActivity().findViewById(com.fendavex.music.R.id.btnFollowArtist);
            // Setting the loaded state below must not trigger a follow/unfollow request
            if (folowBtn.isChecked() != mCurrentArtistModel.getArtistInfo().getIsUserFan()) {
                mAfterLoad = true;
            }

            // The title is written only once, even if FinishTask runs again.
            if (getActivity() != null && !mHasSetBar) {
                ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(mCurrentArtistModel.getArtistInfo().getArtistName());
                ((TextView) getActivity().findViewById(com.fendavex.music.R.id.txtArtistTitle)).setText(mCurrentArtistModel.getArtistInfo().getArtistName());
                mHasSetBar = true;
            }

            final View imgRadioBtn = getActivity().findViewById(com.fendavex.music.R.id.imgRadioBtn);
            // The radio button is revealed only after the artist loads, which its click handler
            // needs.
            imgRadioBtn.setVisibility(View.VISIBLE);

            // dontAnimate turns off Glide's own transition so only the manual fade below is seen,
            // and DATA caches the downloaded source data on disk.
            final RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            // Loads the large photo into the header, showing the default artist background until
            // it arrives.
            ComponentLookup.getComponent(getActivity())
                    .load(mCurrentArtistModel.getArtistInfo().getArtistLargePhoto())
                    .apply(requestOptions.placeholder(ArtworkDefaults.getArtistBackground(getActivity())))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(final Drawable drawableNonBlur, final Transition<? super Drawable> transition) {

                            try {
                                ((ImageView) getActivity().findViewById(com.fendavex.music.R.id.imgArtistPhoto))
                                        .setImageDrawable(drawableNonBlur);

                                // Fades the photo in from 10% to full opacity, linearly, over 1.5
                                // seconds.
                                AlphaAnimation alphaAnimation = new AlphaAnimation(.1f, 1);
                                alphaAnimation.setDuration(1500);
                                alphaAnimation.setInterpolator(new LinearInterpolator());
                                getActivity().findViewById(com.fendavex.music.R.id.imgArtistPhoto).startAnimation(alphaAnimation);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Before Lollipop the background is the unblurred large photo with a cross-fade, and
            // the blur drawable set in onActivityCreated softens it; newer versions load the
            // regular photo as a bitmap and blur it in code.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ComponentLookup.getComponent(getActivity())
                        .load(mCurrentArtistModel.getArtistInfo().getArtistLargePhoto())
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(((ImageView) getActivity().findViewById(com.fendavex.music.R.id.imgArtistBackground)));
            } else {

                RequestOptions requestBlurOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA);

                ComponentLookup.getComponent(getActivity())
                        .asBitmap()
                        .load(mCurrentArtistModel.getArtistInfo().getArtistPhoto())
                        .apply(requestBlurOptions)
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(
                                          final Bitmap bitmapBlur,
                                          final Transition<? super Bitmap> transition) {
                                      // The bitmap is blurred with ImageUtility.stackBlur before
                                      // display; a failure here is logged and leaves the
                                      // background as it was.
                                      try {
                                          ((ImageView) getActivity().findViewById(com.fendavex.music.R.id.imgArtistBackground))
                                                  .setImageBitmap(ImageUtility.stackBlur(bitmapBlur, 10));
                                      } catch (final Exception e) {
                                          e.printStackTrace();
                                      }
                                  }
                              }

                        );
            }

            // Each section is visible only with at least one item, and is set to GONE otherwise so
            // an empty header takes no space.
            if (mKeyTracks != null && mKeyTracks.size() > 0) {
                mKeySongsView.setVisibility(View.VISIBLE);

                mTracksAdapter = new TopTracksAdapter((PostLogedInActivity) getActivity(), mKeyTracks, true, false, this);
                mSongsLv.setAdapter(mTracksAdapter);

                // With fewer than five tracks the whole list is already shown, so the more button
                // is disabled, matching the guard in its click handler.
                if (mKeyTracks.size() < 5) {
                    getActivity().findViewById(com.fendavex.music.R.id.btnMore).setEnabled(false);
                }
            } else {
                mKeySongsView.setVisibility(View.GONE);
            }

            if (mArtistAlbums != null && mArtistAlbums.size() > 0) {
                mKeyAlbumsView.setVisibility(View.VISIBLE);

                mAlbumsGv.setAdapter(new RelatedAlbumAdapter((PostLogedInActivity) getActivity(), mArtistAlbums, false, this));

                // The more button is removed once every album is loaded: an album count of 3 with
                // 3 loaded hides it, a count of 10 with 4 loaded keeps it.
                if (mCurrentArtistModel.getArtistInfo().getAlbumCount() <= mArtistAlbums.size()) {
                    getActivity().findViewById(com.fendavex.music.R.id.btnMoreAlbums).setVisibility(View.GONE);
                }
            } else {
                mKeyAlbumsView.setVisibility(View.GONE);
            }

            if (mSimilarArtists != null && mSimilarArtists.size() > 0) {
                mSimilarArtistsView.setVisibility(View.VISIBLE);

                mArtistGv.setAdapter(new RelatedArtistAdapter(getActivity(), mSimilarArtists, false));
                // Fewer than the four requested similar artists means the grid is complete, so the
                // more button is disabled.
                if (mSimilarArtists.size() < 4) {
                    getActivity().findViewById(com.fendavex.music.R.id.btnMoreArtists).setEnabled(false);
                }

            } else {
                mSimilarArtistsView.setVisibility(View.GONE);
            }

            if (mAppearsInTracks != null && mAppearsInTracks.size() > 0) {
                mAppearsInLayout.setVisibility(View.VISIBLE);

                final PlaylistAdapter3 playListAdapter = new PlaylistAdapter3(getActivity(), mAppearsInTracks);
                mAppearsInLv.setAdapter(playListAdapter);

                // Below five playlists the appears-in more button is disabled.
                if (mAppearsInTracks.size() < 5) {
                    getActivity().findViewById(com.fendavex.music.R.id.btnMoreAppearsIn).setEnabled(false);
                }
            } else {
                mAppearsInLayout.setVisibility(View.GONE);
            }

            // Shows the bio preview, or the noBioTxt string when the preview is empty; with no bio
            // at all the text keeps its layout default.
            if (mArtistBio != null) {

                Log.e("Androidv23", "Artist bio is not null");

                ((TextView) getActivity().findViewById(com.fendavex.music.R.id.txtArtistBio)).setText(!com.music.shared.auxilliary.Utils.isNullOrEmpty(mArtistBio.getPreview()) ? mArtistBio.getPreview() : getString(com.fendavex.music.R.string.noBioTxt));
            }

            // Runs after the mAfterLoad decision above, so this change by code is consumed by the
            // listener and sends no request. The follower text uses the singular string only for
            // exactly one fan; 0 and 12345 take the plural, the latter shown as "12,345" in an
            // English locale.
            folowBtn.setChecked(mCurrentArtistModel.getArtistInfo().getIsUserFan());
            ((TextView) getActivity().findViewById(com.fendavex.music.R.id.txtArtistFollowers)).setText(NumberFormat.getInstance(getActivity().getResources().getConfiguration().locale).format(mCurrentArtistModel.getArtistInfo().getFansCount()) + " " + (mCurrentArtistModel.getArtistInfo().getFansCount() == 1 ? getString(com.fendavex.music.R.string.followersSingular) : getString(com.fendavex.music.R.string.followersPlural)));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged() {
        try {
            // The action bar fades with scrolling only when online, driven by the header height
            // and the current scroll offset.
            if (!userSettings.isOffline()) {
                ((BaseFendavexActivity) getActivity()).getActionBarHelper().fadeActionBar(mTopView.getHeight(), mScrollContainer.getScrollY(), true);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Unregistering in onPause pairs with registering in onResume, so bus events are delivered
        // to this fragment only while it is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getBus().register(this);
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
    }

    /**
     * Any completed download refreshes the top-tracks rows; the event's content is not read.
     */
    @Subscribe
    public void onTrackDownloadCompleted(final IntegerHolder event) {
        if (mTracksAdapter != null) {
            // runOnUiThread makes the refresh happen on the main thread, whichever thread posted
            // the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(final DownloadHolder event) {
        if (mTracksAdapter != null) {

            // Scans for the first row with the event's track id and gives only that row the new
            // download info; the refresh below runs even when no row matches.
            for (int i = 0; i < mTracksAdapter.getCount(); i++) {
                if (mTracksAdapter.getItem(i).getTrackInfo().getTrackId() == event.getDownload().getTrackId()) {
                    mTracksAdapter.getItem(i).setDownloadInfo(event.getDownload());
                    break;
                }
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Online the request goes through addFan or removeFan, offline through fanArtistAndNotify with
     * true or false; the local model is then updated so the follower text changes without
     * reloading the artist.
     */
    private void followUnfollowArtist(final boolean isChecked) {
        try {

            // Nothing is sent before the artist has loaded.
            if (mCurrentArtistModel == null) {
                return;
            }

            String msg = "";

            if (isChecked) {

                if (!userSettings.isOffline()) {
                    new SocialFanActions().addFan(mCurrentArtistModel.getArtistInfo().getArtistId(), ModuleType.AC_MusicStore_Artist, getActivity());
                } else {
                    new SocialFanActions().fanArtistAndNotify(mCurrentArtistModel.getArtistInfo().getArtistId(), ModuleType.AC_MusicStore_Artist, getActivity(), true);
                }

                // The local state and count change at once, without waiting for the server: 999
                // fans becomes 1,000.
                mCurrentArtistModel.getArtistInfo().setIsUserFan(true);
                mCurrentArtistModel.getArtistInfo().setFansCount(1 + mCurrentArtistModel.getArtistInfo().getFansCount());
                msg = getString(com.fendavex.music.R.string.youAreFollowingMsg) + " " + mCurrentArtistModel.getArtistInfo().getArtistName();
            } else {

                if (!userSettings.isOffline()) {
                    new SocialFanActions().removeFan(mCurrentArtistModel.getArtistInfo().getArtistId(), ModuleType.AC_MusicStore_Artist, getActivity());
                } else {
                    new SocialFanActions().fanArtistAndNotify(mCurrentArtistModel.getArtistInfo().getArtistId(), ModuleType.AC_MusicStore_Artist, getActivity(), false);
                }

                mCurrentArtistModel.getArtistInfo().setIsUserFan(false);
                // Unfollowing decrements the count, so 2 becomes 1, which then shows the singular
                // followers string.
                mCurrentArtistModel.getArtistInfo().setFansCount(mCurrentArtistModel.getArtistInfo().getFansCount() - 1);
                msg = getString(com.fendavex.music.R.string.youAreNotFollowingMsg) + " " + mCurrentArtistModel.getArtistInfo().getArtistName();

            }

            // The toast appears only for a non-empty message, and the follower label is then
            // redrawn from the updated count.
            if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(msg)) {
                CustomToastFactory.createCustomToast(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            ((TextView) getActivity().findViewById(com.fendavex.music.R.id.txtArtistFollowers)).setText(NumberFormat.getInstance(getActivity().getResources().getConfiguration().locale).format(mCurrentArtistModel.getArtistInfo().getFansCount()) + " " + (mCurrentArtistModel.getArtistInfo().getFansCount() == 1 ? getString(com.fendavex.music.R.string.followersSingular) : getString(com.fendavex.music.R.string.followersPlural)));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
