/*
 * Synchronizes cached library data with the server on each timer run, but only for a signed-in,
 * online user. A run sends offline fan actions and submits a stored subscription purchase. It then
 * fetches the collection revision and syncs genres, playlists, my tracks and likes through
 * DataCacheManager. Finally it saves the fetched revision to user settings. The playlist and
 * my-tracks steps skip work when the fetched revision equals the saved one, while the genre and
 * like syncs are throttled by static timestamps. Failed service calls invoke scheduleRetry(5), and
 * successful ones invoke resetRetry on the base class.
 */
package com.fendavex.music.AndroidServices.actors;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendavex.music.common.DataCacheManager;
import com.fendavex.music.common.MainApplication;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.RevisionInfo;
import com.music.shared.services.LibraryService;
import com.music.shared.services.SubscriptionService;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IUserSettings;

import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

public class DataCacheActor extends TimerActorBase {

    public static HashMap<String, Action1<List<UUID>>> pendingCallbacks = new HashMap<String, Action1<List<UUID>>>();
    private IMusicDataDal musicDataDal = Factory.getInstance(IMusicDataDal.class);
    private IUserSettings userSettings = Factory.getInstance(IUserSettings.class);
    /**
     * These timestamps are static, so every instance shares them. They advance only when the
     * matching sync returns true, and a run skips that sync while the stamp is later than
     * TimeUtils.now().plus(-120).
     */
    private static TimeUtils lastGenreUpdate = TimeUtils.now().minus(10);
    private static TimeUtils lastLikeUpdate = TimeUtils.now().minus(10);
    private Context context;
    /**
     * Holds the revision fetched in the current run; it is saved and cleared at the end of the
     * run. When the fetch fails it stays null, and both revision checks then fall through to a
     * full sync.
     */
    private RevisionInfo revisionInfo;

    public DataCacheActor(Context ctx) {
        super("DataCacheActor");
        context = ctx;
    }

