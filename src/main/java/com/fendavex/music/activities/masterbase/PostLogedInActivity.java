/*
 * Abstract base screen for signed-in areas. It hosts a tabbed pager built from subclass content
 * elements, a mini player driven by a started and bound PlayerService, a search box, a navigation
 * drawer and a slide-up genre filter panel. onCreate starts and binds the service, builds the
 * views and loads genre filters from the database on a background task. Once the service connects,
 * the seek bar and mini player are synced and a media controller is attached whose callback
 * switches the play/pause icon. onResume registers an event-bus listener and three broadcast
 * receivers (connectivity, headset, subscription); onPause drops the receivers, and onDestroy
 * drops the bus listener and unbinds.
 */
package com.fendavex.music.activities.masterbase;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendavex.music.AndroidServices.actors.PopupActor;
import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.AndroidServices.audio.events.PlaybackProgressEvent;
import com.fendavex.music.AndroidServices.audio.events.Placeholder;
import com.fendavex.music.AndroidServices.audio.events.StringPair;
import com.fendavex.music.AndroidServices.audio.events.TextHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.ActionBarHelper;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.browser_section.BrowserActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.masterbase.adapters.TabFragmentAdapter;
import com.fendavex.music.activities.player.HeadphonesReceiver;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.activities.search_section.SearchActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.ActivityNavigator;
import com.fendavex.music.common.carrier.CarrierSettingsSelector;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.AkzViewPager;
import com.fendavex.music.controls.searchview.widget.SearchView;
import com.fendavex.music.controls.searchview.widget.SuggestionsListener;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.GenericSubscriptionInternalDialog;
import com.fendavex.music.dialogs.NoConnectionDialogFragment;
import com.fendavex.music.dialogs.ShowFacebookDialogFragment;
import com.fendavex.music.dialogs.ShowSingupDialogFragment;
import com.fendavex.music.dialogs.TempUserDialog;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.AlbumSuggestion;
import com.music.shared.model.application.ArtistSuggestion;
import com.music.shared.model.application.GenreFilterInfo;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.PlaylistSuggestion;
import com.music.shared.model.application.SuggestionDto;
import com.music.shared.model.application.TrackSuggestion;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.authentication.UserInitialPromo;
import com.music.shared.services.QueuePlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.TabPageIndicator;

import app.ui.adapter.GenreFilterAdapter;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses supply the tabs through GetContentElements and can turn search off by overriding
 * hasSearch. The class is also the TempUserDialog listener: both of that dialog's callbacks stop
 * or clear playback, cancel notifications and pause downloads before navigating away.
 */
public abstract class PostLogedInActivity extends BaseFendavexActivity implements TempUserDialog.TempUserDialogListener {

    /**
     * Created in onCreate before any code that uses it. onBackPressed, the options menu, the
     * offline update and the drawer lock methods all call it without a null check.
     */
    protected NavDrawerHelper _navDrawerHelper;
    protected AkzViewPager _pager;
    protected View miniPlayer;
    /**
     * Stays null until the service connects. It is built from the service's media session token so
     * that playback state changes reach mMediaControllerCallback.
     */
    private MediaControllerCompat mMediaController;
    /**
     * Stays null when the layout has no mini player. In that case afterServiceConnected returns
     * early and progress events leave the bar alone.
     */
    private SeekBar mSeekbar;
    /**
     * The subscriber currently registered on the bus. It is replaced on every onResume and
     * unregistered in onDestroy, not in onPause, so it keeps receiving events while the screen is
     * paused.
     */
    protected Object busEventListener;
    private PlayerService playerService;
    /**
     * True from onServiceConnected until onServiceDisconnected. onDestroy calls unbindService only
     * while this is true, and the pause button ignores taps while it is false.
     */
    private boolean isBound;
    /**
     * When false, updateMiniPlayer never slides the mini player in, but it can still hide it when
     * no track is current.
     */
    protected boolean showMiniPlayer = true;
    private boolean hasOpenDialog;
    /**
     * Tracks whether onResume got as far as registering the headset receiver, so onPause
     * unregisters it only in that case and then clears the flag.
     */
    private boolean isHeadphonesReceiverRegistered;

    /**
     * The offline state last applied to the UI. The connectivity receiver compares incoming
     * broadcasts against it so that unchanged states cause no refresh.
     */
    protected boolean isUserOfflineOrNoInternet;
    private TempUserDialog mTempUserDialog;

    protected boolean shouldFinish;
    private HeadphonesReceiver mHeadphonesReceiver;
    private SlidingUpPanelLayout slideLayout;
    /**
     * Null until the background load in onCreate returns a non-empty list. The adapter, the Done
     * button and the deselection in setFiltersAdapter all work on this same list, so selection
     * changes persist between openings of the panel.
     */
    private List<GenreFilterInfo> genreFilters;
    /**
     * Holds the value last passed to openFiltersList. The list click handler and setFiltersAdapter
     * branch on it to decide which list is shown and how a selection is delivered.
     */
    private int screenType;
    private ListView genresList;
    private SearchView searchView;

