/*
 * Shows three grids of an artist's releases: EP or LP releases, singles, and albums the artist
 * appears in. Each grid starts with a first page of four and can be extended on request. The
 * artist id comes from the host activity's intent in onActivityCreated. DoHeavyTask fills each
 * empty section list from ArtistService, and FinishTask sizes and binds every non-empty list. A
 * section's more button hides itself, shows its progress bar and runs loadMore in a
 * FendavexAsynTask. It then appends the page to that section's list, grows the grid and shows the
 * button again according to the section's has-more flag.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import app.ui.adapter.AlbumAdapter;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.services.utils.ArtistService;

import java.util.List;

/**
 * Shared state: each section has one list, adapter, grid, button, progress bar and has-more flag,
 * all selected by the section ids below, and the click handlers mutate the same lists the adapters
 * display.
 */
public class NewMoreAlbums extends PostLogedInFragment {

    /**
     * Section keys used by showListLoadingMore, loadMore and the click handlers; only their
     * distinctness matters, since they are matched in switch statements and not sent to the
     * service.
     */
    private static final int APPEARS_IN = 3;
    private static final int SINGLES = 2;
    private static final int ALBUMS = 1;

    /**
     * Row height before density scaling; onActivityCreated turns it into ALBUM_HEIGHT_IN_PIXELS
     * with the screen density.
     */
    private static final int ALBUM_LAYOUT_HEIGHT = 240;
    /**
     * Static, so every instance shares it; it stays 0 until onActivityCreated runs, and any grid
     * sized before that gets height 0.
     */
    static int ALBUM_HEIGHT_IN_PIXELS;
    /**
     * Page size for loadMore requests; the first page loaded by DoHeavyTask is fixed at 4 items.
     */
    private static final int LOAD_MORE_NUMBER = 40;

    HeaderGridView mGridAlbums;
    HeaderGridView mGridSingleAlbums;
    HeaderGridView mGridMoreAppearsIn;

    List<AlbumModel> mListAlbums;
    List<AlbumModel> mListSingleAlbums;
    List<AlbumModel> mListAppearsInAlbums;

    AlbumAdapter mAdapterAlbums;
    AlbumAdapter mAdapterSingleAlbums;
    AlbumAdapter mAdapterMoreAppearsIn;

    private Button mBtnMoreAlbums;
    private Button mBtnMoreSingles;
    private Button mBtnMoreAppearsIn;
    /**
     * Stays 0 when the intent has no artist id extra, and DoHeavyTask then returns null without
     * fetching anything.
     */
    private int mArtistID;
    /**
     * These flags are set from the service's has-more value after each fetch, and they decide
     * whether the matching more button is shown once loading ends.
     */
    private boolean mHasMoreAlbums;
    private boolean mHasMoreAppearsIn;
    private boolean mHasMoreSingles;

    private LinearLayout mAlbumsSection;
    private LinearLayout mSinglesSection;
    private LinearLayout mAlsoAppearsSection;
    private ProgressBar mLoadMoreProgressBarAlbumn;
    private ProgressBar mLoadMoreProgressBarSingle;
    private ProgressBar mLoadMoreProgressBarAppearsIn;

