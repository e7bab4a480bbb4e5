/*
 * Shows the music store's top-tracks chart, optionally narrowed to chosen genres. The chart is
 * fetched and mapped in DoHeavyTask, then FinishTask renders it: the first track goes into a large
 * header with a blurred backdrop, and the rest go into a ListView through TopTracksAdapter. The
 * genre picker feeds onGenresSelected, which sets the genre fields and the reload flag before
 * refreshing. Per-track menus, shuffle play and event-bus download updates all act on the shared
 * topTrackModel list. The bus is registered only between onResume and onPause.
 */
package com.fendavex.music.activities.browse_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.DialogMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.common.share.ShareLinks;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;

import app.ui.adapter.TopTracksAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Also listens to list scrolling so the activity can adjust its player while the user scrolls
 * through the chart.
 */
public class TopTracks extends PostLogedInFragment implements AbsListView.OnScrollListener {

    /**
     * Last chart shown, with the top track at index 0. DoHeavyTask returns it again instead of
     * refetching unless reload is set, and the header, shuffle and more-options handlers all read
     * from it.
     */
    private List<TrackModel> topTrackModel;
    private View topView;
    /**
     * Set by onGenresSelected so the next DoHeavyTask skips the cached list. It is cleared only
     * after a fetch succeeds, so a failed fetch leaves it set for the next try.
     */
    private boolean reload = false;
    /**
     * Null means no genre filter. That is also the only case in which DoHeavyTask writes the chart
     * to the local top-tracks table.
     */
    private Integer[] selectedGenreIds = null;
    private String selectedGenreName = "";

    /**
     * Genre selection from the last chart that rendered successfully. FinishTask copies these back
     * into the selected fields when a fetch returns no tracks, so the filter falls back to what is
     * actually on screen.
     */
    private Integer[] _lastGenreIds = null;
    private String _lastGenreName = "";
    private ListView lv;

    private TopTracksAdapter _adapter;

