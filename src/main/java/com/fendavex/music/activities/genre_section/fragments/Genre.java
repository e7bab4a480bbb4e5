/*
 * Shows a genre page: it reads the genre from the host activity's intent and fetches that genre's
 * description, albums, artists and tracks from StoreService. It then fills the header, the
 * description and three key sections, hiding each section whose list is empty. DoHeavyTask writes
 * mKeyAlbums, mKeyArtists, mKeyTracks and the genre description, and FinishTask reads those fields
 * to build the adapters, setting mHasLoaded once the views are filled so later runs skip both the
 * fetch and the rebuild. onCreateView must run before onActivityCreated, because the latter wires
 * listeners onto the views the former looks up. While resumed, the fragment listens on the event
 * bus for track download events and refreshes the songs list.
 */
package com.fendavex.music.activities.genre_section.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.controls.FixedGridView;
import com.fendavex.music.controls.FixedListView;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.musicstore.MobileGenreInfoResult;
import com.music.shared.services.StoreService;

import app.ui.adapter.RelatedAlbumAdapter;
import app.ui.adapter.RelatedArtistAdapter;
import app.ui.adapter.TopTracksAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Implements OnScrollChangedListener so that scrolling mScrollContainer drives the action bar fade
 * in onScrollChanged.
 */
public class Genre extends PostLogedInFragment implements ViewTreeObserver.OnScrollChangedListener {
    private TextView mTxtGenreInfo;
    private List<AlbumModel> mKeyAlbums;
    private List<ArtistModel> mKeyArtists;
    private List<TrackModel> mKeyTracks;
    /**
     * Comes from the intent extra and stays null when the extra is absent, in which case
     * DoHeavyTask returns null and nothing is loaded; its description is overwritten by the
     * fetched one.
     */
    private GenreInfo mCurrentGenre;
    private FixedGridView mArtistGridView;
    private FixedGridView mAlbumsGridView;
    private FixedListView mSongsListView;
    private Button mBtnStartRadio;
    private RelativeLayout mKeySongsView;
    private RelativeLayout mKeyAlbumsView;
    private RelativeLayout mKeyArtistsView;
    private ScrollView mScrollContainer;
    private View mTopView;
    private View mBtnMore;
    private View mBtnMoreAlbums;
    private View mBtnMoreArtists;
    private View mBtnStyleFilter;
    private ImageView mImgGenreBackground;
    private ImageView mImgGenreIcon;

    /**
     * Null until FinishTask builds the songs section, which is why both bus handlers check it
     * first.
     */
    private TopTracksAdapter mTracksAdapter;
    /**
     * Set only after a successful fill; once true, DoHeavyTask returns 0 without a network call
     * and FinishTask returns before touching any view.
     */
    private boolean mHasLoaded;

