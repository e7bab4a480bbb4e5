/*
 * Entry activity for launches from a push notification, a deep link or a campaign link. process
 * runs on a background task: it refreshes the session, and runRulesForTypeAndId turns the intent's
 * referrer, its "type"/"id" extras or its URL path into a deep-link type and id kept in shared
 * settings. On completion, decideActivityToOpen acknowledges any push and picks a screen.
 * checkMmbIntent reads the stored type and id back and navigates, clearing the stored link on most
 * branches. A user with no id or no session is sent to the entry screen instead, and
 * updatePushState and the event senders record push and campaign analytics on the side.
 */
package com.fendavex.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fendavex.music.AndroidServices.Analytics.CampaignTrackingReferrer;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.activities.radio_section.RadioSectionActivity;
import com.fendavex.music.activities.tastemaker_section.TasteMakerActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.library.PlayActions;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.push.PushInfo;
import com.music.shared.model.push.PushStatusInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.MobilePlaylistTrack;
import com.music.shared.model.service.library.MobilePlaylistWithItems;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileTrack;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.CampaignService;
import com.music.shared.services.LibraryService;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings and logger fields are static, resolved once when the class loads, and shared with
 * the static methods that other activities call.
 */
public class BaseStartIntentActivity extends Activity {

    /**
     * Intent extra holding the PushInfo whose click is acknowledged.
     */
    public final static String EXTRA_PUSH_INFO = "EXTRA_PUSH_INFO";

    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(BaseStartIntentActivity.class);

    /**
     * Holds the deep-link type, id and autoplay flag between runRulesForTypeAndId and
     * checkMmbIntent, which run at different times.
     */
    protected static IUserSettings settings = Factory.resolve(IUserSettings.class);

    protected static IPhoneSettings phoneSettings = Factory.resolve(IPhoneSettings.class);

    /**
     * Constant names must match the stored type string exactly, case included, because valueOf is
     * used on it; e.g. a stored "Album" passes the case-insensitive checks above it, then valueOf
     * throws, the exception is caught, and the method returns false.
     */
    public enum PushType {
        album,
        artist,
        topcharts,
        topchartssubscription,
        subscription,
        login,
        track,
        playlist,
        radio
    }

    /**
     * Returns true only when it navigated. Track and radio return early and leave the stored link
     * in place; every other type clears type, id and autoplay first and then dispatches on the
     * local copies. An empty type navigates nowhere and returns false, and a null stored type
     * throws and is caught, also returning false.
     */
    public static boolean checkMmbIntent(Activity activity) {
        boolean Result = false;
        try {
            String pushType = settings.getDeepLinkType();
            String pushData = settings.getDeepLinkId();

            // The pending push is read here; the branch below that handles it, or the screen it
            // opens, clears it.
            settings.setDeepLinkingChecked(true);

            // For track, album and playlist links, the push's track list is refreshed on a
            // separate thread before navigation, without waiting for it.
            if (pushType.equalsIgnoreCase("track") || pushType.equalsIgnoreCase("album") || pushType.equalsIgnoreCase("playlist"))
                updatePushState(pushData);

            if (pushType.toLowerCase().equals("track")) {
                NavigationHelper.gotoTabbedSection(activity,
                        PlayerActivity.class, false, true, 0, true);
                return true;
            } else if (pushType.toLowerCase().equals("radio")) {
                // When broadcast radio is unavailable, the pending push is cleared and home is
                // shown with an unavailable notice; the method still returns true.
                if (!settings.isBroadcastRadioAvailable()) {
                    settings.clearPendingPush();
                    NavigationHelper.gotoHome(activity);
                    new PlayActions().showRadioUnavailable();
                } else
                    NavigationHelper.gotoRadioSection(activity,
                            RadioSectionActivity.class, true, 0, true);
                return true;
            } else {
                Log.d("Fendavex", "clear BaseStartIntentActivity");
                settings.setDeepLinkType("");
                settings.setDeepLinkId("");
                settings.setDeepLinkAutoPlay(false);
            }
            if (!pushType.equalsIgnoreCase("")) {
                PushType startActivity = PushType.valueOf(pushType);
                switch (startActivity) {
                    case artist:
                        // A non-numeric id throws NumberFormatException, which the outer catch
                        // handles, so the method returns false.
                        int artistId = Integer.valueOf(pushData);
                        log.info("StartIntentActivity: artist passed " + artistId);
                        NavigationHelper.startArtistActivity(activity, artistId, "", true);


                        // The artist, album and playlist branches finish the calling activity
                        // themselves; the other branches pass true as the third argument of
                        // gotoActivity.
                        activity.finish();
                        Result = true;
                        break;
                    case album:
                        int albumId = Integer.valueOf(pushData);
                        log.info("StartIntentActivity: AlbumId passed " + albumId);
                        NavigationHelper.startAlbumActivity(activity, albumId, "", true);


                        activity.finish();
                        Result = true;
                        break;
                    case playlist:
                        // The id must be a UUID string; any other value throws
                        // IllegalArgumentException, which is caught below.
                        UUID PlaylistId = java.util.UUID.fromString(pushData);
                        NavigationHelper.startPlaylistActivity(activity, PlaylistId, "", false, true);


                        activity.finish();
                        Result = true;
                        break;
                    case topcharts:
                        NavigationHelper.gotoActivity(activity, HomeActivity.class, true, 1);
                        Result = true;
                        break;
                    case topchartssubscription:
                        NavigationHelper.gotoActivity(activity, HomeActivity.class, true, 3);
                        Result = true;
                        break;
                    case subscription:
                        NavigationHelper.gotoActivity(activity, AccountActivity.class, true, 0);
                        // A non-empty id, such as "renew" from renewal links, is reported as an
                        // sms click and an empty id as a push click.
                        sendRenewalClickEvent(!Utils.isNullOrEmpty(pushData));
                        Result = true;
                        break;
                    case login:
                        NavigationHelper.gotoActivity(activity, EnterActivity.class, true, 0);
                        Result = true;
                        break;
                    default:
                        break;
                }
                // Runs after the switch for any type that valueOf accepted.
                sendDeepLinkEvent();
            }
        } catch (Exception ex) {
            log.error("error when CheckMmbIntent", ex);
        }
        return Result;
    }