    /**
     * Reads a colon-separated string of four fields (order id, item id, user id, message) from
     * getSearchHistory(). It submits that string as a subscription when the user id is blank or
     * equals the signed-in user. For example, "a:b::m" splits into four fields with an empty user
     * id, so it is submitted. "a:b:c:" splits into only three fields, because String.split drops
     * trailing empty strings, so index 3 throws into the outer catch.
     */
    private void syncGooglePlaySubscription()
    {
        try
        {
            if (userSettings.getUserId().equals(EmptyUUID.emptyUuid()) || userSettings.isOffline())
            {
                return;
            }

            String purchaseInfo = userSettings.getSearchHistory();
            _logger.error("Shared Preferences GooglePlaySubscriptionIdentifiers: " + purchaseInfo);
            if (!Utils.isNullOrEmpty(purchaseInfo))
            {
                String[] purchaseInfoArray = purchaseInfo.split(":");
                String userOrderId = purchaseInfoArray[0];
                String itemId = purchaseInfoArray[1];
                String userId = purchaseInfoArray[2];
                String message = purchaseInfoArray[3];

                UUID uid = EmptyUUID.emptyUuid();
                if (!Utils.isNullOrEmpty(userId))
                {
                    // A malformed id makes UUID.fromString throw. The outer catch prints it, and
                    // the heartbeat broadcasts are skipped.
                    uid = UUID.fromString(userId);
                }
                if (userSettings.getUserId().equals(uid) || uid.equals(EmptyUUID.emptyUuid()))
                {
                    try {
                        SubscriptionService subService = new SubscriptionService();
                        AjaxResult<String> subResult = subService.setGoogleSubscription(userOrderId, itemId, message);
                        // On success, the country code is cleared, the subscription is reset and
                        // the retry state is reset. An error reply schedules a retry instead.
                        if (!subResult.hasError())
                        {
                            userSettings.setCountryCode("");
                            userSettings.resetSubscription();
                            resetRetry();
                        }
                        else
                            scheduleRetry(5);
                        // Submissions with a blank user id also record an analytics event chosen
                        // by package type. The Ca case breaks and goes on to the broadcasts, and
                        // any other package type records nothing.
                        if (uid.equals(EmptyUUID.emptyUuid())) {
                            switch (Factory.getInstance(IPackageSettings.class).getPackageType()) {
                                // the US and AU flows end here without the heartbeat broadcasts
                                case Au:
                                    trackEvent("subscription", "AUFlow", "SubscriptionCompleted");
                                    return;
                                case US:
                                    trackEvent("subscription", "USAflow", "SubscriptionCompleted");
                                    return;
                                case Ca:
                                    trackEvent("subscription", "CAFlow", "SubscriptionCompleted");
                                    break;
                            }
                        }
                    }
                    catch (UncheckedIOException e)
                    {
                        e.printStackTrace();
                        scheduleRetry(5);
                    }
                    catch (Exception e) {
                        _logger.error("SetGoogleSubscription Service ", e);
                    }
                }
            }

            // These two broadcasts are sent whenever the user check at the top passes, unless an
            // exception escaped or an Au or US return ended the method.
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp moves only when syncGenres returns true, so a failed sync is tried again on
     * the next run.
     */
    private void cacheGenreInfo() {
        if (lastGenreUpdate.after(TimeUtils.now().plus(-120)))
        {
           _logger.info("genre info is updated");
            return;
        }
        boolean genreUpdated = new DataCacheManager().syncGenres();
        if (genreUpdated)
        {
            lastGenreUpdate = TimeUtils.now();
        }
    }

    private void cacheUserInfo() {
        try
        {
            // The saved revision here is still the previous run's, because the run overwrites it
            // only at the end. A match ignoring case means my tracks are unchanged.
            if (revisionInfo != null && userSettings.getRevisionInfo() != null && revisionInfo.getMyTracksRevision().equalsIgnoreCase(userSettings.getRevisionInfo().getMyTracksRevision()))
                return;

            DataCacheManager dm = new DataCacheManager();
            boolean fav = dm.syncMyTracks();
            // The request time and synced flag are recorded only when syncMyTracks reports
            // success.
            if (fav == true)
            {
                userSettings.setLastMyTracksRequest(TimeUtils.now());
                userSettings.setMyTracksSynced(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void syncFanActions()
    {
        _logger.debug("syncFanActions");
        Log.d("Fendavex", "syncFanActions");
        DataCacheManager dm = new DataCacheManager();
        dm.syncFanOfflineActions();
    }

    /**
     * Pending playlist offline actions are pushed first. If any remain in the store afterwards,
     * the playlist download waits for a later run that empties them.
     */
    private void syncPlaylistActions()
    {
        try {
			DataCacheManager dm = new DataCacheManager();
			dm.syncPlaylistOfflineActions();
			List<PlaylistOfflineAction> actions = musicDataDal.getPlaylistOfflineActions();
			if (actions != null && actions.size() > 0)
				return;
	
			if (revisionInfo != null && userSettings.getRevisionInfo() != null && revisionInfo.getMyPlaylistsRevision().equalsIgnoreCase(userSettings.getRevisionInfo().getMyPlaylistsRevision()))
				return;
			new DataCacheManager().syncPlaylists();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Follows the same throttle as cacheGenreInfo, keyed to lastLikeUpdate and the syncFavorites
     * result.
     */
    private void cacheLikeInfo() {
        try
        {
            if (lastLikeUpdate.after(TimeUtils.now().plus(-120))) {
                _logger.info("like info is updated");
                return;
            }

            boolean likesUpdated = new DataCacheManager().syncFavorites();
            if (likesUpdated)
            {
                lastLikeUpdate = TimeUtils.now();
            }
        }
        catch (Exception ex) {
            _logger.info(ex.toString());
        }
    }


    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Log.d("Fendavex", "DataCacheActor: workToDo()");
                try {
                    // Returns at once when the base class reports the actor as not running.
                    if (!isRunning())
                        return;

                    if (userSettings.getUserId().equals(EmptyUUID.emptyUuid()) || userSettings.isOffline())
                        return;

                    // The revision must be fetched before syncPlaylistActions and cacheUserInfo,
                    // which compare it with the saved revision.
                    syncFanActions();

                    syncGooglePlaySubscription();

                    try {
                        LibraryService service = new LibraryService();
                        AjaxResult<RevisionInfo> result = service.getCollectionRevision();
                        if (result != null && !result.hasError()) {
                            resetRetry();
                            revisionInfo = result.getResult();
                        }
                        else
                            scheduleRetry(5);
                    } catch (Exception ex) {
                        scheduleRetry(5);
                        ex.printStackTrace();
                    }

                    cacheGenreInfo();

                    syncPlaylistActions();

                    cacheUserInfo();

                    cacheLikeInfo();

                    // Saving after all the steps makes the next run compare against this run's
                    // revision. Clearing it stops a stale value from being reused when the next
                    // fetch fails.
                    if (revisionInfo != null) {
                        userSettings.setRevisionInfo(revisionInfo);
                        revisionInfo = null;
                    }
                } catch (Exception ex) {
                    _logger.error("CacheMyData", ex);
                }
            }
        };
    }

    /**
     * Casts the application context to MainApplication and records the event with a value of 1. A
     * failed cast or call is printed and ignored.
     */
    private void trackEvent(String category, String action, String label)
    {
        try {
            ((MainApplication) MainApplication.getAppContext()).trackEvent(category, action, label, 1L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