    /**
     * Registered in onResume and unregistered in onPause. On the subscription-update action it
     * refreshes the drawer menu to match the account status; any exception, including a broadcast
     * with no action, is only printed.
     */
    private BroadcastReceiver updateSubscriptionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("com.fendavex.music.ACTION_SUBSCRIPTION_UPDATE") && _navDrawerHelper != null) {
                    _navDrawerHelper.updateMenuForAccountStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ServiceConnection playerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            playerService = binder.getService();
            // playerService must be assigned before afterServiceConnected runs, because that
            // method reads the service through the field and through getBoundService.
            isBound = true;
            afterServiceConnected();

            try {
                // The controller is built after the mini player sync. If it fails, the failure
                // goes to Crashlytics and the play/pause icon is then updated only by
                // updateMiniPlayer.
                mMediaController = new MediaControllerCompat(getBaseContext(), getBoundService().getMediaSessionToken());
                mMediaController.registerCallback(mMediaControllerCallback);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; playerService keeps its last reference.
            isBound = false;
        }
    };
    /**
     * Set by setFiltersAdapter for screen type 70 from the list the caller passed in. The item
     * click handler indexes into it with the row position of that same adapter.
     */
    private List<GenreFilterInfo> artistFilters;


    /**
     * Syncs the mini player with the freshly bound service. Service connection callbacks arrive on
     * the main thread after onCreate has returned, so the mini player views looked up by
     * initMiniPlayer already exist; if the layout lacks them, the method stops here.
     */
    private void afterServiceConnected() {
        try {
            if (miniPlayer == null || mSeekbar == null)
                return;

            // Both values are narrowed to int. For example, a duration of 215000 and a position of
            // 60000 make the bar's max 215000 and its progress 60000.
            mSeekbar.setMax((int) playerService.getPlayer2().getDuration());
            mSeekbar.setProgress((int) playerService.getPlayer2().getCurrentPosition());

            updateMiniPlayer();
            // When nothing is current yet, the service is asked to prepare the current track so
            // the mini player has an item to show.
            if (CurrentPlayedItem.getInstance().getItem() == null)
                getBoundService().prepareCurrentTrack();

            // Radio mode 0 shows the queue button; any positive radio mode hides it.
            if (getBoundService().getQueuePlayer() != null)
                findViewById(R.id.queueBtn).setVisibility(((QueuePlayer) getBoundService().getQueuePlayer()).getQueueDetails().getRadioMode() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on API 23 and above, where the battery optimization exemption exists. If the app
     * is not yet exempt, it opens the system prompt for this package; otherwise it does nothing.
     */
    private void checkBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Content elements shown as the tabs of the pager.
     */
    protected abstract List<ContentElement> GetContentElements();

    @Override
    protected int getLayoutId() {
        return R.layout.master_main;
    }


    /**
     * getSupportActionBar can return null when the theme has no action bar. The resulting
     * exception is printed rather than thrown.
     */
    public void SetBarTitle(String barTitle) {
        try {
            getSupportActionBar().setTitle(barTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclass hook. When false, the search box gets no adapter or listener and the options menu
     * is not inflated.
     */
    protected boolean hasSearch() {
        return true;
    }

    protected boolean hasBurgerMenu() {
        return true;
    }

    /**
     * Order matters here: the service binding starts first, the drawer helper and search view must
     * exist before later calls use them, and the mini player views are looked up before the
     * connection callback needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CarrierSettingsSelector.applyCarrierSettings();

        initPlayerService();

        _navDrawerHelper = new NavDrawerHelper(this);

        initSearchView();

        mTempUserDialog = new TempUserDialog(this);
        mTempUserDialog.setCallbackListener(this);

        // An empty user id means no signed-in user, so every subclass except BrowserActivity logs
        // out and finishes. finish only schedules closing, so the rest of onCreate still runs.
        if (_settings.getUserId().equals(EmptyUUID.emptyUuid()) && !(this instanceof BrowserActivity)) {
            NavigationHelper.logout(this);
            finish();
        }

        // Only created here. It is registered for headset plug broadcasts in onResume and
        // unregistered in onPause.
        mHeadphonesReceiver = new HeadphonesReceiver();

        initMiniPlayer();

        _pager = findViewById(R.id.master_content);
        if (getPackageName().contains("mtn")) {
            ((TypefacedTextView) findViewById(R.id.trackname)).setTextSize(15);
        }
        // Bind the pager adapter and, with more than one tab, the title indicator
        _pager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), GetContentElements()));

        // The tab indicator is shown only with two or more tabs; a single-tab screen keeps it
        // hidden.
        if (_pager.getAdapter().getCount() > 1) {
            TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.titles);
            titleIndicator.setVisibility(View.VISIBLE);
            titleIndicator.setViewPager(_pager);
        }
        // Opens the tab requested by the launching intent; without a "tabId" extra this is tab 0.
        SetTab(getIntent().getIntExtra("tabId", 0));

        // will handle sliding filter bar
        slideLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        genresList = (ListView) findViewById(R.id.genresList);

        // Single-tap selection. The row position indexes the same list the adapter was built from:
        // artistFilters for screen type 70, genreFilters otherwise.
        genresList.setOnItemClickListener((parent, view, index, id) -> {
            try {
                // filtering logic when single filter selected
                if (screenType == 70) {
                    GenreInfo selectedFilterInfo = artistFilters.get(index).getInfo();
                    getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    // will send event to the current fragment in the pager
                    ((TabFragmentAdapter) _pager.getAdapter()).getFragment(_pager.getCurrentItem()).onGenresSelected(Collections.singletonList(selectedFilterInfo));
                } else {
                    GenreInfo selectedFilterInfo = genreFilters.get(index).getInfo();
                    // Types 10, 30, 40, 50 and 60 deliver the tapped genre at once. Type 20 and
                    // any other type send nothing on a tap; type 20 delivers its choices through
                    // the Done button.
                    if (screenType == 10 || screenType == 30 || screenType == 40 || screenType == 50 || screenType == 60) {
                        getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        // will send event to the current fragment in the pager
                        ((TabFragmentAdapter) _pager.getAdapter()).getFragment(_pager.getCurrentItem()).onGenresSelected(Collections.singletonList(selectedFilterInfo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // will handle click on cancel filter bar (X) and will close the filter bar
        findViewById(R.id.btnFilterBarCancel).setOnClickListener(v -> {
            try {
                getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // will handle click on done filter bar (V)
        findViewById(R.id.btnFilterBarDone).setOnClickListener(v -> {
            try {
                // list that holds all the filters selected
                List<GenreInfo> filters = new ArrayList<>();
                // The "all genres" item (filter id 0) is first in the list. If it is selected, it
                // alone is sent and the loop stops. For example, with All selected and Rock
                // selected the result is [All]; with All unselected and Rock and Pop selected it
                // is [Rock, Pop].
                for (GenreFilterInfo filter : genreFilters) {
                    //First condition -- we need to find the top generic genre item
                    if (filter.getSelected() && filter.getFilterID() == 0) {
                        filters.add(filter.getInfo());
                        break;
                    } else if (filter.getSelected()) {
                        filters.add(filter.getInfo());
                    }
                }
                // if nothing is checked than show an error message
                if (filters.size() < 1) {
                    CustomToastFactory.createCustomToast(getApplicationContext(), getString(R.string.noGenreFiltersSelectedMsg), Toast.LENGTH_LONG).show();
                    return;
                }
                // close filter bar
                getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // will send event to the current fragment in the pager
                ((TabFragmentAdapter) _pager.getAdapter()).getFragment(_pager.getCurrentItem()).onGenresSelected(filters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Loads the filters off the main thread using getDbGenreFilters. A null or empty result
        // leaves genreFilters as it was, and errors are ignored.
        new FendavexAsynTask<>(this::getDbGenreFilters, genreFilters -> {
            if (genreFilters != null && genreFilters.size() > 0) {
                this.genreFilters = genreFilters;
            }
        }, e -> {
        }, () -> {
        }).execute(new Void[0]);

    }

    /**
     * The view is always looked up, even when hasSearch is false, because onBackPressed and
     * openSearchView call it unconditionally.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.searchbox);
        if (hasSearch()) {
            searchView.setAdapter(new SuggestionsListener(this, new LinkedList<>()));
            searchView.setHint(getString(R.string.search_hint));
            searchView.setSearchListener(this::handleSearchViewClicks);
        }
    }

    /**
     * Dispatches on the suggestion type. Types 0 and 1 open the search screen with the typed text.
     * Types 2 to 5 first record the item's name as a recent search, then open the album (for a
     * track or album), the artist, or the playlist.
     */
    private void handleSearchViewClicks(SuggestionDto suggestion) {
        if (suggestion.getSuggestionType() == 0) {
            NavigationHelper.startSearchActivity(PostLogedInActivity.this, searchView.getSearchText());
        } else if (suggestion.getSuggestionType() == 1) {
            NavigationHelper.startSearchActivity(PostLogedInActivity.this, searchView.getSearchText());
        } else if (suggestion.getSuggestionType() == 2) {
            TrackSuggestion trackSuggestion = (TrackSuggestion) suggestion;
            _settings.addRecentSearch(trackSuggestion.getTrackName());
            NavigationHelper.startAlbumActivity(PostLogedInActivity.this, trackSuggestion.getAlbumId(), trackSuggestion.getAlbumName(), false);
        } else if (suggestion.getSuggestionType() == 3) {
            AlbumSuggestion albumSuggestion = (AlbumSuggestion) suggestion;
            _settings.addRecentSearch(albumSuggestion.getAlbumName());
            NavigationHelper.startAlbumActivity(PostLogedInActivity.this, albumSuggestion.getAlbumId(), albumSuggestion.getAlbumName(), false);
        } else if (suggestion.getSuggestionType() == 4) {
            ArtistSuggestion artistSuggestion = (ArtistSuggestion) suggestion;
            _settings.addRecentSearch(artistSuggestion.getArtistName());
            NavigationHelper.startArtistActivity(PostLogedInActivity.this, artistSuggestion.getArtistId(), artistSuggestion.getArtistName(), false);
        } else if (suggestion.getSuggestionType() == 5) {
            PlaylistSuggestion playlistSuggestion = (PlaylistSuggestion) suggestion;
            _settings.addRecentSearch(playlistSuggestion.getPlaylistName());

            boolean isMyPlaylist = false;
            // The playlist is the user's own when its owner id matches the user id
            if (!Utils.isNullOrEmpty(playlistSuggestion.getOwnerId()) && _settings.getUserId().toString().equalsIgnoreCase(playlistSuggestion.getOwnerId())) {
                isMyPlaylist = true;
            }
            NavigationHelper.startPlaylistActivity(
                    PostLogedInActivity.this,
                    UUID.fromString(playlistSuggestion.getPlaylistId()),
                    playlistSuggestion.getPlaylistName(),
                    isMyPlaylist,
                    false);
        }
        // The box is closed for every suggestion type, including types that match no branch above.
        searchView.close(false);
    }


    public void setHasOpenDialog(Boolean bool) {
        this.hasOpenDialog = bool;
    }

    public Boolean getHasOpenDialog() {
        return this.hasOpenDialog;
    }

    private void registerBusEventListener() {
        // Drop the listener of a previous resume so events are not handled twice
        if (busEventListener != null && BusProvider.getBus() != null) {
            BusProvider.getBus().unregister(busEventListener);
        }

        // Otto finds the @Subscribe methods on this anonymous object by their single parameter
        // type, so each event class (progress, string pair, text holder, placeholder) reaches
        // exactly one handler here.
        busEventListener = new Object() {
            @Subscribe
            public void onSeekbarStatusUpdated(PlaybackProgressEvent status) {
                try {
                    if (mSeekbar != null) {
                        int curPos = (int) status.getPosition();
                        int dur = (int) status.getDuration();
                        mSeekbar.setMax(dur);
                        mSeekbar.setProgress(curPos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Subscribe
            public void onError(StringPair msg) {

                if (!Utils.isNullOrEmpty(msg.getFirst())) {
                    if (msg.getSecond().toLowerCase().equals("nna")) {

                        NoConnectionDialogFragment noConnectionDialogFragment = new NoConnectionDialogFragment();
                        noConnectionDialogFragment.show(getSupportFragmentManager(), "NoConnectionDialogFragment");

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PostLogedInActivity.this);
                        alert.setTitle(msg.getFirst());
                        alert.setMessage(msg.getSecond());
                        alert.setCancelable(false);
                        alert.setPositiveButton(PostLogedInActivity.this.getString(R.string.popOk_btn), null);
                        alert.create().show();
                    }
                } else {
                    Toast t = CustomToastFactory.createCustomToast(getApplicationContext(), msg.getSecond(), Toast.LENGTH_SHORT);
                    t.show();
                }

            }

            @Subscribe
            public void OpenDialog(TextHolder type) {
                switch (type.getText()) {
                    case "free_subscription":
                        // The signup bonus dialog is shown only when settings hold an initial
                        // promo; the promo's image, title and text fill the dialog.
                        UserInitialPromo promo = _settings.getInitialPromo();
                        if (promo != null) {
                            try {
                                ShowSingupDialogFragment fragment = ShowSingupDialogFragment.newInstance(new ShowSingupDialogFragment.State(promo.getImageUrl(),
                                        promo.getPromoTitle(),
                                        promo.getPromoText(),
                                        _settings.isNotPremiumPopupShown()));
                                fragment.show(getSupportFragmentManager(), "show-singup-bonus");
                            } catch (Exception e) {
                                log.error("exception during initialize popup");
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "preview_reminder":
                        try {
                            // The generic subscription dialog is skipped whenever settings report
                            // the equalizer as enabled.
                            if (_settings.isEqualizerEnabled()) {
                                break;
                            }
                            new GenericSubscriptionInternalDialog().show(getSupportFragmentManager(), "generic_sub");
                        } catch (Exception e) {
                            log.error("exception during initialize popup");
                        }
                        break;
                    case "connect_facebook_reminder":
                        try {
                            SecureSession session = _settings.getSecureSession();
                            // The connect dialog is skipped when there is no session or when the
                            // session already has a positive Fb id.
                            if (session == null) {
                                break;
                            }
                            if (session.getFbId() > 0) {
                                break;
                            }
                            ShowFacebookDialogFragment facebookDialogFragment = new ShowFacebookDialogFragment();
                            facebookDialogFragment
                                    .configure(null)
                                    .show(getSupportFragmentManager(), "facebook-connect");
                        } catch (Exception e) {
                            log.error("exception during initialize popup");
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Subscribe
            public void onTrackUpdated(Placeholder event) {
                runOnUiThread(PostLogedInActivity.this::updateMiniPlayer);
            }

        };

        BusProvider.getBus().register(busEventListener);
    }

    /**
     * The service is started as well as bound, so it keeps running after this activity unbinds in
     * onDestroy; BIND_AUTO_CREATE creates it if needed.
     */
    private void initPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        startService(intent);
        bindService(intent, playerServiceConnection, BIND_AUTO_CREATE);
    }

    public PlayerService getBoundService() {
        return playerService;
    }

    public boolean getIsBound() {
        return isBound;
    }

    /**
     * Scrolls the pager to the tab with smooth animation. An index past the last tab is clamped by
     * ViewPager.
     */
    public void SetTab(int tabId) {
        _pager.setCurrentItem(tabId, true);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        try {
            SetTab(intent.getIntExtra("tabId", 0));

            super.onNewIntent(intent);
        } catch (Exception e) {
            log.error("in OnNewIntent");
        }
    }

    @Override
    protected void onDestroy() {
        log.warn("On Destroy - PostLogedInActivity -------- " + this.getLocalClassName());

        log.info("Unbind Player service .................from --->  " + this.getLocalClassName());

        if (BusProvider.getBus() != null && busEventListener != null)
            BusProvider.getBus().unregister(busEventListener);

        if (getIsBound()) {
            unbindService(playerServiceConnection);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        log.warn("On Pause - PostLogedInActivity -------- " + this.getLocalClassName());
        try {
            if (isHeadphonesReceiverRegistered) {
                unregisterReceiver(mHeadphonesReceiver);
                isHeadphonesReceiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (updateSubscriptionReceiver != null) {
                unregisterReceiver(updateSubscriptionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalConnectivityChangeMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerBusEventListener();

        try {
            // An invalid security token logs the user out and explains why with a long toast; the
            // rest of onResume still runs.
            if (_settings.isSecurityTokenInvalid()) {
                NavigationHelper.logout(this);
                CustomToastFactory.createCustomToast(getApplicationContext(), getString(R.string.expiredSessionMsg), Toast.LENGTH_LONG).show();
            }

            if (this instanceof SearchActivity) {
                updateActivityOnOfflineModeChanged();
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalConnectivityChangeMessageReceiver,
                    new IntentFilter("local-intent-connectivity-changed"));
            // The flag is set only after this registration succeeds, which is what onPause checks.
            registerReceiver(mHeadphonesReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            isHeadphonesReceiverRegistered = true;

            updateMiniPlayer();

        } catch (Exception e)

        {
            e.printStackTrace();
        }

        try {
            // Kept in its own try block so the subscription receiver is registered even if the
            // block above failed.
            registerReceiver(updateSubscriptionReceiver, new IntentFilter("com.fendavex.music.ACTION_SUBSCRIPTION_UPDATE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Broadcast listener for connectivity / offline mode changes
    private BroadcastReceiver mLocalConnectivityChangeMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check if this change is different from the one we currently have
            boolean isOfflineOrNoInternet = !intent.getBooleanExtra("online", true);
            // Only a change from the cached state triggers a refresh, and the refresh is posted to
            // the main thread.
            if (PostLogedInActivity.this.isUserOfflineOrNoInternet != isOfflineOrNoInternet)
                PostLogedInActivity.this.runOnUiThread(PostLogedInActivity.this::updateActivityOnOfflineModeChanged);
        }
    };

    /**
     * The new mode is read from settings rather than from the broadcast, and the result is cached
     * in isUserOfflineOrNoInternet. Invalidating the options menu re-runs onCreateOptionsMenu,
     * which leaves out the search menu while offline.
     */
    public void updateActivityOnOfflineModeChanged() {
        try {
            // Check if the current mode (user selected or no internet) in offline mode and use it accordingly

            isUserOfflineOrNoInternet = _settings.isOffline();
            // Offline, the queue's current track is gone unless it is kept on the phone; the queue
            // is then cleared as its Clear does, which also stops the notification that reads it.
            if (isUserOfflineOrNoInternet && getIsBound() && getBoundService().getQueuePlayer().getCurrentTrack() == null)
                getBoundService().clearQueue(false);
            // Update the ActionBar related items according to the Offline Mode
            supportInvalidateOptionsMenu();
            // Update the nav drawer according to the Offline Mode
            _navDrawerHelper.setOffline(isUserOfflineOrNoInternet);
            _actionBarHelper.updateOnOfflineModeChanged(isUserOfflineOrNoInternet);
        } catch (Exception e) {
            log.error("UpdateActivityOnOfflineModeChanged ", e);
        }
    }

    /**
     * Locks the drawer closed without touching the home button.
     */
    protected void lockDrawer() {
        _navDrawerHelper.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void disableEverythingFromToolbar() {
        //disabling side navigation menu and actionbar home button
        _navDrawerHelper.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void enableEverythingFromToolbar() {
        //enabling side navigation menu and actionbar home button
        _navDrawerHelper.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // 8388611 is GravityCompat.START
        if (_navDrawerHelper.isDrawerOpen(8388611)) {
            _navDrawerHelper.closeDrawers();
        } else if (getSlideUpPanel().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (searchView.isOpen()) {
            searchView.close(true);
        } else {
            super.onBackPressed();
        }
    }

    //ActionBar Handler.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!_settings.isOffline()) {
            if (hasSearch()) {

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.main_menu, menu);
            }
        }
        if (_actionBarHelper == null) {
            _actionBarHelper = new ActionBarHelper(this);
        }
        _actionBarHelper.setMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        _actionBarHelper.setMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (_navDrawerHelper.onOptionsItemSelected(item)) {
                return false;
            }
            super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.action_search) {
            if (!searchView.isOpen()) {
                searchView.open(R.id.action_search, this, _settings.getRecentSearches());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Exception e) {
            log.error("Catch exception logged", e);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        try {
            if (!_settings.isOffline()) {
                _navDrawerHelper.updateMenuForAccountStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the popup only if its id is not already registered, so repeated calls do not re-add it.
     * The other arguments are passed to PopupActor unchanged.
     */
    private void schedulePopUp(String popupId, int limitDays, int inDays, int timeFrom, int timeTo) {

        if (!PopupActor.isPopupRegistered(popupId)) {
            PopupActor.addPopup(popupId, limitDays, inDays, timeFrom, timeTo);
        }
    }

    @Override
    public void onActivateClicked() {
        getBoundService().stopPlayback(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        FileDownloader.getImpl().pauseAll();
        ActivityNavigator.onPostLogin(this);
    }

    @Override
    public void onLoginClicked() {
        getBoundService().clearQueue(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        FileDownloader.getImpl().pauseAll();
        ActivityNavigator.onPostLogout(this);
    }

    public TempUserDialog getTempUserDialog() {
        return mTempUserDialog;
    }

    /**
     * Builds one explicit text/plain send intent per app that can handle sharing. The last intent
     * becomes the chooser's main target and the rest are added as initial intents. If no app can
     * share text, nothing happens.
     */
    public void onShare(String urlToShare) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    String packageName = info.activityInfo.packageName;
                    try {
                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                        targetedShareIntent.setClassName(packageName, info.activityInfo.name);
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!targetedShareIntents.isEmpty()) {
                    // For example, with apps A, B and C, C's intent is removed and becomes the
                    // chooser target, and [A, B] go into EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), getString(R.string.sharePopupTitle));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                    startActivity(chooserIntent);
                } else {
                    // Reached only when app candidates were found but building every one of their
                    // intents threw.
                    CustomToastFactory.createCustomToast(this, "No supported applications found to share", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A first visible row greater than the previous one (scrolling down, for example from 3 to 5)
     * slides the mini player out; a smaller one slides it back in; an equal one does nothing. The
     * visibility checks stop the animation from replaying.
     */
    public void handlePlayerOnScroll(int firstVisibleItem, int prevPosition) {
        try {
            if (firstVisibleItem > prevPosition) {
                if (miniPlayer.getVisibility() == View.VISIBLE) {
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_out_bottom));
                    miniPlayer.setVisibility(View.GONE);
                }
            } else if (firstVisibleItem < prevPosition) {
                if (miniPlayer.getVisibility() == View.GONE) {
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pull_in_bottom));
                    miniPlayer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the layout has no mini player, leaving mSeekbar null. Otherwise it makes
     * the player visible and wires the queue, open-player and pause buttons.
     */
    public void initMiniPlayer() {
        miniPlayer = findViewById(R.id.master_player);
        if (miniPlayer == null)
            return;

        mSeekbar = (SeekBar) findViewById(R.id.seek_mini);

        miniPlayer.setVisibility(View.VISIBLE);
        findViewById(R.id.queueBtn).setOnClickListener(v -> {
            NavigationHelper.gotoActivity(PostLogedInActivity.this, QueueActivity.class, false, 0);
            PostLogedInActivity.this.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);
        });


        // Navigation fires on touch-down, and ACTION_UP only clears the highlight. Returning true
        // consumes the event, so no click is generated as well.
        findViewById(R.id.openPlayerBtn).setOnTouchListener((v, m) -> {
            try {
                Log.d("Fendavex", String.valueOf(m.getAction()));
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(getResources().getColor(R.color.semi_main));
                        NavigationHelper.gotoTabbedSection(PostLogedInActivity.this, PlayerActivity.class, false, false, 0, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        break;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        });


        // While the service reports playing, this pauses through onPlaybackEnded. Otherwise it
        // resumes only when online or when the current item is a user-offline track: a position
        // above 0 resumes from the pause, and a position of 0 replays the track from the start.
        findViewById(R.id.miniPlayerPauseBttn).setOnClickListener(v -> {
            if (getIsBound()) {
                if (getBoundService().isPlaying()) {
                    getBoundService().onPlaybackEnded();
                } else if ((!_settings.isOffline() || (CurrentPlayedItem.getInstance().getItem() != null && CurrentPlayedItem.getInstance().getItem().getDownloadInfo().getIsOffline() == 1))) {  // If not offline mode or offline mode and it is the user-offline track
                    if (getBoundService().getPlayer2().getCurrentPosition() > 0)
                        getBoundService().resumeFromPause();
                    else
                        getBoundService().replayCurrentTrack();
                }
            }
        });

        log.info("PostLogedInActivity set player");

        try {
            // Consuming every touch makes the bar display-only, so it changes only through
            // progress events and afterServiceConnected.
            findViewById(R.id.seek_mini).setOnTouchListener((v, event) -> {
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stopped, paused and error states show the play icon; playing and buffering show the pause
     * icon; any other state leaves the icon unchanged.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    ((ImageView) findViewById(R.id.miniPlayerPauseBttn)).setImageResource(R.drawable.play_miniplayer);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    ((ImageView) findViewById(R.id.miniPlayerPauseBttn)).setImageResource(R.drawable.pause_miniplayer);
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    ((ImageView) findViewById(R.id.miniPlayerPauseBttn)).setImageResource(R.drawable.play_miniplayer);
                    break;
            }
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }

    };


    /**
     * Redraws the mini player from CurrentPlayedItem: cover art, preview badge, names, play/pause
     * icon, visibility, and the queue and seek controls. It is called after binding, on resume and
     * on track events, and any exception is only logged.
     */
    public void updateMiniPlayer() {

        try {
            if (miniPlayer == null)
                miniPlayer = findViewById(R.id.master_player);

            CurrentPlayedItem cpi = CurrentPlayedItem.getInstance();
            ImageView imageView = findViewById(R.id.coverImage);

            // Clears a highlight that the touch-down handler on openPlayerBtn may have left set.
            findViewById(R.id.openPlayerBtn).setBackgroundColor(Color.parseColor("#00000000"));

            if (cpi != null && cpi.getItem() != null && cpi.getItem().getTrackInfo() != null) {
                // DATA caching keeps the downloaded image bytes on disk, and dontAnimate together
                // with the cross-fade transition controls how the new cover replaces the old one.
                RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA);

                ComponentLookup.getComponent(this).load(cpi.getItem().getTrackInfo().getImageUrl())
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);

                if (cpi.getItem().getDownloadInfo().getIsPreview() == 1)
                    findViewById(R.id.mini_player_preview_icon).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.mini_player_preview_icon).setVisibility(View.GONE);

                // In radio mode 2 the second line shows the album name instead of the artist name.
                if (getBoundService().getQueuePlayer() != null && ((QueuePlayer) getBoundService().getQueuePlayer()).getQueueDetails().getRadioMode() == 2) {
                    ((TextView) findViewById(R.id.trackname)).setText(cpi.getItem().getTrackInfo().getTrackName());
                    ((TextView) findViewById(R.id.artistname)).setText(cpi.getItem().getTrackInfo().getAlbumName());
                } else {
                    ((TextView) findViewById(R.id.trackname)).setText(cpi.getItem().getTrackInfo().getTrackName());
                    ((TextView) findViewById(R.id.artistname)).setText(cpi.getItem().getTrackInfo().getArtistName());
                }

                if (miniPlayer.getVisibility() != View.VISIBLE && showMiniPlayer) {
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pull_in_bottom));
                    miniPlayer.setVisibility(View.VISIBLE);
                }

                if (cpi.isPlaying())
                    ((ImageView) findViewById(R.id.miniPlayerPauseBttn)).setImageResource(R.drawable.pause_miniplayer);
                else
                    ((ImageView) findViewById(R.id.miniPlayerPauseBttn)).setImageResource(R.drawable.play_miniplayer);
            } else {
                // With no current track, the placeholder art and text are shown and a visible mini
                // player slides out.
                imageView.setImageBitmap(ArtworkDefaults.getMiniplayerPreload(this));
                ((TextView) findViewById(R.id.trackname)).setText(getString(R.string.currentTrack));
                ((TextView) findViewById(R.id.artistname)).setText("");

                if (miniPlayer.getVisibility() == View.VISIBLE) {
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_out_bottom));
                    miniPlayer.setVisibility(View.GONE);
                }
            }
            // Selecting the track name TextView is what lets a marquee-ellipsized TextView scroll
            // its text.
            findViewById(R.id.trackname).setSelected(true);
            // For example, radio mode 0 shows both the queue button and the seek bar, mode 1 hides
            // only the queue button, and mode 2 hides both.
            if (getBoundService().getQueuePlayer() != null) {
                findViewById(R.id.queueBtn).setVisibility(((QueuePlayer) getBoundService().getQueuePlayer()).getQueueDetails().getRadioMode() > 0 ? View.GONE : View.VISIBLE);
                mSeekbar.setVisibility(((QueuePlayer) getBoundService().getQueuePlayer()).getQueueDetails().getRadioMode() == 2 ? View.GONE : View.VISIBLE);
            }

        } catch (Exception e) {
            log.error("updateMiniPlayer", e);
        }
    }

    /**
     * Dismisses the current progress dialog, if any.
     */
    @Override
    public void dismissIndeterminateProgress() {
        // If are not running in the UI Thread move our execution to UI thread
        runOnUiThread(() -> {
            // The dialog needs to be non null and visible to dismiss
            if (getCurrentProgressDialog() != null && getCurrentProgressDialog().isShowing())
                getCurrentProgressDialog().dismiss();
            // The reference is cleared even when no dialog was showing, so the next
            // startIndeterminateProgress always creates a new one.
            setCurrentProgressDialog(null);
        });
    }

    /**
     * Display indeterminate progress popup if is doesn't already exists.
     */
    public void startIndeterminateProgress(final String progressNote) {
        // Shows a dialog only when none is tracked, so back-to-back calls produce a single dialog.
        // Because both methods post to the UI thread, start and dismiss apply in the order they
        // were called.
        runOnUiThread(() -> {
            if (getCurrentProgressDialog() == null)
                setCurrentProgressDialog(ProgressDialog.show(this, "", progressNote));
        });
    }

    public Boolean getShouldFinish() {
        return this.shouldFinish;
    }

    public void setShouldFinish(Boolean shouldFinish) {
        this.shouldFinish = shouldFinish;
    }

    /**
     * Any exception from the action bar helper, including one thrown before the helper has been
     * created, is only printed.
     */
    public void setFendavexActionBarTitle(String title) {
        try {
            _actionBarHelper.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second button opens the account screen.
     */
    public void showGetOfflineDialog() {
        TwoActionsDialog dialog = new TwoActionsDialog(this, R.layout.d_generic_two_buttons_top_v2);
        dialog.configure(R.string.PreviewModeHeaderTitle, R.string.PreviewModeHeaderText, R.string.Close, R.string.PreviewModeButtonText, new Action0() {
            @Override
            public void call() {
                NavigationHelper.gotoActivity(PostLogedInActivity.this, AccountActivity.class, false, 0);
            }
        });
        dialog.show();
    }

    /**
     * Runs off the main thread through FendavexAsynTask. It prepends a synthetic "all genres" item
     * with id 0 and marks every item selected. For example, a database holding Rock (5) and Pop
     * (7) gives [All (0), Rock (5), Pop (7)], all selected. Returns null when the database has no
     * genres or the read throws.
     */
    private List<GenreFilterInfo> getDbGenreFilters() {
        try {
            List<GenreInfo> genresFromDb = Factory.get(IMusicDataDal.class).getGenres();
            if (genresFromDb != null && genresFromDb.size() > 0) {
                List<GenreFilterInfo> genreFilterInfos = new ArrayList<>();
                GenreInfo allGenres = new GenreInfo();
                allGenres.setName(getString(R.string.allGenresDropDown));
                allGenres.setGenreId(0);
                GenreFilterInfo allGenresInfo = new GenreFilterInfo();
                allGenresInfo.setFilterID(0);
                allGenresInfo.setInfo(allGenres);
                allGenresInfo.setSelected(true);
                genreFilterInfos.add(allGenresInfo);
                for (GenreInfo genre : genresFromDb) {
                    // A genre that fails while being wrapped is skipped, and the rest of the list
                    // is still returned.
                    try {
                        GenreFilterInfo genreFilterInfo = new GenreFilterInfo();
                        genreFilterInfo.setFilterID(genre.getGenreId());
                        genreFilterInfo.setInfo(genre);
                        genreFilterInfo.setSelected(true);
                        genreFilterInfos.add(genreFilterInfo);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                return genreFilterInfos;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public SlidingUpPanelLayout getSlideUpPanel() {
        return slideLayout;
    }

    public List<GenreFilterInfo> getGenreFilters() {
        return genreFilters;
    }


    /**
     * Records the screen type, sets the panel's buttons and title for it, fills the list and then
     * expands the panel. Type 20 shows only Done; types 10 and 30 to 70 show only Cancel; any
     * other type keeps the previous buttons and title.
     */
    public void openFiltersList(int fromScreenType, List<GenreFilterInfo> artistGenres) {
        try {
            screenType = fromScreenType;

            switch (screenType) {
                case 20:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.GONE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.tabWhatsNew));
                    break;
                case 10:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.tabCharts));
                    break;
                case 30:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.tabMyTracks));
                    break;
                case 40:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.tabMyArtists));
                    break;
                case 50:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.tabMyAlbums));
                    break;
                case 60:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText("Genre styles");
                    break;
                case 70:
                    findViewById(R.id.btnFilterBarCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnFilterBarDone).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.filterBarTitle)).setText(getString(R.string.artist_choices));
                    break;
            }

            setFiltersAdapter(artistGenres);

            getSlideUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the prompt views and the list for the current screen type. A null or empty list
     * leaves the previous adapter in place.
     */
    private void setFiltersAdapter(List<GenreFilterInfo> artistGenres) {
        try {
            switch (screenType) {
                case 10: {
                    findViewById(R.id.txtTopFilterPrompt).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtNewFilterPrompt).setVisibility(View.GONE);
                    break;
                }
                case 20: {
                    findViewById(R.id.txtNewFilterPrompt).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtTopFilterPrompt).setVisibility(View.GONE);

                    for (GenreFilterInfo genreFilterInfo : genreFilters) {
                        // For example, [All (0), Rock (in collection), Pop (not in collection)]
                        // leaves All and Rock selected. This loop never selects an item again, so
                        // items unselected earlier stay unselected.
                        if (genreFilterInfo.getFilterID() != 0 && !genreFilterInfo.getInfo().getInUserCollection()) {
                            genreFilterInfo.setSelected(false); // unselect all but the "all genres" item and the user's genres
                        }
                    }

                    break;
                }
                // Types 30 to 70 hide the whole prompt area.
                case 70:
                case 60:
                case 50:
                case 40:
                case 30:
                    findViewById(R.id.promptsLayout).setVisibility(View.GONE);
            }

            // Type 70 shows the list the caller passed in and keeps it in artistFilters for the
            // click handler; every other type shows the shared genreFilters.
            if (screenType == 70) {
                if (artistGenres != null && artistGenres.size() > 0) {
                    artistFilters = artistGenres;
                    genresList.setAdapter(new GenreFilterAdapter(PostLogedInActivity.this, artistGenres, screenType));
                }
            } else {
                if (genreFilters != null && genreFilters.size() > 0) {
                    genresList.setAdapter(new GenreFilterAdapter(PostLogedInActivity.this, genreFilters, screenType));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search box with the recent searches, whether or not hasSearch is true for this
     * screen.
     */
    public void openSearchView() {
        searchView.open(R.id.action_search, PostLogedInActivity.this, _settings.getRecentSearches());
    }
}