    /**
     * The push click is acknowledged before the login check, so it is sent whether or not the user
     * is signed in. If an exception occurs, the user goes to the taste-maker screen when it is
     * unseen and home otherwise.
     */
    private void decideActivityToOpen(final Intent intent) {
        try {
            PushInfo push = intent.getParcelableExtra(EXTRA_PUSH_INFO);
            sendClickedAcknowledgement(push);

            if (settings.getUserId().equals(EmptyUUID.emptyUuid()) || settings.getSecureSession() == null) {
                log.info("StartIntentActivity: No userId");

                NavigationHelper.gotoActivity(this, EnterActivity.class, true, 0);

            } else {
                if (!checkMmbIntent(this)) {
                    NavigationHelper.gotoHome(this);
                }
            }
        } catch (Exception ex) {
            log.error("error when Process StartIntentActivity", ex);
            if (!settings.isTasteMakerSeen()) {
                NavigationHelper.gotoActivity(this, TasteMakerActivity.class, false, 0);
            } else {
                NavigationHelper.gotoHome(this);
            }
        }
    }

    /**
     * The background call refreshes the session before parsing the intent and always returns null;
     * decideActivityToOpen runs from the completion callback. No error or timeout handler is
     * passed.
     */
    private void process(final Intent intent) {
        new FendavexAsynTask<Boolean>(new Func0<Boolean>() {

            @Override
            public Boolean call() {
                settings.refreshSessionInformation();
                runRulesForTypeAndId(intent);
                return null;
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean obj) {
                decideActivityToOpen(intent);
            }

        }, null, null).execute();
    }