    /**
     * Converts each MobileAlbum into an AlbumModel with its album info and zero offline tracks; an
     * exception is printed and rethrown, so it reaches the caller's catch block and that section
     * gets no list.
     */
    private List<AlbumModel> getAlbumObjects(List<MobileAlbum> mobileAlbums) {
        return new Utils<MobileAlbum, AlbumModel>().map(mobileAlbums, entry -> {
            try {
                AlbumModel model = new AlbumModel();
                model.setAlbumInfo(entry);
                model.setNumberOfOfflineTracks(0L);
                return model;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        });
    }

    /**
     * Hides the button and shows the spinner while loading; afterwards the button returns only if
     * the has-more flag is still true, so it disappears after the last page. An id matching no
     * section changes nothing.
     */
    final void showListLoadingMore(boolean show, int sectionId) {
        switch (sectionId) {
            case ALBUMS:
                if (!show)
                    mBtnMoreAlbums.setVisibility(mHasMoreAlbums ? View.VISIBLE : View.GONE);
                else
                    mBtnMoreAlbums.setVisibility(View.GONE);
                mLoadMoreProgressBarAlbumn.setVisibility(show ? View.VISIBLE : View.GONE);
                break;

            case SINGLES:
                if (!show)
                    mBtnMoreSingles.setVisibility(mHasMoreSingles ? View.VISIBLE : View.GONE);
                else
                    mBtnMoreSingles.setVisibility(View.GONE);
                mLoadMoreProgressBarSingle.setVisibility(show ? View.VISIBLE : View.GONE);
                break;

            case APPEARS_IN:
                if (!show)
                    mBtnMoreAppearsIn.setVisibility(mHasMoreAppearsIn ? View.VISIBLE : View.GONE);
                else
                    mBtnMoreAppearsIn.setVisibility(View.GONE);
                mLoadMoreProgressBarAppearsIn.setVisibility(show ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Fetches offset 0, count 4 for each section whose list is null or empty, so a repeated run
     * keeps lists already loaded and refetches only missing ones. Each section has its own try
     * block, so one failing call does not stop the other two. The method returns true even when
     * every fetch fails; it returns null only when there is no artist id.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (mArtistID == 0) return null;
            AjaxResult<MobilePager<MobileAlbum>> albums;

            if (mListAlbums == null || mListAlbums.size() < 1) {
                try {
                    albums = new ArtistService().getEpOrLpReleases(mArtistID, 0, 4);
                    // An error clears the list first, but when the same response still carries a
                    // result, the next check fills the list from that result anyway.
                    if (albums == null || albums.hasError())
                        mListAlbums = null;
                    // The has-more flag is updated only when a result is present; otherwise it
                    // keeps its previous value.
                    if (albums != null && albums.getResult() != null) {
                        mHasMoreAlbums = albums.getResult().getHasMore();
                        mListAlbums = getAlbumObjects(albums.getResult().getItems());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mListSingleAlbums == null || mListSingleAlbums.size() < 1) {
                try {
                    albums = new ArtistService().getSingleAlbums(mArtistID, 0, 4);
                    if (albums == null || albums.hasError())
                        mListSingleAlbums = null;
                    if (albums != null && albums.getResult() != null) {
                        mHasMoreSingles = albums.getResult().getHasMore();
                        mListSingleAlbums = getAlbumObjects(albums.getResult().getItems());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mListAppearsInAlbums == null || mListAppearsInAlbums.size() < 1) {
                try {
                    albums = new ArtistService().getAppearsInAlbums(mArtistID, 0, 4);
                    if (albums == null || albums.hasError())
                        mListAppearsInAlbums = null;
                    if (albums != null && albums.getResult() != null) {
                        mHasMoreAppearsIn = albums.getResult().getHasMore();
                        mListAppearsInAlbums = getAlbumObjects(albums.getResult().getItems());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Binds only the sections whose list is non-empty; a section with a null or empty list keeps
     * the visibility its layout gives it.
     */
    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        try {
            int numberOfColumns;
            // A tablet in landscape gets three columns; every other case gets two.
            if (Helpers.isTablet(getActivity()) && Helpers.isLandscape(getActivity()))
                numberOfColumns = 3;
            else
                numberOfColumns = 2;
            int columnWidth = Helpers.getScreenWidth(getActivity()) / numberOfColumns;

            // heights are computed for two albums per row; an odd count needs an extra row
            if (mListAlbums != null && mListAlbums.size() > 0) {
                mAlbumsSection.setVisibility(View.VISIBLE);

                // Example: 5 albums give 5 / 2 = 2 rows from integer division, plus one row for
                // the odd remainder, so the grid is 3 × ALBUM_HEIGHT_IN_PIXELS tall.
                mGridAlbums.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListAlbums.size() / 2));
                if (mListAlbums.size() % 2 == 1)
                    mGridAlbums.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                // The adapter receives the same list object that the click handlers later extend
                // with addAll, so notifyDataSetChanged is enough to show appended items.
                mAdapterAlbums = new AlbumAdapter(
                        getActivity(), mListAlbums, this);
                mGridAlbums.setNumColumns(numberOfColumns);
                mGridAlbums.setAdapter(mAdapterAlbums);

                // This sets the more button directly instead of calling showListLoadingMore,
                // because no load is in progress at this point.
                if (mHasMoreAlbums)
                    mBtnMoreAlbums.setVisibility(View.VISIBLE);
                else
                    mBtnMoreAlbums.setVisibility(View.GONE);
            }

            if (mListSingleAlbums != null && mListSingleAlbums.size() > 0) {
                mSinglesSection.setVisibility(View.VISIBLE);

                mGridSingleAlbums.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListSingleAlbums.size() / 2));
                if (mListSingleAlbums.size() % 2 == 1)
                    mGridSingleAlbums.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                mAdapterSingleAlbums = new AlbumAdapter(
                        getActivity(), mListSingleAlbums, this);
                mGridSingleAlbums.setNumColumns(numberOfColumns);
                mGridSingleAlbums.setAdapter(mAdapterSingleAlbums);

                if (mHasMoreSingles)
                    mBtnMoreSingles.setVisibility(View.VISIBLE);
                else
                    mBtnMoreSingles.setVisibility(View.GONE);
            }

            if (mListAppearsInAlbums != null && mListAppearsInAlbums.size() > 0) {
                mAlsoAppearsSection.setVisibility(View.VISIBLE);

                mGridMoreAppearsIn.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListAppearsInAlbums.size() / 2));
                if (mListAppearsInAlbums.size() % 2 == 1)
                    mGridMoreAppearsIn.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                mAdapterMoreAppearsIn = new AlbumAdapter(
                        getActivity(), mListAppearsInAlbums, this);
                mGridMoreAppearsIn.setNumColumns(numberOfColumns);
                mGridMoreAppearsIn.setAdapter(mAdapterMoreAppearsIn);

                if (mHasMoreAppearsIn)
                    mBtnMoreAppearsIn.setVisibility(View.VISIBLE);
                else
                    mBtnMoreAppearsIn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the next page of a section with the offset set to the current list size, so it
     * continues after the shown items. For example, 4 items loaded gives offset 4 and a request
     * for 40. The method leaves the list alone and returns the new models for the caller to
     * append, updating only the has-more flag. It returns null for an empty section, a service
     * error, a missing result, any exception or an unknown id.
     */
    public List<AlbumModel> loadMore(int sectionID) {
        AjaxResult<MobilePager<MobileAlbum>> albums;

        try {
            switch (sectionID) {
                case ALBUMS:
                    // An empty or unloaded section has no offset to continue from, so no request
                    // is made.
                    if (mListAlbums == null || mListAlbums.size() == 0) return null;

                    albums = new ArtistService().getEpOrLpReleases(mArtistID, mListAlbums.size(), LOAD_MORE_NUMBER);
                    // A null response throws here and is caught by the outer block, which logs it
                    // and returns null.
                    if (albums.hasError()) {
                        log.error("search albums " + albums.getErrorData());
                        return null;
                    }

                    if (albums.getResult() != null) {
                        mHasMoreAlbums = albums.getResult().getHasMore();
                        return getAlbumObjects(albums.getResult().getItems());
                    }
                    return null;

                case SINGLES:
                    if (mListSingleAlbums == null || mListSingleAlbums.size() == 0) return null;

                    albums = new ArtistService().getSingleAlbums(mArtistID, mListSingleAlbums.size(), LOAD_MORE_NUMBER);
                    if (albums.hasError()) {
                        log.error("search albums " + albums.getErrorData());
                        return null;
                    }

                    if (albums.getResult() != null) {
                        mHasMoreSingles = albums.getResult().getHasMore();
                        return getAlbumObjects(albums.getResult().getItems());
                    }

                    return null;

                case APPEARS_IN:
                    if (mListAppearsInAlbums == null || mListAppearsInAlbums.size() == 0) return null;

                    albums = new ArtistService().getAppearsInAlbums(mArtistID, mListAppearsInAlbums.size(), LOAD_MORE_NUMBER);
                    if (albums.hasError()) {
                        log.error("search albums " + albums.getErrorData());
                        return null;
                    }

                    if (albums.getResult() != null) {
                        mHasMoreAppearsIn = albums.getResult().getHasMore();
                        return getAlbumObjects(albums.getResult().getItems());
                    }

                    return null;

                default:
                    return null;
            }
        } catch (Exception e) {
            log.error("LoadMore", e);
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Converts the density-independent row height into pixels for this display; grid heights
        // computed later depend on this value.
        ALBUM_HEIGHT_IN_PIXELS = com.music.shared.auxilliary.Utils.scaleRound(getActivity().getResources().getDisplayMetrics().density, NewMoreAlbums.ALBUM_LAYOUT_HEIGHT);
        // The artist id arrives as a string extra and is parsed to an int; a non-numeric value
        // throws here, while a missing extra leaves the id at 0.
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"))
            mArtistID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"));
        String screenTitle = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(screenTitle);

        // Each more button follows the same pattern. It marks the section as loading and runs
        // loadMore in the task. It appends the result and resizes the grid, and the Exception
        // callback and the final Action0 both end the loading state.
        mBtnMoreAlbums.setOnClickListener(view -> {
            showListLoadingMore(true, ALBUMS);
            new FendavexAsynTask<>(new Func0<List<AlbumModel>>() {
                @Override
                public List<AlbumModel> call() {
                    return loadMore(ALBUMS);
                }
            }, new Action1<List<AlbumModel>>() {
                @Override
                public void call(List<AlbumModel> albums) {
                    // A null page from loadMore appends nothing, yet the grid is still resized and
                    // the button restored from the unchanged or updated flag.
                    if (mListAlbums != null && albums != null)
                        mListAlbums.addAll(albums);

                    // Layout and adapter changes are posted through runOnUiThread. When
                    // mAdapterAlbums is null because FinishTask never bound the section, the grid
                    // is left untouched.
                    runOnUiThread(() -> {
                        if (mAdapterAlbums != null) {
                            // Example: 4 initial plus 40 loaded items make 44, which gives 22 rows
                            // and no extra row because 44 is even.
                            mGridAlbums.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListAlbums.size() / 2));
                            if (mListAlbums.size() % 2 == 1)
                                mGridAlbums.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                            mAdapterAlbums.notifyDataSetChanged();
                        }
                    });
                    // showListLoadingMore is called here without runOnUiThread, so it runs on
                    // whatever thread delivers this callback.
                    showListLoadingMore(false, ALBUMS);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    showListLoadingMore(false, ALBUMS);
                }
            }, new Action0() {
                @Override
                public void call() {
                    showListLoadingMore(false, ALBUMS);
                }
            }).execute();
        });

        // Same flow as the albums button, applied to the singles list, adapter, grid and flag.
        mBtnMoreSingles.setOnClickListener(view -> {
            showListLoadingMore(true, SINGLES);
            new FendavexAsynTask<>(new Func0<List<AlbumModel>>() {
                @Override
                public List<AlbumModel> call() {
                    return loadMore(SINGLES);
                }
            }, new Action1<List<AlbumModel>>() {
                @Override
                public void call(List<AlbumModel> albums) {
                    if (mListSingleAlbums != null && albums != null)
                        mListSingleAlbums.addAll(albums);
                    // Here runOnUiThread receives an anonymous Action0 instead of a lambda; the
                    // work is the same as in the other two sections.
                    runOnUiThread(new Action0() {
                        @Override
                        public void call() {
                            if (mAdapterSingleAlbums != null) {
                                mGridSingleAlbums.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListSingleAlbums.size() / 2));
                                if (mListSingleAlbums.size() % 2 == 1)
                                    mGridSingleAlbums.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                                mAdapterSingleAlbums.notifyDataSetChanged();
                            }
                        }
                    });
                    showListLoadingMore(false, SINGLES);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    showListLoadingMore(false, SINGLES);
                }
            }, new Action0() {
                @Override
                public void call() {
                    showListLoadingMore(false, SINGLES);
                }
            }).execute();
        });

        // Same flow as the albums button, applied to the appears-in list, adapter, grid and flag.
        mBtnMoreAppearsIn.setOnClickListener(view -> {
            showListLoadingMore(true, APPEARS_IN);
            new FendavexAsynTask<>(new Func0<List<AlbumModel>>() {
                @Override
                public List<AlbumModel> call() {
                    return loadMore(APPEARS_IN);
                }
            }, new Action1<List<AlbumModel>>() {
                @Override
                public void call(List<AlbumModel> albums) {
                    // Appends into the list object held by mAdapterMoreAppearsIn, so the following
                    // notifyDataSetChanged shows the new items.
                    if (mListAppearsInAlbums != null && albums != null)
                        mListAppearsInAlbums.addAll(albums);
                    runOnUiThread(() -> {
                        if (mAdapterMoreAppearsIn != null) {
                            mGridMoreAppearsIn.getLayoutParams().height = (ALBUM_HEIGHT_IN_PIXELS * (mListAppearsInAlbums.size() / 2));
                            if (mListAppearsInAlbums.size() % 2 == 1)
                                mGridMoreAppearsIn.getLayoutParams().height += ALBUM_HEIGHT_IN_PIXELS;
                            mAdapterMoreAppearsIn.notifyDataSetChanged();
                        }
                    });
                    showListLoadingMore(false, APPEARS_IN);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    showListLoadingMore(false, APPEARS_IN);
                }
            }, new Action0() {
                @Override
                public void call() {
                    showListLoadingMore(false, APPEARS_IN);
                }
            }).execute();
        });
    }

    /**
     * Only looks up the views and stores them in fields; click listeners are attached later in
     * onActivityCreated, which Android calls after this method, so the buttons are already
     * assigned by then.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        boolean shouldAttachToRoot;
        shouldAttachToRoot = false;
        // Passing false leaves the inflated view unattached, because the fragment framework
        // attaches the returned view to the container itself.
        View v = inflater.inflate(R.layout.f_more_albums_new, container, shouldAttachToRoot);

        mGridAlbums = v.findViewById(R.id.gridAlbums);
        mGridSingleAlbums = v.findViewById(R.id.gridSingleAlbums);
        mGridMoreAppearsIn = v.findViewById(R.id.gridMoreAppearsIn);
        mBtnMoreAlbums = v.findViewById(R.id.btnMoreAlbums);
        mBtnMoreSingles = v.findViewById(R.id.btnMoreSingles);
        mBtnMoreAppearsIn = v.findViewById(R.id.btnMoreAppearsIn);
        mAlbumsSection = v.findViewById(R.id.albumsSection);
        mSinglesSection = v.findViewById(R.id.singlesSection);
        mAlsoAppearsSection = v.findViewById(R.id.alsoAppearsSection);
        mLoadMoreProgressBarAlbumn = v.findViewById(R.id.loadMoreProgressBarAlbum);
        mLoadMoreProgressBarSingle = v.findViewById(R.id.loadMoreProgressBarSingle);
        mLoadMoreProgressBarAppearsIn = v.findViewById(R.id.loadMoreProgressBarAppearsIn);
        return v;
    }

    /**
     * A change in offline mode makes the three grids redraw their cells so the adapters render
     * items again; the null checks cover a call made before onCreateView has assigned the grids.
     */
    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // runSafely receives the fragment's log along with the redraw work, so failures during the
        // redraw can be reported there.
        Helpers.runSafely(() -> {
            if (mGridAlbums != null) {
                mGridAlbums.invalidateViews();
            }
            if (mGridSingleAlbums != null) {
                mGridSingleAlbums.invalidateViews();
            }
            if (mGridMoreAppearsIn != null) {
                mGridMoreAppearsIn.invalidateViews();
            }
        }, log);
    }
}