    /**
     * Each "more" listener opens the more-items screen with its own code (31 songs, 33 albums, 32
     * artists), the genre id as a string and the genre name; any exception, such as one from a
     * null genre, is only printed.
     */
    private View.OnClickListener btnMoreArtistsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                NavigationHelper.startMoreItemsActivity(getActivity(), 32, String.valueOf(mCurrentGenre.getGenreId()), mCurrentGenre.getName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener btnMoreAlbumsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                NavigationHelper.startMoreItemsActivity(getActivity(), 33, String.valueOf(mCurrentGenre.getGenreId()), mCurrentGenre.getName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener btnMoreSongsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                NavigationHelper.startMoreItemsActivity(getActivity(), 31, String.valueOf(mCurrentGenre.getGenreId()), mCurrentGenre.getName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null when there is no genre or on any exception, Integer 0 when already loaded, and
     * the genre otherwise, even if the service gave no result, in which case the lists keep their
     * old values.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (mCurrentGenre == null)
                return null;

            if (mHasLoaded)
                return 0;

            StoreService storeService = new StoreService();
            AjaxResult<MobileGenreInfoResult> result = storeService.getGenreInfo(mCurrentGenre.getGenreId());

            if (result != null && result.getResult() != null) {
                mCurrentGenre.setDescription(result.getResult().getDescription());

                // Each list is replaced only when the service returns it, so a null list leaves
                // the field as it was (null on the first load), and FinishTask then hides that
                // section.
                if (result.getResult().getAlbums() != null) {
                    mKeyAlbums = new Utils<MobileAlbum, AlbumModel>().map(result.getResult().getAlbums(), new Func1<MobileAlbum, AlbumModel>() {
                        @Override
                        public AlbumModel call(MobileAlbum x) {
                            try {
                                AlbumModel albumModel = new AlbumModel();
                                albumModel.setAlbumInfo(x);
                                // This runs after setAlbumInfo, so the offline count here is always 0
                                // whatever setAlbumInfo assigned.
                                albumModel.setNumberOfOfflineTracks(0L);
                                return albumModel;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The exception is printed and then rethrown rather than
                                // swallowed, so the mapping does not silently yield a partial
                                // album.
                                throw e;
                            }
                        }
                    });
                }

                if (result.getResult().getArtists() != null) {
                    mKeyArtists = new Utils<MobileArtist, ArtistModel>().map(result.getResult().getArtists(), new Func1<MobileArtist, ArtistModel>() {
                        @Override
                        public ArtistModel call(MobileArtist x) {
                            try {
                                ArtistModel artist = new ArtistModel();
                                artist.setArtistInfo(x);
                                return artist;
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    });
                }

                if (result.getResult().getTracks() != null) {
                    mKeyTracks = new Utils<MobileFullTrack, TrackModel>().map(result.getResult().getTracks(), new Func1<MobileFullTrack, TrackModel>() {
                        @Override
                        public TrackModel call(MobileFullTrack x) {
                            try {
                                // Tracks are built through _musicDal with a null second argument,
                                // unlike albums and artists, which are filled directly from the
                                // service objects.
                                return _musicDal.createTrackModel(x, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    });
                }
            }

            return mCurrentGenre;
        } catch (Exception ex) {
            log.error("Genre heavy task error ", ex);
        }

        return null;
    }

    /**
     * super.FinishTask runs even on the early return below. The toast branch covers a non-null
     * result with no current genre.
     */
    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        if (mHasLoaded)
            return;

        try {
            if (result != null) {
                if (mCurrentGenre == null) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.mediaItemInfoUnavailable), Toast.LENGTH_SHORT).show();

                } else {
                    mBtnStartRadio.setVisibility(View.VISIBLE);
                    ComponentLookup.getComponent(getActivity()).load(mCurrentGenre.getIconUrl())
                            .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA))
                            .transition(DrawableTransitionOptions.withCrossFade()).into(mImgGenreIcon);

                    if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(mCurrentGenre.getDescription()))
                        mTxtGenreInfo.setText(mCurrentGenre.getDescription());

                    if (mKeyTracks != null && mKeyTracks.size() > 0) {
                        mKeySongsView.setVisibility(View.VISIBLE);


                        // The adapter gets at most the first 5 tracks: with 12 tracks it receives
                        // subList(0, 5), a view of mKeyTracks rather than a copy; with 3 tracks it
                        // gets the whole list. The fragment itself is passed as the last argument.
                        mTracksAdapter = new TopTracksAdapter((PostLogedInActivity) getActivity(), mKeyTracks.size() > 5 ? mKeyTracks.subList(0, 5) : mKeyTracks,
                                false, false, this);
                        mSongsListView.setAdapter(mTracksAdapter);
                    } else {
                        mKeySongsView.setVisibility(View.GONE);
                    }

                    if (mKeyAlbums != null && mKeyAlbums.size() > 0) {
                        mKeyAlbumsView.setVisibility(View.VISIBLE);
                        // Albums, and artists below, are capped at 4 each: 9 albums become
                        // subList(0, 4), while 2 albums are passed whole.
                        mAlbumsGridView.setAdapter(new RelatedAlbumAdapter((PostLogedInActivity) getActivity(),
                                mKeyAlbums.size() > 4 ? mKeyAlbums.subList(0, 4) : mKeyAlbums, false, this));
                    } else {
                        mKeyAlbumsView.setVisibility(View.GONE);
                    }

                    if (mKeyArtists != null && mKeyArtists.size() > 0) {
                        mKeyArtistsView.setVisibility(View.VISIBLE);
                        mArtistGridView.setAdapter(new RelatedArtistAdapter(getActivity(), mKeyArtists.size() > 4 ? mKeyArtists.subList(0, 4) : mKeyArtists, false));
                    } else {
                        mKeyArtistsView.setVisibility(View.GONE);
                    }

                    // Reached only when the genre was present and no exception occurred earlier,
                    // so any other outcome leaves the next run free to fetch again.
                    mHasLoaded = true;
                }
            }
        } catch (Exception ex) {
            log.error("New releases finish task error ", ex);
        }
    }

    /**
     * Relies on the fields looked up in onCreateView, which the fragment lifecycle calls first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBtnMore.setOnClickListener(btnMoreSongsListener);
        mBtnMoreAlbums.setOnClickListener(btnMoreAlbumsListener);
        mBtnMoreArtists.setOnClickListener(btnMoreArtistsListener);

        mBtnStartRadio.setOnClickListener((v) -> {
            try {
                // Starts a radio seeded by the Tag seed type's name and the genre id as a string.
                onStartRadio(RadioSeedType.Tag.name(), String.valueOf(mCurrentGenre.getGenreId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Without this registration onScrollChanged would never be called and the action bar would
        // not fade.
        mScrollContainer.getViewTreeObserver().addOnScrollChangedListener(this);

        mBtnStyleFilter.setOnClickListener((v) -> {
            try {
                ((PostLogedInActivity) getActivity()).openFiltersList(60, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The title and the blurred background are set only when a genre was passed in.
        if (mCurrentGenre != null)
            ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(mCurrentGenre.getName());

        if (mCurrentGenre != null) {
            // Loads the image as a Bitmap into a SimpleTarget instead of the view, because the
            // bitmap is blurred before display.
            ComponentLookup.getComponent(getActivity()).asBitmap().load(mCurrentGenre.getImageUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> viewTransition) {
                    try {
                        // The blurred copy from stackBlur, called with 10, is what is shown, not
                        // the downloaded image.
                        mImgGenreBackground.setImageBitmap(ImageUtility.stackBlur(bitmap, 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        mTxtGenreInfo.setOnClickListener((view) -> {
            try {
                // Opens the full description in a dialog tagged "genre-info" only when the
                // description is non-empty, so tapping an empty info line does nothing.
                if (mCurrentGenre != null && !com.music.shared.auxilliary.Utils.isNullOrEmpty(mCurrentGenre.getDescription())) {
                    String infoTitle = mCurrentGenre.getName();
                    String infoText = mCurrentGenre.getDescription();
                    String closeText = getString(R.string.Close);

                    GenericInformationDialogFragment trackInformationDialog = new GenericInformationDialogFragment();
                    trackInformationDialog.configure(infoTitle, infoText, closeText);
                    trackInformationDialog.show(getActivity().getSupportFragmentManager(), "genre-info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The genre is read here, before inflation, so that it is set by the time
        // onActivityCreated and DoHeavyTask use it.
        if (getActivity().getIntent().hasExtra("com.fendavex.music.EXTRA_SELECTED_GENRE")) {
            mCurrentGenre = getActivity().getIntent().getParcelableExtra("com.fendavex.music.EXTRA_SELECTED_GENRE");
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.f_genre, container, false);

        mSongsListView = (FixedListView) rootView.findViewById(R.id.relatedItemsList);
        mAlbumsGridView = (FixedGridView) rootView.findViewById(R.id.relatedItemsGridAlbum);
        mArtistGridView = (FixedGridView) rootView.findViewById(R.id.relatedItemsGridArtists);
        mKeySongsView = (RelativeLayout) rootView.findViewById(R.id.keySongsLayout);
        mKeyAlbumsView = (RelativeLayout) rootView.findViewById(R.id.keyAlbumsLayout);
        mKeyArtistsView = (RelativeLayout) rootView.findViewById(R.id.keyArtistsLayout);
        mScrollContainer = (ScrollView) rootView.findViewById(R.id.scrollContainer);
        mBtnStartRadio = (Button) rootView.findViewById(R.id.btnStartRadio);
        mTopView = rootView.findViewById(R.id.topLayout);
        mBtnMore = rootView.findViewById(R.id.btnMore);
        mBtnMoreAlbums = rootView.findViewById(R.id.btnMoreAlbums);
        mBtnMoreArtists = rootView.findViewById(R.id.btnMoreArtists);
        mBtnStyleFilter = rootView.findViewById(R.id.btnStyleFilter);
        mImgGenreBackground = (ImageView) rootView.findViewById(R.id.imgGenreBackground);
        mImgGenreIcon = (ImageView) rootView.findViewById(R.id.imgGenreIcon);
        mTxtGenreInfo = (TextView) rootView.findViewById(R.id.txtGenreInfo);

        return rootView;
    }

    @Override
    public void onPause() {
        // Unregistering on pause, paired with registering on resume, means the bus handlers below
        // only run while the fragment is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onScrollChanged() {
        try {
            // The fade is computed from the top view's height and the current scroll offset, and
            // is skipped in offline mode.
            if (!userSettings.isOffline()) {
                ((BaseFendavexActivity) getActivity()).getActionBarHelper().fadeActionBar(mTopView.getHeight(), mScrollContainer.getScrollY(), false);
                getActivity().getSupportFragmentManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Subscribe
	public void onTrackDownloadCompleted(IntegerHolder obj) {
        // Redraws the songs list on the UI thread after a download completes; the event's value
        // itself is not used.
        if (mTracksAdapter != null) {
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
	}

    @Subscribe
    public void onTrackProgressUpdated(DownloadHolder obj) {
        if (mTracksAdapter != null) {
            // Linear search by track id that stops at the first match and sets its download info
            // on the calling thread; the redraw is posted to the UI thread even when no track
            // matches.
            for (int position = 0; position < mTracksAdapter.getCount(); position++) {
                if (mTracksAdapter.getItem(position).getTrackInfo().getTrackId() == obj.getDownload().getTrackId()) {
                    mTracksAdapter.getItem(position).setDownloadInfo(obj.getDownload());
                    break;
                }
            }

            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mTracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