    /**
     * The referrer comes from the "referrer" extra, or else from the URL's referrer query
     * parameter, and is applied even when null. A non-empty "type" extra takes priority over the
     * URL path, and type "radio" also turns on autoplay.
     */
    private void runRulesForTypeAndId(final Intent intent) {
        try {
            String referrer = null;
            if (intent.hasExtra("referrer")) {
                referrer = intent.getStringExtra("referrer");
            }

            if (referrer == null && intent.getData() != null) {
                referrer = intent.getData().getQueryParameter("referrer");
            }

            Log.d("Fendavex", "referrer");
            CampaignTrackingReferrer.applyReferrerParams(referrer);

            String type = intent.getStringExtra("type");

            if (!Utils.isNullOrEmpty(type)) {
                String id = intent.getStringExtra("id");
                settings.setDeepLinkType(type);
                settings.setDeepLinkId(!Utils.isNullOrEmpty(id) ? id : "");

                if (type.equals("radio")) {
                    settings.setDeepLinkAutoPlay(true);
                }

            } else {
                // Deep link paths carry the item type and id
                if (intent.getData() != null && intent.getData().getPath().toLowerCase().startsWith("/track/")) {
                    String path = intent.getData().getPath().toLowerCase();
                    // Path is lowercased first. "/track/123/song" matches with group 1 "123";
                    // "/track/abc" also matches, because \d* accepts nothing, so the stored id
                    // becomes "".
                    String regex = "/track/(\\d*)/?(.*)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(path);

                    if (matcher.matches() && matcher.groupCount() > 1) {
                        settings.setDeepLinkType("track");
                        settings.setDeepLinkId(matcher.group(1));
                    }
                } else if (intent.getData() != null && intent.getData().getPath().toLowerCase().startsWith("/artist/")) {
                    String path = intent.getData().getPath().toLowerCase();
                    String regex = "/artist/(\\d*)/?(.*)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(path);

                    if (matcher.matches() && matcher.groupCount() > 1) {
                        settings.setDeepLinkType("artist");
                        settings.setDeepLinkId(matcher.group(1));
                    }
                } else if (intent.getData() != null && intent.getData().getPath().toLowerCase().startsWith("/album/")) {
                    String path = intent.getData().getPath().toLowerCase();
                    String regex = "/album/(\\d*)/?(.*)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(path);

                    if (matcher.matches() && matcher.groupCount() > 1) {
                        settings.setDeepLinkType("album");
                        settings.setDeepLinkId(matcher.group(1));
                    }
                } else if (intent.getData() != null && (intent.getData().getPath().toLowerCase().startsWith("/playlist/") ||
                        intent.getData().getPath().toLowerCase().startsWith("/playlists/"))) {
                    // "/playlists/ab12-..." splits into "", "playlists" and the id, so parts[2] is
                    // the playlist UUID; UUID.fromString accepts the lowercased form.
                    String[] parts = intent.getData().getPath().toLowerCase().split("/");
                    settings.setDeepLinkType("playlist");
                    settings.setDeepLinkId(parts[2]);

                } else if (intent.getData() != null && intent.getData().getPath().toLowerCase().startsWith("/radio/")) {
                    // "/radio/x/42" splits into "", "radio", "x", "42", so parts[3] is "42"; a
                    // path with only "/radio/x" throws ArrayIndexOutOfBoundsException, which is
                    // caught, and no link is stored.
                    String[] parts = intent.getData().getPath().toLowerCase().split("/");
                    settings.setDeepLinkType("radio");
                    settings.setDeepLinkId(parts[3]);

                } else if (intent.getData() != null && intent.getData().getPath().toLowerCase().startsWith("/h/renew")) {
                    // checkMmbIntent reads the "renew" id as non-empty and reports an sms renewal
                    // click.
                    settings.setDeepLinkType(PushType.subscription.toString());
                    settings.setDeepLinkId("renew");
                } else {
                    // Any other link is resolved as a campaign
                    String path = intent.getData().getQuery() != null && !(intent.getData().getQuery().equals(""))
                            ? intent.getData().getPath() + "?" + intent.getData().getQuery()
                            : intent.getData().getPath();

                    CampaignService.CampainModel campaign = (CampaignService.CampainModel) new CampaignService().getCampaign(path).getResult();
                    CampaignTrackingReferrer.applyReferrerParams(campaign.getReferrer());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each launch runs process; onNewIntent repeats it when a running instance is reused.
        process(getIntent());
    }

    /**
     * The acknowledgement goes out on its own thread, and only when the notification id is
     * non-empty. For categories 32, 31, 36 and 39, event 81 is sent once per notification id: it
     * is skipped when the stored status already has the same id (ignoring case); otherwise the
     * status is replaced with this push and the click time. "preview" is true when the streaming
     * expiry is before now.
     */
    private void sendClickedAcknowledgement(PushInfo push) {
        try {
            if (push != null) {
                final String NotificationGuid = push.getNotificationId();

                HashMap<String, Object> params = new HashMap<String, Object>();

                new Thread(() -> {
                    try {
                        if (!Utils.isNullOrEmpty(NotificationGuid)) {
                            new AuthenticationService().sendNotificationClickedAck(NotificationGuid);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();

                if (push.getPushCategory() == 32
                        || push.getPushCategory() == 31
                        || push.getPushCategory() == 36
                        || push.getPushCategory() == 39) {
                    PushStatusInfo status = settings.getPushStatus();
                    if (status == null || !status.getPushItem().getNotificationId().equalsIgnoreCase(push.getNotificationId())) {
                        params.put("pushInfo", push);
                        params.put("loggedin", settings.getUserId() != null && !settings.getUserId().equals(EmptyUUID.emptyUuid()));
                        if (settings.getSecureSession() != null) {
                            params.put("preview", settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().isBefore(TimeUtils.now()));
                        }
                        EventTracker.trackEvent(81, params, null);

                        status = new PushStatusInfo();
                        status.setDateClicked(TimeUtils.now());
                        status.setPushItem(push);
                        settings.setPushStatus(status);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Event 70 carries the role and the free flag for installs from a deeplink campaign; with no
     * session, the call chain throws, the exception is caught, and no event is sent.
     */
    public static void sendDeepLinkEvent() {
        try {
            String sid = settings.getInstallCampaign();
            if (!Utils.isNullOrEmpty(sid) && sid.toLowerCase().contains("deeplink")) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sid", sid);
                params.put("role", settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getRole());
                params.put("isFree", settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getIsFree());
                EventTracker.trackEvent(70, params, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            log.info("StartIntentActivity: OnNewIntent");

            // A push or link sent to the running instance goes through the same background
            // processing as in onCreate.
            process(intent);
            super.onNewIntent(intent);
        } catch (Exception ex) {
            log.error("OnNewIntent", ex);
        }
    }

    /**
     * Nothing is sent for the two listed network operator codes; any other operator gets event 42
     * with the click type.
     */
    private static void sendRenewalClickEvent(boolean isSMS) {
        try {
            if (phoneSettings.getNetworkOperator().equalsIgnoreCase("51028") || phoneSettings.getNetworkOperator().equalsIgnoreCase("51009"))
                return;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", isSMS ? "sms" : "push");
            EventTracker.trackEvent(42, params, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once and does its work on a new thread. It acts only when the stored push's first
     * parameter equals the id, ignoring case. Category 32 uses the id itself as the track list, 36
     * loads the playlist's tracks and 31 the album's. Any other category, or an empty result,
     * leaves the list empty, and the status is saved back only when at least one track was found.
     */
    public static void updatePushState(final String pushID) {
        try {
            new Thread(() -> {
                try {
                    PushStatusInfo push = settings.getPushStatus();
                    if (push != null && push.getPushItem() != null) {
                        if (push.getPushItem().getParameters()[0].equalsIgnoreCase(pushID)) {
                            List<String> tracks = new ArrayList<>();

                            switch (push.getPushItem().getPushCategory()) {
                                case 32:
                                    tracks.add(pushID);

                                    break;
                                case 36:
                                    AjaxResult<MobilePlaylistWithItems> playlist = new LibraryService().getPlaylist
                                            (java.util.UUID.fromString(pushID));
                                    if (playlist != null && !playlist.hasError() && playlist.getResult() != null && playlist.getResult().getItems() != null) {
                                        for (MobilePlaylistTrack track : playlist.getResult().getItems()) {
                                            tracks.add(String.valueOf(track.getTrackId()));
                                        }
                                    }

                                    break;
                                case 31:
                                    AjaxResult<MobileAlbum> album = new StoreService().getAlbumDetails(Integer.parseInt(pushID));
                                    if (album != null && !album.hasError() && album.getResult() != null && album.getResult().getTracks() != null) {
                                        for (MobileTrack track : album.getResult().getTracks()) {
                                            tracks.add(String.valueOf(track.getTrackId()));
                                        }
                                    }

                                    break;

                            }

                            if (tracks.size() > 0) {
                                push.setTrackIDs(tracks.toArray(new String[0]));
                                settings.setPushStatus(push);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