    @Override
    protected Object DoHeavyTask() {
        try {
            if (userSettings.isOffline()) {
                return new ArrayList<TrackModel>();
            }
            // The cache is used only when no reload was requested and it holds at least one track.
            if (!reload && topTrackModel != null && topTrackModel.size() > 0) {
                return topTrackModel;
            }

            // Asks the store for the chart from its first track, limited to the selected genres when any are set.
            AjaxResult<List<MobileFullTrack>> result = new StoreService().getTopTracks(0, selectedGenreIds);
            if (result == null || result.hasError()) {
                return null;
            }
            final List<MobileFullTrack> mobileTracks = result.getResult();

            // Converts each store track into a TrackModel. Any track that fails to convert becomes
            // null here and is removed just below.
            List<TrackModel> models = new Utils<MobileFullTrack, TrackModel>().map(mobileTracks,
                    new Func1<MobileFullTrack, TrackModel>() {
                        @Override
                        public TrackModel call(MobileFullTrack mobileFullTrack) {
                            try {
                                if (mobileFullTrack instanceof MobileFullTrack)
                                    return _musicDal.createTrackModel((MobileFullTrack) mobileFullTrack, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    }
            );
            // The mapped list is copied into a new ArrayList before the nulls are removed, so the
            // removal runs on a list this method creates.
            models = new ArrayList<TrackModel>(models);
            models.removeAll(Collections.singleton(null));

            // Only the unfiltered chart is saved locally. The table is cleared first, then each
            // track is added with a 1-based rank: with three tracks, ++index gives ranks 1, 2 and
            // 3. Each track is also saved without losing its like mark.
            if (selectedGenreIds == null) {
                _musicDal.clearTopTracks();
                int index = 0;
                for (TrackModel trackModel : models) {
                    _musicDal.addTopTrack(trackModel.getTrackInfo(), ++index);
                    _musicDal.saveTrackKeepingLikeMark(trackModel.getTrackInfo());
                    log.debug("add in toptracks table track id " + trackModel.getTrackInfo().getTrackId());
                }
                // Stores when the full chart was last fetched. Genre-filtered fetches never update
                // this time.
                userSettings.setLastTopTracksRequest(TimeUtils.getCurrentTimestamp());
            }
            reload = false;
            return models;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        if (result != null) {
            List<TrackModel> topTracks = (List<TrackModel>) result;
            try {
                // An empty result, such as the one DoHeavyTask returns offline, keeps the previous
                // chart on screen. The genre selection is rolled back to _lastGenre* so the button
                // and the next fetch match what is still displayed.
                if (topTracks == null || topTracks.size() == 0) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.noTracksMsg), Toast.LENGTH_LONG).show();
                    selectedGenreIds = _lastGenreIds;
                    selectedGenreName = _lastGenreName;
                    return;
                }

                topTrackModel = topTracks;
                TrackModel topTrack = topTracks.get(0);
                ((TextView) getActivity().findViewById(R.id.txtTopTrackName)).setText(topTrack.getTrackInfo().getTrackName());
                ((TextView) getActivity().findViewById(R.id.txtTopTrackArtist)).setText(topTrack.getTrackInfo().getArtistName());
                // Glide caches the downloaded image data on disk. Animation is turned off and
                // replaced by a cross-fade when the image is shown.
                com.bumptech.glide.request.RequestOptions imageOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                ComponentLookup.getComponent(getActivity()).load(topTrack.getTrackInfo().getImageUrl()).apply(imageOptions.dontAnimate()).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into((ImageView) getActivity().findViewById(R.id.imgTopTrack));

                //blur background
                ComponentLookup.getComponent(getActivity()).asBitmap().load(topTrack.getTrackInfo().getLargeImageUrl()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                        // This callback can arrive after the fragment has left its activity. In
                        // that case getActivity() fails and the exception is caught here.
                        try {
                            ((ImageView) getActivity().findViewById(R.id.imgTopTrackBackground)).setImageBitmap(
                                    ImageUtility.stackBlur(resource, 10));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The header image is a square half the screen width wide: on a 1080-pixel-wide
                // screen, round(1080 * 0.5) gives 540 by 540.
                int itemImgSize = Math.round(Helpers.getScreenWidth(getActivity()) * 0.5f);
                getActivity().findViewById(R.id.imgTopTrack).getLayoutParams().width = itemImgSize;
                getActivity().findViewById(R.id.imgTopTrack).getLayoutParams().height = itemImgSize;
                getActivity().findViewById(R.id.imgTopTrack).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads index 0 at click time rather than capturing topTrack, so the
                            // click always plays whichever chart is currently loaded.
                            TrackModel topTrack = topTrackModel.get(0);
                            // Offline, a track can play only if its download info marks it as
                            // stored offline (a value other than 0).
                            if (userSettings.isOffline() && topTrack.getDownloadInfo().getIsOffline() == 0) {
                                CustomToastFactory.createCustomToast(getActivity().getApplicationContext(),
                                        getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            new PlayActions().playTrackList((PostLogedInActivity) getActivity(), Collections.singletonList(topTrack),
                                    true, true, "", false, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                getActivity().findViewById(R.id.imgTopItemMore).setOnClickListener(onMoreOptionsClick);

                // The list skips the header track. For a 50-track chart, subList(1, 50) gives the
                // adapter 49 rows. subList is a view backed by topTracks, so its rows are the same
                // TrackModel objects that are cached in topTrackModel.
                _adapter = new TopTracksAdapter((PostLogedInActivity) getActivity(), topTracks.subList(1, topTracks.size()), false, false, TopTracks.this);
                lv.setScrollingCacheEnabled(false);
                lv.setAdapter(_adapter);

                // Restores the position saved in onPause, but only when it is greater than 0 and
                // less than the track count. The position comes from the ListView, so it also
                // counts the header view added in onActivityCreated.
                if (getCurrentScrollIndex() > 0 && getCurrentScrollIndex() < topTracks.size())
                    lv.setSelection(getCurrentScrollIndex());

                //set filter button selection
                if (((PostLogedInActivity) getActivity()).getGenreFilters() != null && ((PostLogedInActivity) getActivity()).getGenreFilters().size() > 0)
                    topView.findViewById(R.id.btnGenreFilter).setVisibility(View.VISIBLE);
                else
                    topView.findViewById(R.id.btnGenreFilter).setVisibility(View.GONE);

                ((TextView) topView.findViewById(R.id.btnGenreFilter)).setText(selectedGenreName);

                // Reached only after a successful render, so these always describe a chart that
                // was actually displayed.
                _lastGenreName = selectedGenreName;
                _lastGenreIds = selectedGenreIds;

            } catch (Exception ex) {
                log.error("FinishTask int topTracks error ", ex);
            }

        }
    }

    /**
     * First visible list position, saved in onPause and reapplied in FinishTask after the adapter
     * is rebuilt.
     */
    private int CurrentScrollIndex;

    public int getCurrentScrollIndex() {
        return CurrentScrollIndex;
    }

    public void setCurrentScrollIndex(int currentScrollIndex) {
        CurrentScrollIndex = currentScrollIndex;
    }

    private OnMenuClickListener OnItemMenuItemClick = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent menuEvent) {
            final TrackModel tm = (TrackModel) menuEvent.getItem();
            // On Ice Cream Sandwich and later the selected item comes from getSelectedMenuItem.
            // Older devices use getMenuItem, which matches the dialog menu built in
            // onMoreOptionsClick.
            final int option = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ?
                    menuEvent.getSelectedMenuItem() : menuEvent.getMenuItem()).getItemId();
            // This check runs before every action, so while offline a track that is not stored
            // offline allows no menu action at all.
            if (userSettings.isOffline() && tm.getDownloadInfo().getIsOffline() == 0) {
                CustomToastFactory.createCustomToast(getActivity(),
                        getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (TrackAction.values()[option]) {
                case GotoArtist:
                    NavigationHelper.startArtistActivity(getActivity(), tm.getTrackInfo().getArtistId(), tm.getTrackInfo().getArtistName(), false);
                    break;
                case GotoAlbum:
                    NavigationHelper.startAlbumActivity(getActivity(), tm.getTrackInfo().getAlbumId(), tm.getTrackInfo().getAlbumName(), false);
                    break;
                case AddToQueue:
                    new PlayActions().playTrackList((PostLogedInActivity) getActivity(), Collections.singletonList(tm), false, true, "track", false, null);
                    break;
                case AddToPlaylist:
                    new PlaylistActions().addToPlaylistDialog((AppCompatActivity) (PostLogedInActivity) getActivity(), Collections.singletonList(tm), (MobileAlbum) null);
                    break;
                case GetOffline:
                    // Checks run in order: offline mode, then the Wi-Fi-only setting without
                    // Wi-Fi, then the subscription. The download starts only when all three pass.
                    // A user without a subscription gets the activity's get-offline dialog
                    // instead.
                    if (userSettings.isOffline()) {
                        CustomToastFactory.createCustomToast(getActivity(),
                                getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                        break;
                    } else if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                        CustomToastFactory.createCustomToast(getActivity(),
                                getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!userSettings.hasActiveSubscription()) {
                        ((PostLogedInActivity) getActivity()).showGetOfflineDialog();
                    } else {
                        DownloadActions da = new DownloadActions();
                        // A return value of 0 from downloadTracks triggers a toast, which is
                        // posted to the UI thread.
                        if (da.downloadTracks(Collections.singletonList(tm), false) == 0) {
                            runOnUiThread(() -> {
                                CustomToastFactory.createCustomToast(getActivity(),
                                        getString(R.string.notificationTxtPlayer2),
                                        Toast.LENGTH_LONG).show();
                            });
                        }
                    }
                    break;
                case DeleteMp3:
                case UndoOffline:
                    // Deleting the MP3 and undoing offline both call unsynchronize on the single
                    // track.
                    DownloadActions da = new DownloadActions();
                    da.unsynchronize(Collections.singletonList(tm));
                    break;
                case AddToPurchases:
                    if (userSettings.isOffline()) {
                        CustomToastFactory.createCustomToast(getActivity(),
                                getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (userSettings.getMp3PackageStatus() != null) {
                        if (userSettings.getMp3PackageStatus().getRemainingTrackCount() > 0) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Pobieranie...", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Wykorzystałeś(aś) już wszystkie dostępne pobrania z Twojego Pakietu MP3 w tym miesiącu", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case Download:
                    if (userSettings.isOffline()) {
                        CustomToastFactory.createCustomToast(getActivity(),
                                getActivity().getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;

                case Fan:
                    // A temporary session cannot add fans, so the activity's temporary-user dialog
                    // is shown instead. Otherwise the fan is added and the local model is flagged
                    // at once, so the menu reflects the change without waiting for a refetch.
                    if (userSettings.getSecureSession().isTemporary()) {
                        ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                    } else {
                        new SocialFanActions().addFan(tm.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, getActivity());
                        tm.getTrackInfo().setIsUserFan(true);
                        CustomToastFactory.createCustomToast(getActivity(),
                                tm.getTrackInfo().getTrackName() + " " + getString(R.string.addedToCollectionMsg), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UnFan:
                    new SocialFanActions().removeFan(tm.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, getActivity());
                    // Sets the local fan flag straight away, as the Fan case does.
                    tm.getTrackInfo().setIsUserFan(false);
                    CustomToastFactory.createCustomToast(getActivity(),
                            tm.getTrackInfo().getTrackName() + " " + getString(R.string.removedFromCollectionMsg), Toast.LENGTH_SHORT).show();
                    break;
                case Share:
                    // The activity is captured before the thread starts, because the background
                    // thread cannot rely on getActivity() still returning it later. Building the
                    // share link runs off the UI thread, and the formatted message is then passed
                    // to activity.onShare.
                    final PostLogedInActivity activity = (PostLogedInActivity) getActivity();
                    if (activity != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String trackLink = ShareLinks.shareTrackLink(tm.getTrackInfo().getTrackId(), tm.getTrackInfo().getTrackName()
                                            , tm.getTrackInfo().getAlbumId(), tm.getTrackInfo().getAlbumName());
                                    activity.onShare(String.format("%s '%s'  %s", activity.getResources().getString(R.string.listening_to_track)
                                            , tm.getTrackInfo().getTrackName(), trackLink));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;
                case StartRadio:
                    // Starts a radio seeded by this track, passing the seed type name and the
                    // track id as a string.
                    onStartRadio(RadioSeedType.Track.name(), String.valueOf(tm.getTrackInfo().getTrackId()));
                    break;
                default:
                    CustomToastFactory.createCustomToast(getActivity(),
                            "Not implemented", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * First visible row from the previous onScroll call that passed the visibility check, handed
     * to the activity so it can compare old and new positions.
     */
    int lastVisibleIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (com.music.shared.auxilliary.Utils.isNullOrEmpty(selectedGenreName))
            selectedGenreName = getString(R.string.allGenresDropDown);

        if (com.music.shared.auxilliary.Utils.isNullOrEmpty(_lastGenreName))
            _lastGenreName = getString(R.string.allGenresDropDown);

        lv = (ListView) getActivity().findViewById(R.id.topTracksList);
        final View header = View.inflate(getActivity(), R.layout.f_top_tracks_header, null);
        // Adds the header view and registers this fragment as the scroll listener.
        lv.addHeaderView(header);
        lv.setOnScrollListener(this);

        topView = (View) getActivity().findViewById(R.id.topLayout);
        // The top layout is made slightly taller than the screen is wide: on a 1080-pixel-wide
        // screen it becomes 1095 pixels high.
        topView.getLayoutParams().height = Helpers.getScreenWidth(getActivity()) + 15;

        topView.findViewById(R.id.btnGenreFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((PostLogedInActivity) getActivity()).openFiltersList(10, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getActivity().findViewById(R.id.btnShufflePlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Shuffle play picks a random track, for example index 17 of 50 from
                    // nextInt(50), and marks it as the queue starter. It turns the service's
                    // shuffle off, plays the whole chart, then switches shuffle back on 3000 ms
                    // later from a background thread.
                    if (topTrackModel != null && topTrackModel.size() > 0) {
                        Random r = new Random();
                        int rIndex = r.nextInt(topTrackModel.size());
                        topTrackModel.get(rIndex).setQueueStarter(true);
                        if (getActivity() != null)
                            ((PostLogedInActivity) getActivity()).getBoundService().setShuffle(false);
                        new PlayActions().playTrackList((PostLogedInActivity) getActivity(), topTrackModel,
                                true, true, "", false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    // The fragment may have detached during the 3-second wait, so
                                    // the activity is checked again before shuffle is turned back
                                    // on.
                                    if (getActivity() != null)
                                        ((PostLogedInActivity) getActivity()).getBoundService().setShuffle(true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_home_top_tracks, container, false);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            try {
                String selectedGenre = intent.getStringExtra(EXTRA_SELECTED_GENRE);

                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(selectedGenre))
                    ((TextView) topView.findViewById(R.id.btnGenreFilter)).setText(selectedGenre);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intent extra key that onActivityResult reads the selected genre name from.
     */
    public static final String EXTRA_SELECTED_GENRE = "com.fendavex.music.EXTRA_SELECTED_GENRE";

    @Override
    public void onGenresSelected(List genreInfos) {
        try {
            if (genreInfos != null && genreInfos.size() > 0) {
                List<Integer> genresArray = new ArrayList<Integer>();
                String selectedGenres = "";
                boolean allGenres = false;
                for (Object genre : genreInfos) {
                    GenreInfo gi = (GenreInfo) genre;
                    // Builds a comma-separated label. For Rock and Pop the text becomes "Rock,
                    // Pop, ", trim gives "Rock, Pop," and dropping the last comma gives "Rock,
                    // Pop". When an id-0 genre appears, its name is already in the label before
                    // the loop stops.
                    selectedGenres += gi.getName() + ", ";
                    if (gi.getGenreId() == 0) {
                        //select all genres
                        selectedGenreIds = null;
                        allGenres = true;
                        break;
                    }
                    genresArray.add(gi.getGenreId());
                }
                selectedGenres = selectedGenres.trim();
                if (selectedGenres.endsWith(","))
                    selectedGenres = selectedGenres.substring(0, selectedGenres.length() - 1);
                if (!allGenres)
                    selectedGenreIds = genresArray.toArray(new Integer[0]);
                selectedGenreName = selectedGenres;
                // Setting reload makes DoHeavyTask bypass the cached list on the refresh that
                // follows.
                reload = true;
                refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                ((PostLogedInActivity) getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);
                lastVisibleIndex = firstVisibleItem;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onTrackDownloadCompleted(final IntegerHolder result) {
        if (_adapter != null) {
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    _adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(final DownloadHolder downloadHolder) {
        if (_adapter != null) {
            for (int i = 0; i < _adapter.getCount(); i++) {
                if (_adapter.getItem(i).getTrackInfo().getTrackId() == downloadHolder.getDownload().getTrackId()) {
                    _adapter.getItem(i).setDownloadInfo(downloadHolder.getDownload());
                    break;
                }
            }
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    _adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        if (lv != null)
            setCurrentScrollIndex(lv.getFirstVisiblePosition());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so this fragment is subscribed
        // only while it is resumed.
        BusProvider.getBus().register(this);
    }

    /**
     * Opens the context menu for the header track, which is index 0 of the cached list. It uses
     * the same offline check as the list rows and sends choices to OnItemMenuItemClick.
     */
    private View.OnClickListener onMoreOptionsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            try {
                TrackModel tm = topTrackModel.get(0);
                if (tm == null) {
                    return;
                }
                if (userSettings.isOffline() && tm.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(getActivity(),
                            getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                MenuDisplay menu = null;
                // Ice Cream Sandwich and later get a bottom sheet. Older versions get a dialog
                // menu, which matches the branch OnItemMenuItemClick uses to read the selected
                // item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    menu = new BottomSheetMenu<TrackModel>(v.getContext(), new ContextMenuBuilder(1).buildMenu(tm), tm);
                } else {
                    menu = new DialogMenu<TrackModel>(v.getContext(), new ContextMenuBuilder(1).buildMenu(tm));
                }
                menu.setListener(OnItemMenuItemClick);
                menu.show(-1, tm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.runSafelyOnUiThread(new Action0() {
            @Override
            public void call() {
                ((ListView) getActivity().findViewById(R.id.topTracksList)).invalidateViews();
            }
        }, log);
    }
}
