/*
 * Keeps device-wide and per-user app settings in two stores: the private "usersettings"
 * SharedPreferences file, reached through getPreference and setPreference, and a usersettings
 * database table keyed by user id and setting name, reached through getSettingFromDatabase and
 * saveSettingToDatabase. Many getters cache their value in a field on first read, and the matching
 * setter updates the field and the store together; clearUserCaches and resetSubscription drop some
 * of these caches so the next read goes back to storage. Database-backed settings follow the
 * current userId: with EmptyUUID.emptyUuid(), reads give defaults and writes are skipped with a
 * warning. Connection flags are probed once in the constructor and afterwards change only through
 * their setters, while getSessionId and refreshSessionInformation renew the session through
 * AuthenticationService.
 */
package com.music.shared.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.DatabaseHandler;
import com.music.shared.dal.DbExpressionHelper;
import com.music.shared.dal.DbParam;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.BitrateTypes;
import com.music.shared.model.GoogleSubscriptionInfo;
import com.music.shared.model.MyTracksSortingTypes;
import com.music.shared.model.PopupModel;
import com.music.shared.model.UserDTO;
import com.music.shared.model.application.EqPresetInfo;
import com.music.shared.model.application.LaunchInfo;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.push.PushStatusInfo;
import com.music.shared.model.service.authentication.ApplicationConfig;
import com.music.shared.model.service.authentication.ConfigurationInfo;
import com.music.shared.model.service.authentication.MusicRole;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.authentication.UserInitialPromo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.RevisionInfo;
import com.music.shared.model.service.mtn.MtnBundleStatus;
import com.music.shared.model.service.orange.Mp3PackageStatusDto;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.deserialization.DateTimeDeserializer;
import com.music.shared.services.serialization.DateTimeSerializer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Each instance keeps its own cached fields, apart from the three static flags, so values cached
 * by one instance are not seen by another until that one reads the store again.
 */
public class UserSettings implements IUserSettings {
    /**
     * Guards updateConnectionState so the network probe runs at most once per instance; it is read
     * and set only while holding the initCR lock.
     */
    private boolean isInitialized = false;
    /**
     * Static lock object for updateConnectionState, so the check-and-set of isInitialized is
     * serialized across every instance, not just within one.
     */
    private static String initCR = "CR";
    /**
     * Null until isFirstTimeLaunch or setFirstTimeLaunch fills it, so null means "not yet read
     * from preferences", not false.
     */
    private Boolean isFirstTimeLaunch;
    /**
     * Held in memory only and never persisted; setNotPremiumPopupShown sets it and clearUserCaches
     * resets it to false.
     */
    private boolean showNotPremiumSubscriberPopupInSession;
    /**
     * Set by updateConnectionState and afterwards only by setWifiConnected; nothing re-probes the
     * network.
     */
    private Boolean isWifiConnected = false;
    private Boolean isMobileConnected = false;
    /**
     * On a mobile network this starts as the result of isMobileStreamingAllowed, not as whether
     * the network is up; isOffline combines it with isUserOffline.
     */
    private Boolean internet = false;
    private ILogger _logger = Factory.resolve(ILoggerFactory.class).createLogger(UserSettings.class);
    /**
     * Memory only; stays "unknown" until setMobileConnectionType is called.
     */
    private String mobileConnectionType = "unknown";
    /**
     * Filled lazily by getRecentSearches from the searchHistory preference and kept at five
     * entries or fewer by addRecentSearch.
     */
    private LinkedList<String> searchHistory = null;
    /**
     * Filled lazily by getNotificationIds; stays null while no list is stored.
     */
    private List<String> notificationIDs = null;
    private GoogleSubscriptionInfo googleSubscriptionInfo;
    private PushStatusInfo lastPushReceived;
    private LaunchInfo latestLaunchInfo;
    private RevisionInfo latestCollectionRevision;
    /**
     * Filled only by setMobileStreamingAllowed; isMobileStreamingAllowed reads it but never writes
     * it, and clearUserCaches resets it to null.
     */
    private Boolean runOver3G;
    private Boolean isUserOffline;
    private Boolean sGoogle;
    private Boolean areMyTracksSyncedWithDate;
    /**
     * Keys every database-backed setting; after setUserId the database getters read the new user's
     * rows, while values already cached in fields stay until clearUserCaches or resetSubscription
     * drops them.
     */
    private UUID userId;
    private String emailInUse;
    private String installCampaign;
    /**
     * Reused by getSessionId only while it is non-empty and the stored session date is recent;
     * otherwise reloaded from preferences.
     */
    private UUID sessionId;
    /**
     * Cached copy of the UserSecurityToken preference; becomes "" after reading an absent
     * preference, and null only after setSecurityToken(null).
     */
    private String securityToken;
    private String newEmail;
    private String minimobPushType;
    private String optInFlow;
    private boolean equalizerActive;
    /**
     * Stream bitrate cache; null means not yet read and is restored by clearUserCaches.
     */
    private BitrateTypes bitRate;
    private BitrateTypes downloadBitRate;
    private MyTracksSortingTypes myTracksSortingOrder;
    private TimeUtils lastTopTracksRequestDate;
    private TimeUtils lastNewReleasesRequestDate;
    private TimeUtils lastMyTracksRequestDate;
    private TimeUtils lastPlaylistsRequestDate;
    private Boolean hasUserRedeemACoupon;
    /**
     * Zero doubles as the not-loaded marker, so a stored count of 0 is re-read from the database
     * on every getLoginCount call.
     */
    private int noOfLogins;
    /**
     * Memory only; set and read through setPendingDownloadCount and getPendingDownloadCount.
     */
    private int pendingForDownloadTracks;
    /**
     * Memory only and starts true; setRefreshEnabled is its only writer.
     */
    private boolean refresh = true;
    private boolean hasCheckedDeepLinking;
    private SecureSession secureSession;
    private UserDTO receivedSmsCredentials;
    private EqPresetInfo userEqualizerPreset;
    private short lastBassSetting;
    private MtnBundleStatus latestMtnBundleStatus;
    private Mp3PackageStatusDto latestMp3PackageStatus;
    private TimeUtils sessionUpdatedDate;
    /**
     * Static, so the value is shared by every instance and returned as is by isMoPending.
     */
    private static boolean isMoPending = false;
    /**
     * Static like isMoPending and hasSeenMtnPopUp: shared by all instances, kept in memory only,
     * and back to false whenever the process starts again.
     */
    private static boolean hasSentLaunchEvent = false;
    private static boolean hasSeenMtnPopUp = false;
    /**
     * Cache for isMobileDownloadAllowed; not reset by clearUserCaches, only replaced by
     * setMobileDownloadAllowed.
     */
    private Boolean downloadOver3G;
    private Boolean hasSentMtnSms;
    /**
     * Memory only; getLatestCountryCodeEnteredByUser returns it and clearUserCaches resets it to
     * 0.
     */
    private int latestCountryCodeEnterByUser;
    private Boolean hasCancelledOnce;
    private boolean hasLoadedPromo;
    private UserInfo lastUserProfileInfo;

   /**
    * Application context resolved in the constructor; preferences, the database handler,
    * connectivity and file directories are all reached through it.
    */
   private Context context;

    /**
     * The user id must be loaded before updateConnectionState runs. On a mobile network that
     * method reads a per-user database setting through isMobileStreamingAllowed.
     */
    public UserSettings(){
        // Must be assigned first: getPreference on the next line and the connectivity probe both
        // read this.context.
        this.context = Factory.resolve(ApplicationContextFactory.class).appContext;
        // Parses the stored UserId, or the fallback text when none is stored; a stored value that
        // is not a valid UUID makes UUID.fromString throw and the constructor fail.
        this.userId = UUID.fromString(getPreference("UserId", "00000000-0000-0000-0000-000000000000"));
        updateConnectionState();
    }

    /**
     * Runs at most once per instance because of isInitialized. Later network changes reach the
     * fields only through setInternetAvailable, setMobileConnected and setWifiConnected.
     */
    private void updateConnectionState() {
        // Locks on the static initCR so the test-and-set of isInitialized cannot interleave with
        // another thread doing the same.
        synchronized (initCR) {
            if (this.isInitialized) {
                return;
            } else {
                // The flag is set before probing, so if the probe below throws, later calls still
                // return early and the probe is not retried.
                this.isInitialized = true;
            }

            // getActiveNetworkInfo returns null when there is no active default network; the next
            // check treats that as offline.
            ConnectivityManager connect = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
            // No network, a TYPE_DUMMY network, or a network that is not yet connected all count
            // as fully offline: every flag false.
            if (activeNetwork == null || activeNetwork.getType() == ConnectivityManager.TYPE_DUMMY ||
                    !activeNetwork.isConnected()) {
                this.isWifiConnected = false;
                this.isMobileConnected = false;
                this.internet = false;

            } else {
                // WiMAX and Ethernet are grouped with Wi-Fi, so isWifiConnected and internet
                // become true without consulting the user's mobile-streaming setting.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    this.isMobileConnected = false;
                    this.isWifiConnected = true;
                    this.internet = true;
                } else {
                    // Every other connected type, such as TYPE_MOBILE, is treated as a mobile
                    // connection.
                    this.isMobileConnected = true;
                    this.isWifiConnected = false;
                    // Here internet follows the user's mobile-streaming choice, so with that
                    // choice off isOffline reports offline on mobile data; with the empty user id
                    // it is always true.
                    this.internet = isMobileStreamingAllowed();
                }
            }

        }
    }

    /**
     * Only MEDIA_MOUNTED counts; states such as MEDIA_MOUNTED_READ_ONLY or MEDIA_REMOVED give
     * false.
     */
    private Boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fallback for every stored timestamp read here: a new TimeUtils passed through offset(10),
     * which callers format and parse back when nothing is stored.
     */
    public static TimeUtils getDefaultTimestamp() {
        return new TimeUtils().offset(10);
    }

    @Override
    public String getStoredAppVersion() {
        // Defaults to "0" when no version has been stored through setStoredAppVersion.
        return getPreference("AppVersion", "0");
    }

    @Override
    public String getDeepLinkId() {
        return getPreference("minimobExtra", "");
    }

    /**
     * Cached after the first read. Only setLastNewReleasesRequest and clearUserCaches change the cached value.
     */
    @Override
    public TimeUtils getLastNewReleasesRequest() {
        // Reads the per-user database row; with the empty user id, no row or an empty value, the
        // formatted default timestamp is parsed instead.
        if (this.lastNewReleasesRequestDate == null)
            this.lastNewReleasesRequestDate = TimeUtils.parse(this.getSettingFromDatabase(this.getUserId(), "lastnewreleasesrequest", TimeUtils.format(getDefaultTimestamp())));
        return this.lastNewReleasesRequestDate;
    }

    @Override
    public String getGcmRegistrationId() {
        return getPreference("GcmRegistrationID", "");
    }

    @Override
    public boolean isDeepLinkAutoPlay() {
        // Reads the same key that setDeepLinkAutoPlay writes; only "true", in any letter case,
        // parses to true.
        String x = getPreference("getMinimobExtraAutoplay", "false");
        return Boolean.parseBoolean(x);
    }

    @Override
    public TimeUtils getSessionUpdatedDate() {
        // Reads SessionUpdatedDate, which setSessionUpdatedDate writes. getSessionId compares against
        // this value.
        if (this.sessionUpdatedDate == null)
            this.sessionUpdatedDate = TimeUtils.parse(getPreference("SessionUpdatedDate", TimeUtils.format(getDefaultTimestamp())));
        return this.sessionUpdatedDate;
    }

    @Override
    public BitrateTypes getStreamBitrate() {
        // With the empty user id the stream bitrate is always Excellent and nothing is cached.
        if (this.getUserId().equals(EmptyUUID.emptyUuid())) return BitrateTypes.Excellent;
        // The stored value is a number: "0" maps to Excellent and any other number to Normal;
        // non-numeric text makes Integer.parseInt throw out of this getter.
        if (this.bitRate == null)
            this.bitRate = Integer.parseInt(this.getSettingFromDatabase(this.getUserId(), "bitrate", "0")) == 0 ? BitrateTypes.Excellent : BitrateTypes.Normal;
        return this.bitRate;
    }

    @Override
    public PushStatusInfo getPushStatus() {
        // Deserialized on every call rather than cached; Gson returns null for an absent
        // preference, which then replaces the field.
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
            Gson gson = gsonBuilder.create();
            this.lastPushReceived = (gson.fromJson(getPreference("lastPushReceived", null), PushStatusInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.lastPushReceived;
    }

    @Override
    public String getInstallCampaign() {
        try {
            // Caches only a non-null read, so while the preference is absent every call reads
            // preferences again.
            if (this.installCampaign == null)
                this.installCampaign = getPreference("installcampaign", null);
            return this.installCampaign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getColorScheme() {
        // Defaults to "1" until setColorScheme stores another scheme.
        return getPreference("colorScheme", "1");
    }

    @Override
    public LaunchInfo getLaunchInfo() {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
            Gson gson = gsonBuilder.create();
            // Deserialized on every call like getPushStatus; setLaunchInfo leaves the stored value
            // in place when given null.
            this.latestLaunchInfo = (gson.fromJson(getPreference("latestLaunchInfo", null), LaunchInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.latestLaunchInfo;
    }

    @Override
    public UUID getSessionId() {
        // Fast path: a cached, non-empty id whose SessionUpdatedDate is less than 15 from now, as
        // measured by TimeUtils.difference, is returned without touching preferences.
        if (this.sessionId != null && !this.sessionId.equals(EmptyUUID.emptyUuid()) && Math.abs(TimeUtils.difference(TimeUtils.now(), this.getSessionUpdatedDate())) < 15)
            return this.sessionId;
        // Otherwise the stored SessionId is reloaded into the cache, or the fallback text is
        // parsed when none is stored.
        this.sessionId = UUID.fromString(getPreference("SessionId", "00000000-0000-0000-0000-000000000000"));

        // A difference of 15 or more triggers a refresh only when a security token exists; for
        // example 20 refreshes and 5 does not. A failed refresh leaves the date unchanged, so the
        // next call tries again.
        if (Math.abs(TimeUtils.difference(TimeUtils.now(), this.getSessionUpdatedDate())) >= 15 && !Utils.isNullOrEmpty(getSecurityToken())) {
            refreshSessionInformation();
        }
        // Returns the id as it is after the refresh, which a successful login replaces and an
        // error id of 10 resets to the empty UUID.
        return this.sessionId;
    }

    @Override
    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    @Override
    public boolean isRefreshEnabled() {
        return this.refresh;
    }

    @Override
    public String getApplicationsProfileHash() {
        // Null when no hash has been stored; a failed read also gives null.
        try {
            return getPreference("lastApplicationsProfileHash", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isAppInstallationEventSent() {
        // Defaults to false until setAppInstallationEventSent stores true.
        return Boolean.parseBoolean(getPreference("HasSentAppInstallationEvent", "false"));
    }

    @Override
    public String getSplashId() {
        return getPreference("splashId", "");
    }

    @Override
    public int getLaunchCount() {
        // Non-numeric stored text makes parseInt throw; registerLaunch reads this and stores the
        // value plus one.
        return Integer.parseInt(getPreference("launchCount", "0"));
    }

    @Override
    public TimeUtils getLastPlaylistsRequest() {
        // Cached after the first read; setLastPlaylistsRequest and clearUserCaches are the only
        // code that changes the cached value.
        if (this.lastPlaylistsRequestDate == null)
            this.lastPlaylistsRequestDate = TimeUtils.parse(getSettingFromDatabase(getUserId(), "lastplaylistsrequest", TimeUtils.format(getDefaultTimestamp())));
        return this.lastPlaylistsRequestDate;
    }
    @Override
    public int getLoginCount() {
        if (this.noOfLogins == 0) {
            String s = this.getSettingFromDatabase(getUserId(), "noOfLogins", "0");
            // A non-numeric stored value makes Integer.parseInt throw out of getLoginCount.
            this.noOfLogins = Utils.isNullOrEmpty(s) ? 0 : Integer.parseInt(s);
        }
        return noOfLogins;
    }
    @Override
    public String getOptInFlow() {
        // The raw preference is cached even when it is "", so an absent value is read only once.
        if (optInFlow == null)
            optInFlow = getPreference("optInFlow", "");
        // The empty string is reported as null, so callers see null both when nothing was stored
        // and when setOptInFlow cleared it.
        return (optInFlow == null || optInFlow.equals("")) ? null : optInFlow;
    }
    @Override
    public boolean isTasteMakerSeen() {
        // Defaults to true when nothing is stored, so the taste maker counts as seen unless
        // setTasteMakerSeen(false) has run.
        return Boolean.parseBoolean(getPreference("HasSeenTasteMaker", "true"));
    }
    @Override
    public String getEmail() {
        // Cached on the first read, "" when absent; setEmail keeps cache and preference in step.
        if (this.emailInUse == null)
            this.emailInUse = getPreference("emailInUse", "");
        return emailInUse;
    }

    @Override
    public Boolean isMobileConnected() {
        return this.isMobileConnected;
    }
    @Override
    public String getAttributionId() {
        try {
            // The FbCookie preference that setAttributionId writes; "" when absent.
            return getPreference("FbCookie", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public long getReceivedTraffic() {
        // The stored text must be a whole number; anything else makes Long.parseLong throw.
        // setReceivedTraffic writes it.
        return Long.parseLong(getPreference("receivedTraffic", "0"));
    }
    @Override
    public boolean isEqualizerEnabled() {
        // The result comes from isSessionExpired on the stored secure session, so it is false when
        // no session is stored; hasActiveSubscription negates it.
        return isSessionExpired(this.getSecureSession());
    }
    @Override
    public boolean isShowFreeSubscriptionPopUp() {
        // Defaults to false until setShowFreeSubscriptionPopUp stores true.
        return Boolean.parseBoolean(getPreference("showFreeSubscriptionPopUp", "false"));
    }
    @Override
    public UUID getUserId() {
        return this.userId;
    }
    @Override
    public Boolean isNeverLoggedIn() {
        String r = getPreference("NeverLoggedIn", "");
        // An absent preference reads as "" and counts as never logged in; otherwise "true" in any
        // case gives true and all other text false.
        return Utils.isNullOrEmpty(r) ? true : Boolean.parseBoolean(r);
    }
    @Override
    public String getTracksDirectory() {
        // Only the external-storage state is checked, but the path is built from getFilesDir plus
        // "/tracks"; when storage is not mounted, "" is returned.
        if (isExternalStorageMounted()) {
            return this.context.getFilesDir().getPath() + "/tracks";
        } else {
            return "";
        }
    }

    @Override
    public TimeUtils getLastTrafficCollectedDate() {
        // Not cached: parsed from preferences on every call, with the default timestamp when none
        // is stored.
        return TimeUtils.parse(getPreference("lastTrafficCollectedDate", TimeUtils.format(getDefaultTimestamp())));
    }

    @Override
    public boolean refreshSessionInformation() {
        Log.d("Melodia", "RefreshSessionInformation");
        // Captures the expiry state before logging in, so the null-result branch can detect
        // whether it changed.
        boolean expiredBefore = isSessionExpired(this.getSecureSession());
        try {
            // A new AuthenticationService per call; the login uses the current security token,
            // which may be "" when none is stored.
            AuthenticationService authService = new AuthenticationService();

            AjaxResult<SecureSession> result = authService.loginWithSecurityToken(getSecurityToken());
            // With no result the stored session is not updated; only local cleanup runs, and the
            // method falls through to return true.
            if (result == null) {
                // The session was not touched in this branch, so expiredNow can differ from
                // expiredBefore only if the expiry time passed while the login call ran.
                boolean expiredNow = isSessionExpired(this.getSecureSession());
                IMusicDataDal musicDataDal = Factory.resolve(IMusicDataDal.class);
                if (expiredNow) {
                    // When the stored session has expired, each popup named preview_reminder in
                    // any letter case triggers removePopup with the lowercase name.
                    for (PopupModel popup : musicDataDal.getPopups()) {
                        if (popup.getPopupName().equalsIgnoreCase("preview_reminder"))
                            musicDataDal.removePopup("preview_reminder");
                    }
                }

                // Non-offline downloads are deleted only when the expiry state changed between the
                // two checks, not every time the session is expired.
                if (expiredBefore != expiredNow) {
                    musicDataDal.deleteNonOfflineDownloads();
                }

            } else if (!result.hasError()) {
                // The field is set directly and then again through setSessionId, which also stores
                // it in preferences.
                this.sessionId = result.getResult().getSessionId();
                this.setSessionId(result.getResult().getSessionId());
                // Stamping now resets the window getSessionId checks, so later calls take the fast
                // path instead of refreshing again.
                this.setSessionUpdatedDate(TimeUtils.now());
                // Keeps the current user id when the response carries none.
                this.setUserId(result.getResult().getUserId() != null ? result.getResult().getUserId() : this.getUserId());
                // Must follow setUserId, because setSecureSession keys its database row by
                // getUserId(); getSecureSession for the new user then finds it.
                this.setSecureSession(result.getResult());
                this.setSecurityTokenInvalid(false);
                // Success and server errors both return false; only the null-result and exception
                // paths reach return true.
                return false;
            } else {
                // Error id 10 marks the token invalid and resets user and session ids to the empty
                // UUID; any other error id changes nothing.
                if (result.getErrorId() == 10) {
                    this.setSecurityTokenInvalid(true);
                    // Passing null removes the stored token, so the next getSecurityToken caches
                    // "" and getSessionId no longer triggers refreshes.
                    this.setSecurityToken(null);
                    this.setUserId(EmptyUUID.emptyUuid());
                    this.setSessionId(EmptyUUID.emptyUuid());
                }
                return false;
            }
        } catch (Exception ex) {
            // Exceptions are logged and treated like a missing result: the method returns true.
            Log.d("Melodia", "RefreshSessionInformation error" + ex.getMessage());
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public String getEnvironmentName() {
        // Defaults to "production" until setEnvironmentName stores another name.
        return getPreference("EnvironmentSetting", "production");
    }

    @Override
    public LinkedList<String> getRecentSearches() {

        try {
            // Loaded once per instance; parsed as a raw LinkedList, so a stored JSON array of
            // strings gives String entries.
            if (this.searchHistory == null) {
                Gson gSon = new Gson();
                this.searchHistory = gSon.fromJson(getPreference("searchHistory", null), LinkedList.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Never returns null: a missing preference or a parse failure gives an empty list, which
        // is cached. The cached list itself is returned, so changes made by callers such as
        // addRecentSearch alter the cache.
        if (this.searchHistory == null) this.searchHistory = new LinkedList<String>();
        return this.searchHistory;

    }

    @Override
    public boolean isImageSuccess() {
        // Boolean.valueOf accepts "true" in any case; everything else, including an absent value,
        // gives false.
        return Boolean.valueOf(getPreference("imageSuccess", "false"));
    }

    @Override
    public boolean isCampaignInstallationTracked() {
        return Boolean.parseBoolean(getPreference("setCampaignInstallation", "false"));
    }

    @Override
    public EqPresetInfo getEqPreset() {
        // A missing row yields "", which Gson parses to null, so the field stays null and the next
        // call queries the database again.
        if (this.userEqualizerPreset == null)
            this.userEqualizerPreset = new Gson().fromJson(this.getSettingFromDatabase(this.getUserId(), "UserEqualizerPreset", ""), EqPresetInfo.class);
        return this.userEqualizerPreset;
    }

    @Override
    public boolean isDeepLinkingChecked() {
        return this.hasCheckedDeepLinking;
    }

    @Override
    public String getMobileConnectionType() {
        return this.mobileConnectionType;
    }

    @Override
    public MyTracksSortingTypes getMyTracksSorting() {
        // Stored as the enum ordinal, with BY_TRACKS's ordinal as the default; an ordinal outside
        // values() throws, and reordering MyTracksSortingTypes changes what stored numbers mean.
        if (this.myTracksSortingOrder == null)
            this.myTracksSortingOrder = MyTracksSortingTypes.values()[Integer.parseInt(getSettingFromDatabase(getUserId(), "MyTracksSortingOrder", Integer.toString(MyTracksSortingTypes.BY_TRACKS.ordinal())))];
        return this.myTracksSortingOrder;
    }

    /**
     * Reads the private (mode 0) "usersettings" file on every call; a missing key gives
     * defaultValue, and a failed read, such as a non-string value under the key, gives null.
     */
    @Override
    public String getPreference(String key, String defaultValue) {
        try {
            return this.context.getSharedPreferences("usersettings", 0)
                    .getString(key, defaultValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Mp3PackageStatusDto getMp3PackageStatus() {
        try {
            // Cached once parsed; resetSubscription clears the cache.
            if (this.latestMp3PackageStatus == null) {
                String value = this.getSettingFromDatabase(this.getUserId(), "mp3PackageStatus", "");
                // An empty or missing value returns null without caching, so each call queries
                // again until a status is stored.
                if (Utils.isNullOrEmpty(value)) return null;
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
                Gson gSon = builder.create();
                Type typetoken = new TypeToken<Mp3PackageStatusDto>() {
                }.getType();
                this.latestMp3PackageStatus = gSon.fromJson(value, typetoken);
            }
            return this.latestMp3PackageStatus;

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including malformed JSON, prints the trace and returns null.
            return null;
        }
    }

    @Override
    public void setPreference(String key, String value) {
        // Null arguments are only logged here; the branches below decide what, if anything, is
        // written.
        if (null == key) Log.e("SharedPrefError", "the key is null");
        if (null == value) Log.e("SharedPrefError", "the value of " + key + " is null");
        try {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("usersettings", 0)
                    .edit();
            // A null value removes the key, so later reads fall back to their defaults; a null key
            // writes nothing, though apply still runs.
            if (value == null && key != null){
                editor.remove(key);
            }else if( value != null && key != null ){
                editor.putString(key, value);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the new value.
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TimeUtils getLastMyTracksRequest() {
        // Cached after the first read; setLastMyTracksRequest and clearUserCaches change the
        // cached value.
        if (this.lastMyTracksRequestDate == null) {
            this.lastMyTracksRequestDate = TimeUtils.parse(getSettingFromDatabase(getUserId(), "lastmytracksrequest", TimeUtils.format(getDefaultTimestamp())));
        }
        return lastMyTracksRequestDate;
    }

    @Override
    public String getPackageName() {
        return this.context.getPackageName();
    }

    @Override
    public boolean isSecurityTokenInvalid() {
        // Defaults to false; refreshSessionInformation sets it true on error id 10 and false after
        // a successful login.
        return Boolean.parseBoolean(getPreference("invalidSecurityToken", "false"));
    }

    @Override
    public void setInternetAvailable(Boolean value) {
        try {
            // Changes only the in-memory flag; nothing is persisted and the network is not probed
            // again.
            this.internet = value;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TimeUtils getLastAppUpdateNotificationDate() {
        // Not cached; parsed from preferences each call, with the default timestamp when nothing
        // is stored.
        return TimeUtils.parse(getPreference("lastAppUpdateNotificationDate", TimeUtils.format(getDefaultTimestamp())));
    }

    @Override
    public void setSignalRUrl(String emailAddress) {
        try {
            // Stores the given value under the SignalRUrl preference; a null value removes the
            // key.
            setPreference("SignalRUrl", emailAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAdvertisingId() {
        try {
            // The Gaid preference that setAdvertisingId writes; "" when absent.
            return getPreference("Gaid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the cache and the preference together, so getSessionUpdatedDate sees the new value
     * without reloading.
     */
    @Override
    public void setSessionUpdatedDate(TimeUtils value) {
        try {
            this.sessionUpdatedDate = value;
            setPreference("SessionUpdatedDate", TimeUtils.format(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BitrateTypes getDownloadBitrate() {
        // With the empty user id downloads are always Excellent and nothing is cached.
        if (getUserId().equals(EmptyUUID.emptyUuid())) return BitrateTypes.Excellent;
        // Same mapping as getStreamBitrate but under the downloadbitrate key: "0" is Excellent,
        // any other number Normal. This cache is not reset by clearUserCaches.
        if (this.downloadBitRate == null)
            downloadBitRate = Integer.parseInt(this.getSettingFromDatabase(getUserId(), "downloadbitrate", "0")) == 0 ? BitrateTypes.Excellent : BitrateTypes.Normal;
        return this.downloadBitRate;
    }

    @Override
    public void setLastMyTracksRequest(TimeUtils time) {
        try {
            this.lastMyTracksRequestDate = time;
            // The cache is updated even when saveSettingToDatabase skips the write for the empty
            // user, so the value then lives only in memory.
            this.saveSettingToDatabase(getUserId(), "lastmytracksrequest", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getNotificationIds() {
        try {
            // Unlike getRecentSearches, nothing is substituted when no list is stored: null is
            // returned and not cached, so each call reads preferences again.
            if (this.notificationIDs == null) {
                Gson gSon = new Gson();
                this.notificationIDs = gSon.fromJson(getPreference("latestNotificationIds", null), List.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.notificationIDs;
    }

    @Override
    public void setFirstTimeLaunch(Boolean value) {
        try {
            this.isFirstTimeLaunch = value;
            // A null value throws on toString after the field is set; the trace is printed and the
            // preference keeps its old value.
            setPreference("IsFirstTimeLaunch", value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMoPending() {
        // Returns the static flag shared by all instances.
        return isMoPending;
    }

    @Override
    public void setMobileConnected(Boolean value) {
        try {
            // In-memory only, like setWifiConnected and setInternetAvailable.
            this.isMobileConnected = value;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAudioFilesProfileHash() {
        try {
            // Null when no hash has been stored through setAudioFilesProfileHash.
            return this.getPreference("lastAudioFilesProfileHash",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setWifiConnected(Boolean value) {
        try {
            // In-memory only; the flag set by updateConnectionState is simply overwritten.
            this.isWifiConnected = value;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UserDTO getReceivedSmsCredentials() {
        try {
            // Deserialized on every call; an absent preference gives null from Gson, and a parse
            // failure returns the previous field value.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
            Gson gson = builder.create();
            this.receivedSmsCredentials = (
                    gson.fromJson(this.getPreference("receivedSmsCredentials",null), UserDTO.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.receivedSmsCredentials;

    }

    @Override
    public void setNewEmail(String theme) {
        try {
            this.newEmail = theme;
            // A null value removes the preference and nulls the field, so the next getNewEmail
            // reads and caches "".
            setPreference("newEmail", theme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearUserCaches() {
        // Only these caches are dropped; downloadBitRate, downloadOver3G,
        // areMyTracksSyncedWithDate, userEqualizerPreset, secureSession and lastUserProfileInfo
        // keep their values.
        this.runOver3G = null;
        this.bitRate = null;
        this.isUserOffline = null;
        this.myTracksSortingOrder = null;
        this.lastTopTracksRequestDate = null;
        this.lastNewReleasesRequestDate = null;
        this.lastMyTracksRequestDate = null;
        this.lastPlaylistsRequestDate = null;
        // Resets to the not-loaded marker, so getLoginCount queries the database again.
        this.noOfLogins = 0;
        this.hasUserRedeemACoupon = null;
        this.showNotPremiumSubscriberPopupInSession = false;
        this.latestCountryCodeEnterByUser = 0;
    }

    @Override
    public void setMyTracksSynced(Boolean value) {
        try {
            this.areMyTracksSyncedWithDate = value;
            // A null value throws on toString after the field is nulled, so nothing is stored and
            // areMyTracksSynced reloads from the database.
            this.saveSettingToDatabase(getUserId(), "aremytrackssyncedwithdate", this.areMyTracksSyncedWithDate.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean isInternetAvailable() {
        // Returns the flag set in the constructor or by setInternetAvailable; it is not probed
        // again here.
        return this.internet;
    }

    @Override
    public void setAudioFilesProfileHash(String accountName) {
        try {
            // Stores the given value as lastAudioFilesProfileHash; null removes the key.
            this.setPreference("lastAudioFilesProfileHash", accountName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean isMobileStreamingAllowed() {
        // With the empty user id streaming over mobile is always allowed.
        if (this.getUserId().equals(EmptyUUID.emptyUuid())) return true;
        // The database value is not cached here. runOver3G is filled only by setMobileStreamingAllowed and
        // cleared by clearUserCaches.
        if (this.runOver3G == null)
            return Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "runOver3g", "true"));
        return this.runOver3G;
    }

    @Override
    public Boolean isOffline() {
        // isUserOffline is checked first and short-circuits; the result is true when the user
        // chose offline mode or the in-memory internet flag is false.
        return isUserOffline() || !this.isInternetAvailable();
    }

    @Override
    public SecureSession getSecureSession() {
        SecureSession obj = null;
        try {
            // Loaded once per instance; resetSubscription drops the cache and setSecureSession
            // replaces it.
            if (this.secureSession == null) {
                String value = this.getSettingFromDatabase(getUserId(), "secureSession", "");
                // A missing or blank row returns null without caching, so each call queries again.
                if (Utils.isNullOrBlank(value)) return null;
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
                Gson gSon = builder.create();
                Type typetoken = new TypeToken<SecureSession>() {
                }.getType();
                this.secureSession = gSon.fromJson(value, typetoken);
            }

            // Any exception, including malformed JSON, is swallowed and the method returns null.
            obj = this.secureSession;
        } catch (Exception e) {
        }
        return obj;
    }

    @Override
    public String getExternalCacheDirectory() {
        // When external storage is not mounted, "" is returned instead of a path.
        if (isExternalStorageMounted()) {
            return this.context.getExternalCacheDir().getPath();
        } else {
            return "";
        }
    }

    @Override
    public ApplicationConfig getApplicationConfig() {
        try {
            // Parsed with a plain Gson on every call, with no cache; getConfigValue calls this
            // once per lookup.
            Gson gSon = new Gson();
            return gSon.fromJson(getPreference("AppConfiguration", null), ApplicationConfig.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void setSecurityToken(String playerState) {
        try {
            // Null nulls the cache and removes the preference, so the next getSecurityToken reads
            // and caches "".
            this.securityToken = playerState;
            setPreference("UserSecurityToken", playerState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getTransmittedTraffic() {

        // Non-numeric stored text makes Long.parseLong throw; setTransmittedTraffic writes the
        // value.
        return Long.parseLong(getPreference("transmittedTraffic", "0"));

    }

    @Override
    public void setMobileConnectionType(String theme) {
        // Memory only; getMobileConnectionType returns it.
        this.mobileConnectionType = theme;
    }

    @Override
    public TimeUtils getLastTopTracksRequest() {
        // Cached after the first read; setLastTopTracksRequest updates the same field.
        if (this.lastTopTracksRequestDate == null)
            this.lastTopTracksRequestDate = TimeUtils.parse(getSettingFromDatabase(getUserId(), "lasttoptracksrequest", TimeUtils.format(getDefaultTimestamp())));
        return this.lastTopTracksRequestDate;
    }

    @Override
    public void setStoredAppVersion(String lastError) {
        try {
            // Stores the value under AppVersion; getStoredAppVersion falls back to "0".
            setPreference("AppVersion", lastError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getReferrer() {
        // The lastReferer preference, which setReferrer stores; "" when absent.
        return getPreference("lastReferer", "");
    }

    @Override
    public void setLastKnownCarrier(String country) {
        try {
            // A null country is stored as "other", which matches getLastKnownCarrier's default.
            setPreference("LastKnownCountry", country == null ? "other" : country);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMobileDownloadAllowed() {
        // With the empty user id downloads over mobile are always allowed, and the cache is left
        // untouched.
        if (this.getUserId().equals(EmptyUUID.emptyUuid())) return true;
        // Cached after the first read. setMobileDownloadAllowed updates the same field.
        if (this.downloadOver3G == null)
            this.downloadOver3G = Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "downloadOver3g", "true"));
        return this.downloadOver3G;
    }

    @Override
    public void setEmail(String subscriptionId) {
        try {
            this.emailInUse = subscriptionId;
            // Keeps field and preference together; null removes the preference, and getEmail then
            // caches "".
            setPreference("emailInUse", subscriptionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean isSGoogle() {
        // With the empty user id the answer is always true.
        if (this.getUserId().equals(EmptyUUID.emptyUuid())) return true;
        // The database value is not cached. setSGoogle always resets sGoogle to null, so
        // every read hits the database.
        if (this.sGoogle == null)
            return Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "sGoogle", "true"));
        return this.sGoogle;
    }

    @Override
    public Boolean isUserOffline() {
        // With the empty user id the user is never offline by choice.
        if (this.getUserId().equals(EmptyUUID.emptyUuid())) return false;
        // Cached after the first read; clearUserCaches and setUserOffline change the cached value.
        if (this.isUserOffline == null)
            this.isUserOffline = Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "IsUserOffline", "false"));
        return this.isUserOffline;
    }

    @Override
    public UserInitialPromo getInitialPromo() {
        try {
            // Parsed on every call without a cache; blank, missing or malformed data gives null.
            String value = this.getPreference("initPromo", "");
            if (Utils.isNullOrBlank(value)) return null;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
            Gson gSon = builder.create();
            Type typetoken = new TypeToken<UserInitialPromo>() {
            }.getType();
            // setInitialPromo writes the JSON text "null" for a null promo, which Gson parses back
            // to null here.
            return gSon.fromJson(value, typetoken);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public int getLatestCountryCodeEnteredByUser() {
        return this.latestCountryCodeEnterByUser;
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo obj = null;
        try {
            // Cached per instance and kept by clearUserCaches; blank data returns null without
            // caching, and a parse error gives null.
            if (this.lastUserProfileInfo == null) {
                String value = this.getSettingFromDatabase(this.getUserId(), "profileInfo", "");
                if (Utils.isNullOrBlank(value)) return null;
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
                Gson gSon = builder.create();
                Type typetoken = new TypeToken<UserInfo>() {
                }.getType();
                this.lastUserProfileInfo = gSon.fromJson(value, typetoken);
            }
            obj = this.lastUserProfileInfo;
        } catch (Exception ex) {
        }
        return obj;
    }

    @Override
    public String getUsername() {
        try {
            // "" when absent; a failed read gives null from getPreference, which is returned as
            // is.
            return this.getPreference("UserName", "");
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getSearchHistory() {
        // Reads the same GooglePlaySupscriptionIdentifiers key that setCountryCode writes.
        return getPreference("GooglePlaySupscriptionIdentifiers", "");
    }

    @Override
    public void setEnvironmentName(String clientId) {
            // Stores the name read by getEnvironmentName; null removes it, so the default returns.
            setPreference("EnvironmentSetting", clientId);
    }

    @Override
    public TimeUtils getSubscriptionReminderLastShown() {
        // Not cached; the default timestamp is parsed when nothing is stored.
        return TimeUtils.parse(getPreference("subscriptionReminderLastShown", TimeUtils.format(getDefaultTimestamp())));
    }

    @Override
    public String getNewEmail() {
        if (this.newEmail == null) {
            // Caches the first read, "" when absent; setNewEmail keeps cache and preference in
            // step.
            return this.newEmail = getPreference("newEmail", "");
        } else
            return this.newEmail;
    }

    @Override
    public boolean isFirstTimeLaunch() {
        // Defaults to true until setFirstTimeLaunch has stored a value.
        if (isFirstTimeLaunch == null) {
            String result = getPreference("IsFirstTimeLaunch", "true");
            isFirstTimeLaunch = Boolean.parseBoolean(result);
        }
        return this.isFirstTimeLaunch;
    }

    @Override
    public void setOptInFlow(String storedPassword) {
        try {

            // null, "" and the literal text "null" are all stored as "". getOptInFlow reports
            // that as null.
            if (storedPassword == null || storedPassword.equals("") || storedPassword.equals("null"))
                storedPassword = "";
            this.optInFlow = storedPassword;
            setPreference("optInFlow", storedPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLastKnownCarrier() {
        // Reads the key that setLastKnownCarrier writes, with the same "other" default.
        return getPreference("LastKnownCountry", "other");
    }

    @Override
    public void setLoginCount(int noOfLogins) {
        this.noOfLogins = noOfLogins;
        // Storing 0 leaves getLoginCount's not-loaded marker, so the next read queries the
        // database and gets "0" back.
        this.saveSettingToDatabase(getUserId(), "noOfLogins", Integer.toString(noOfLogins));
    }
    @Override
    public void setSplashId(String language) {
        // Stores the id read by getSplashId; null removes it.
        setPreference("splashId", language);
    }

    @Override
    public boolean areMyTracksSynced() {
        // Cached after the first read and kept by clearUserCaches; defaults to false.
        if (this.areMyTracksSyncedWithDate == null)
            this.areMyTracksSyncedWithDate = Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "aremytrackssyncedwithdate", "false"));
        return this.areMyTracksSyncedWithDate;
    }

    @Override
    public void setColorScheme(String syncToken) {
        setPreference("colorScheme", syncToken);
    }

    @Override
    public void setGcmRegistrationId(String lastSyncToken) {
        try {
            setPreference("GcmRegistrationID", lastSyncToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSecurityToken() {
        // Cached on the first read, even when empty. setSecurityToken keeps the cache and preference
        // in step.
        if (this.securityToken == null)
            return (this.securityToken = getPreference("UserSecurityToken", ""));
        else
            return this.securityToken;
    }

    @Override
    public void setSessionId(UUID sessionId) {
        try {
            this.sessionId = sessionId;
            // A null id throws on toString after the field is nulled, so the preference keeps its
            // old value and the next getSessionId reloads it.
            setPreference("SessionId", sessionId.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLastPlaylistsRequest(TimeUtils time) {
        try {
            this.lastPlaylistsRequestDate = time;
            // The cache changes even if the database write is skipped for the empty user.
            this.saveSettingToDatabase(getUserId(), "lastplaylistsrequest", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSecurityTokenInvalid(boolean adsEnabled) {
        // Stored as "true" or "false"; isSecurityTokenInvalid parses it back.
        setPreference("invalidSecurityToken", String.valueOf(adsEnabled));
    }

    @Override
    public void setDeepLinkId(String email) {
        try {
            // Stored in the minimobExtra preference that getDeepLinkId reads; clearPendingPush
            // writes "" here.
            setPreference("minimobExtra", email);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setAttributionId(String profileImageUrl) {
        try {
            setPreference("FbCookie", profileImageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isGcmRegistrationSentWithSessionId() {
        // Defaults to false until setGcmRegistrationSentWithSessionId stores true.
        return Boolean.parseBoolean(getPreference("sentGcmRegistrationWithSessionID", "false"));
    }

    @Override
    public void setShowFreeSubscriptionPopUp(boolean roamingEnabled) {
        setPreference("showFreeSubscriptionPopUp", String.valueOf(roamingEnabled));
    }

    @Override
    public void setUsername(String environmentName) {
        setPreference("UserName", environmentName);
    }

    @Override
    public void setRefreshEnabled(boolean homeScreenEnabled) {
        // Memory only; isRefreshEnabled returns it.
        this.refresh = homeScreenEnabled;
    }

    @Override
    public short getLastBassSetting() {
        // Re-read from the database on every call, so the field mirrors only the last read or
        // write; values outside -32768..32767 make Short.parseShort throw.
        this.lastBassSetting = Short.parseShort(this.getSettingFromDatabase(this.getUserId(), "LastBassSettingLevel", "0"));
        return this.lastBassSetting;
    }

    @Override
    public boolean isBroadcastRadioAvailable() {
        // Written by setBroadcastRadioAvailable and updateBroadcastRadioAvailable; false when
        // absent.
        return Boolean.parseBoolean(getPreference("setBroadcastRadioAvailability", "false"));
    }

    @Override
    public void setNotPremiumPopupShown(Boolean value) {
        try {
            // A null argument throws while unboxing into the boolean field; the trace is printed
            // and the field keeps its value.
            this.showNotPremiumSubscriberPopupInSession = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLastTopTracksRequest(TimeUtils time) {
        try {
            this.lastTopTracksRequestDate = time;
            // Updates the same cache getLastTopTracksRequest fills, then the per-user row.
            this.saveSettingToDatabase(getUserId(), "lasttoptracksrequest", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPendingDownloadCount() {
        // Memory only; starts at 0 for each instance.
        return this.pendingForDownloadTracks;
    }

    @Override
    public void setCountryCode(String countryCode) {
        try {
            // Writes the GooglePlaySupscriptionIdentifiers preference, the same key
            // getSearchHistory reads.
            setPreference("GooglePlaySupscriptionIdentifiers", countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLastTrafficInfoSentDate(TimeUtils time) {
        try {
            // A null time is ignored, leaving the stored date, rather than removing the key.
            if (time != null)
                setPreference("lastTrafficInfoSentDate", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserOffline(Boolean value) {
        try {
            this.isUserOffline = value;
            // A null value throws on toString after the field is nulled, so nothing is stored and
            // isUserOffline reloads from the database.
            this.saveSettingToDatabase(getUserId(), "IsUserOffline", value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TimeUtils getLastTrafficInfoSentDate() {
        // Not cached; the default timestamp is parsed when nothing is stored.
        return TimeUtils.parse(getPreference("lastTrafficInfoSentDate", TimeUtils.format(getDefaultTimestamp())));
    }

    @Override
    public void setImageSuccess(boolean autoPlayEnabled) {
        setPreference("imageSuccess", String.valueOf(autoPlayEnabled));
    }

    @Override
    public String getUserType() {
        // Defaults to "melodia" until setUserType stores another type.
        return getPreference("UserType", "melodia");
    }

    @Override
    public Boolean isNotPremiumPopupShown() {
        // Memory only; false after construction and after clearUserCaches.
        return this.showNotPremiumSubscriberPopupInSession;
    }

    @Override
    public void setUserType(String deviceName) {
        try {
            setPreference("UserType", deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasLoadedPromo() {
        return hasLoadedPromo;
    }

    @Override
    public void setMobileStreamingAllowed(Boolean value) {
        try {
            // Fills runOver3G, which isMobileStreamingAllowed then returns without a database read
            // until clearUserCaches; the internet flag computed in the constructor is not updated.
            this.runOver3G = value;
            this.saveSettingToDatabase(getUserId(), "runOver3g", this.runOver3G.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RevisionInfo getRevisionInfo() {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());
            Gson gSon = builder.create();
            // Deserialized on every call; setRevisionInfo removes the key on null, which makes
            // this return null.
            this.latestCollectionRevision = gSon.fromJson(getPreference("latestCollectionRevision", null), RevisionInfo.class);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.latestCollectionRevision;
    }

    @Override
    public int getRandomSplash() {
        // Non-numeric stored text makes Integer.parseInt throw; setRandomSplash writes the value.
        return Integer.parseInt(getPreference("randomSplash", "0"));
    }

    @Override
    public void setTasteMakerSeen(boolean streamingEnabled) {
        // Stored as "true" or "false"; isTasteMakerSeen treats an absent value as true.
        setPreference("HasSeenTasteMaker", String.valueOf(streamingEnabled));
    }

    @Override
    public void setPendingDownloadCount(int i) {
        // Memory only; not persisted.
        this.pendingForDownloadTracks = i;
    }

    @Override
    public void setDeepLinkType(String locale) {
        try {
            // Memory only, unlike setDeepLinkId, so the type is gone when the instance goes while
            // the id stays in preferences.
            this.minimobPushType = locale;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdvertisingId(String playlistName) {
        try {
            setPreference("Gaid", playlistName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNeverLoggedIn(Boolean value) {
        try {
            // A null value throws on toString; the trace is printed and nothing is stored.
            setPreference("NeverLoggedIn", value.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAppInstallationEventSent(boolean notificationsEnabled) {
        setPreference("HasSentAppInstallationEvent", String.valueOf(notificationsEnabled));
    }

    @Override
    public void setDeepLinkAutoPlay(boolean roamingEnabled) {
        // Writes the getMinimobExtraAutoplay key that isDeepLinkAutoPlay reads.
        setPreference("getMinimobExtraAutoplay", String.valueOf(roamingEnabled));
    }
    @Override
    public void setReferrer(String storedPassword) {
        // String.valueOf turns null into the text "null", so a null referrer is stored as that
        // text rather than removed.
        setPreference("lastReferer", String.valueOf(storedPassword));
    }

    @Override
    public void setInstallCampaign(String promoCode) {
        try {
            this.installCampaign = promoCode;
            // Null clears the cache and removes the preference, so getInstallCampaign keeps
            // returning null.
            setPreference("installcampaign",promoCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDownloadBitrate(BitrateTypes bitRate) {
        try {
            this.downloadBitRate = bitRate;
            // Stores bitRate.getBitRate(). getDownloadBitrate maps a stored 0 to Excellent and any
            // other number to Normal.
            this.saveSettingToDatabase(getUserId(), "downloadbitrate", Integer.toString(bitRate.getBitRate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLaunchEventSent() {
        // Static, shared by every instance and reset only when the process starts again.
        return hasSentLaunchEvent;
    }

    @Override
    public String getContactsProfileHash() {
        try {
            // Null when no hash has been stored through setContactsProfileHash.
            return this.getPreference("lastContactsProfileHash",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Boolean isMtnPopUpSeen() {
        // Static, shared by every instance; setMtnPopUpSeen is its only writer.
        return hasSeenMtnPopUp;
    }

    @Override
    public boolean isSynced() {
        // The answer comes from isPackageExpired on the IPackageSettings resolved through Factory
        // on each call.
        IPackageSettings obj = Factory.resolve(IPackageSettings.class);
        return obj.isPackageExpired();
    }

    @Override
    public void setLaunchEventSent(boolean scrobblingEnabled) {
        try {
            // Writes the static flag, so every instance sees the change.
            hasSentLaunchEvent = scrobblingEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLaunchCount(int playCount) {
        // registerLaunch writes through here with the previous count plus one.
        setPreference("launchCount", String.valueOf(playCount));
    }

    @Override
    public void setCampaignInstallationTracked(Boolean value) {
       // A null value throws on toString; no try block catches it here.
       setPreference("setCampaignInstallation",value.toString());
    }

    @Override
    public void setMobileDownloadAllowed(boolean hasCheckedDeepLinking) {
        try {
            // Updates the cache read by isMobileDownloadAllowed and therefore
            // isDownloadOnWifiOnly.
            this.downloadOver3G = hasCheckedDeepLinking;
            this.saveSettingToDatabase(getUserId(), "downloadOver3g", String.valueOf(this.downloadOver3G));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEqualizerActive() {
        // Re-read from the database on every call; the field mirrors only the last read or write.
        this.equalizerActive = Boolean.parseBoolean(this.getSettingFromDatabase(this.getUserId(), "IsEqualizerActive", "false"));
        return this.equalizerActive;
    }

    @Override
    public void setWidgetVisible(boolean hasCheckedDeepLinking) {
        // Writes the HasWidgetVissible preference; null is not possible for the primitive
        // argument.
        setPreference("HasWidgetVissible",String.valueOf(hasCheckedDeepLinking));
    }

    @Override
    public GoogleSubscriptionInfo getGoogleSubscription() {
        try {
            // An absent preference reads as "", which Gson parses to null; the result is re-parsed
            // and re-cached on every call.
            String googleInfo = getPreference("SuccessGooglePlaySupscriptionInfo", "");
            Type type = new TypeToken<GoogleSubscriptionInfo>() {
            }.getType();
            this.googleSubscriptionInfo = new Gson().fromJson(googleInfo, type);
            return this.googleSubscriptionInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setDeepLinkingChecked(boolean hasCheckedDeepLinking) {
        // Memory only; isDeepLinkingChecked returns it.
        this.hasCheckedDeepLinking = hasCheckedDeepLinking;
    }

    @Override
    public void setApplicationsProfileHash(String userToken) {
        try {
            setPreference("lastApplicationsProfileHash", userToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMyTracksSorting(MyTracksSortingTypes selectedSorting) {
        this.myTracksSortingOrder = selectedSorting;
        // Stored as the enum ordinal that getMyTracksSorting indexes back into values(); a null
        // sorting throws from ordinal after the cache is set to null.
        this.saveSettingToDatabase(getUserId(), "MyTracksSortingOrder", Integer.toString(selectedSorting.ordinal()));
    }

    @Override
    public void setUserId(UUID userId) {
        try {
            this.userId = userId;
            // The caches filled for the previous user stay until clearUserCaches or
            // resetSubscription drops them; a null id throws on toString after the field is set.
            setPreference("UserId", userId.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLastTrafficCollectedDate(TimeUtils time) {
        try {
            // A null time is ignored instead of removing the stored date.
            if (time != null)
                setPreference("lastTrafficCollectedDate", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBroadcastRadioAvailable(boolean isEqualizerPresetApplied) {
        // Stored as "true" or "false" under setBroadcastRadioAvailability.
        setPreference("setBroadcastRadioAvailability", String.valueOf(isEqualizerPresetApplied));
    }

    @Override
    public void setContactsProfileHash(String region) {
        try {
            // Stores the value as lastContactsProfileHash; null removes it.
            setPreference("lastContactsProfileHash", region);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSecureSession(SecureSession session) {
        try {
            // The cache is set even when serialization or the database write fails. A null session
            // is written as the JSON text "null", which getSecureSession parses back to null.
            this.secureSession = session;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
            String value = builder.create().toJson(session);
            this.saveSettingToDatabase(getUserId(), "secureSession", value);
        } catch (Exception ex) {
            _logger.error("setLatestSecureSession", ex);
        }
    }

    private boolean isSessionExpired(SecureSession session) {
        if (session == null) return false;
        try {
            // Only role ids 4 and 5 can expire here; any other role id, a null session, or any
            // exception such as missing subscription details gives false.
            if (session.getSubscriptionDetails().getStreamingInfo().getRoleId() != 4 && session.getSubscriptionDetails().getStreamingInfo().getRoleId() != 5)
                return false;
            // Expired when TimeUtils.difference(now, whenExpires) is positive: a difference of 3
            // gives true, 0 or below gives false.
            return TimeUtils.difference(TimeUtils.now(), session.getSubscriptionDetails().getStreamingInfo().getWhenExpires()) > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setStreamBitrate(BitrateTypes bitRate) {
        try {
            this.bitRate = bitRate;
            // Stores bitRate.getBitRate(); getStreamBitrate maps a stored 0 to Excellent and any
            // other number to Normal.
            this.saveSettingToDatabase(getUserId(), "bitrate", Integer.toString(bitRate.getBitRate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMtnSmsSent(boolean isEqualizerEnabled) {
        this.hasSentMtnSms = isEqualizerEnabled;
        // Persisted under HasSentMtnSms as "true" or "false".
        setPreference("HasSentMtnSms", String.valueOf(hasSentMtnSms));
    }

    /**
     * The cache is cleared in finally even on success, so isSGoogle always reads the database.
     */
    @Override
    public void setSGoogle(Boolean value) {
        try {
            this.sGoogle = value;
            this.saveSettingToDatabase(this.getUserId(), "sGoogle", this.sGoogle.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.sGoogle = null;
        }

    }

    @Override
    public void setGoogleSubscription(GoogleSubscriptionInfo subscriptionInfo) {
        try {
            this.googleSubscriptionInfo = subscriptionInfo;
            // A plain Gson writes the text "null" for a null info; resetGoogleSubscription removes
            // the key instead.
            setPreference("SuccessGooglePlaySupscriptionInfo", new Gson().toJson(this.googleSubscriptionInfo));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLastNewReleasesRequest(TimeUtils time) {
        try {
            this.lastNewReleasesRequestDate = time;
            // Updates the cache getLastNewReleasesRequest reads, then the per-user row.
            this.saveSettingToDatabase(getUserId(), "lastnewreleasesrequest", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPackageType(PackageTypes type) {
            // Stored as the enum ordinal, so reordering PackageTypes changes what stored numbers
            // mean.
            setPreference("LastKnownPackageType", Integer.toString(type.ordinal()));
    }

    @Override
    public String getDeepLinkType() {
        // Never null: an unset or empty type reads as "".
        return Utils.isNullOrEmpty(this.minimobPushType) ? "" : this.minimobPushType;
    }

    @Override
    public void setMtnBundleStatus(MtnBundleStatus bundleStatus) {
        try {
            this.latestMtnBundleStatus = bundleStatus;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
            Gson gSon = builder.create();
            String json = gSon.toJson(bundleStatus);
            // Stored per user under mtnBundleStatus with the TimeUtils serializer;
            // resetSubscription clears the cached field.
            this.saveSettingToDatabase(getUserId(), "mtnBundleStatus", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTransmittedTraffic(long value) {
        // getTransmittedTraffic parses this back with Long.parseLong.
        setPreference("transmittedTraffic", String.valueOf(value));
    }

    @Override
    public void addRecentSearch(String lastSearch) {
        // Works on the list cached by getRecentSearches, so the in-memory history changes before
        // it is saved.
        LinkedList<String> history = this.getRecentSearches();
        if (history == null)
            history = new LinkedList<String>();
        // Duplicates are ignored and do not move to the end of the history.
        if (!history.contains(lastSearch)) {
            // With five entries the head, the oldest, is dropped before adding: [a,b,c,d,e] plus f
            // gives [b,c,d,e,f].
            if (history.size() > 4)
                history.remove();
            history.add(lastSearch);
            this.setSearchHistory(history);
        }
    }

    @Override
    public void setApplicationConfig(ApplicationConfig configuration) {
        try {
            // A null configuration is ignored, leaving the stored one.
            if (configuration != null) {
                Gson gSon = new Gson();
                String json = gSon.toJson(configuration);
                setPreference("AppConfiguration", json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setLastAppUpdateNotificationDate(TimeUtils time) {
        try {
            // A null time is ignored instead of removing the stored date.
            if (time != null)
                this.setPreference("lastAppUpdateNotificationDate", TimeUtils.format(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEqualizerActive(boolean isInitialSyncCompleted) {
        this.equalizerActive = isInitialSyncCompleted;
        // isEqualizerActive re-reads this row on every call.
        this.saveSettingToDatabase(this.getUserId(), "IsEqualizerActive", String.valueOf(isInitialSyncCompleted));
    }

    private void saveSettingToDatabase(UUID userId, String settingName, String value) {
        // With the empty user id nothing is written; only a warning naming the setting is logged.
        if (userId.equals(EmptyUUID.emptyUuid())) {
            _logger.warn("Setting Value for empty user " + settingName);
            return;
        }
        try {

            // Built with DbExpressionHelper.insertReplace from user id, setting name and value.
            String sql = DbExpressionHelper.insertReplace("usersettings")
                    .insert(new DbParam[]{DbParam.ofUuid("userid", userId), DbParam.ofString("name", settingName), DbParam.ofString("value", value)});

            DatabaseHandler.getInstance(this.context).getWritableDatabase().execSQL(sql);
        } catch (SQLiteException ex) {
            _logger.error("SetSettingValue", ex);
        } catch (Exception ex) {
            _logger.error("SetSettingValue", ex);
        }

    }

    @Override
    public void setReceivedTraffic(long value) {
        setPreference("receivedTraffic", String.valueOf(value));
    }

    private void setSearchHistory(LinkedList<String> searchHistory) {
        try {
            // A null list is ignored; otherwise the JSON is saved and then the same list object is
            // cached.
            if (searchHistory != null) {
                Gson gSon = new Gson();
                String json = gSon.toJson(searchHistory);
                this.setPreference("searchHistory", json);
                this.searchHistory = searchHistory;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setNotificationIds(List<String> pendingTrackIds) {
        try {
            // A null list is ignored, so the stored ids cannot be cleared through here.
            if (pendingTrackIds != null) {
                Gson gSon = new Gson();
                String json = gSon.toJson(pendingTrackIds);
                this.setPreference("latestNotificationIds", json);
                this.notificationIDs = pendingTrackIds;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setLaunchInfo(LaunchInfo launchInfo) {
        try {
            // A null launch info keeps the stored value. In contrast, setPushStatus, setReceivedSmsCredentials and
            // setRevisionInfo remove their keys on null.
            if (launchInfo != null) {
                this.latestLaunchInfo = launchInfo;
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
                String json = builder.create().toJson(launchInfo);
                setPreference("latestLaunchInfo", json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setRandomSplash(int playCount) {
        setPreference("randomSplash", String.valueOf(playCount));
    }

    @Override
    public void setPushStatus(PushStatusInfo pushStatus) {
        try {
            this.lastPushReceived = pushStatus;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
            // A null status passes null to setPreference, which removes the key, so getPushStatus
            // then returns null.
            setPreference("lastPushReceived", pushStatus != null ? builder.create().toJson(pushStatus) : null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReceivedSmsCredentials(UserDTO user) {
        try {
            this.receivedSmsCredentials = user;
            String json = null;
            if (user != null) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
                json = builder.create().toJson(user);
            }
            // json stays null for a null user, so setPreference removes the key.
            setPreference("receivedSmsCredentials", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRevisionInfo(RevisionInfo revisionInfo) {
        try {
            this.latestCollectionRevision = revisionInfo;
            String json = null;
            if (revisionInfo != null) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
                json = builder.create().toJson(revisionInfo);
            }
            // A null revision removes the key, so getRevisionInfo then returns null.
            setPreference("latestCollectionRevision", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConfirmationSmsSender(String authToken) {
        try {
            // Stored under confirmationSmsSender; null removes the key.
            setPreference("confirmationSmsSender", authToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGcmRegistrationSentWithSessionId(boolean offlineModeEnable) {
        try {
            // isGcmRegistrationSentWithSessionId reads this back.
            setPreference("sentGcmRegistrationWithSessionID", String.valueOf(offlineModeEnable));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEqPreset(EqPresetInfo equalizerPresetInfo) {
        this.userEqualizerPreset = equalizerPresetInfo;
        // A null preset is stored as the JSON text "null", which getEqPreset parses back to null.
        this.saveSettingToDatabase(this.getUserId(), "UserEqualizerPreset", new Gson().toJson(this.userEqualizerPreset));
    }

    @Override
    public void setLastBassSetting(short bollino) {
        this.lastBassSetting = bollino;
        // getLastBassSetting reads the row back with Short.parseShort.
        this.saveSettingToDatabase(this.getUserId(), "LastBassSettingLevel", String.valueOf(bollino));
    }

    @Override
    public void setUserInfo(UserInfo userInformation) {
        try {
            // The cache is set even when serialization or the write fails; a null info is stored
            // as the JSON text "null".
            this.lastUserProfileInfo = userInformation;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
            Gson gSon = builder.create();
            String json = gSon.toJson(userInformation);
            this.saveSettingToDatabase(this.getUserId(), "profileInfo", json);
        } catch (Exception ex) {
            _logger.error("setLastUserProfileInfo error: ", ex);
        }
    }

    private String getSettingFromDatabase(UUID userId, String setting, String defaultValue) {
        try {
            // With the empty user id the default is returned without a query.
            if (userId.equals(EmptyUUID.emptyUuid())) return defaultValue;
            String sql = "SELECT value FROM usersettings WHERE userid=? and name=?;";
            // Parameterized query binding the user id text and the setting name.
            Cursor cursor = DatabaseHandler.getInstance(this.context).getReadableDatabase().rawQuery(sql, new String[]{userId.toString(), setting});

            // The default is returned for a null cursor, no rows, an empty stored value or any
            // exception, so an empty stored value is replaced by the default.
            if (cursor == null) return defaultValue;
            if (cursor.getCount() == 0) {
                cursor.close();
                return defaultValue;
            }

            // Only the first matching row is read if several exist.
            cursor.moveToFirst();

            String val = DbExpressionHelper.getString(cursor, "value");
            cursor.close();
            return Utils.isNullOrEmpty(val) == false ? val : defaultValue;

        } catch (Exception ex) {
            _logger.error("GetSettingValue setting requested: " + setting, ex);
            return defaultValue;
        }
    }

    @Override
    public void setMtnPopUpSeen(Boolean value) {
        try {
            // Writes the static flag shared by every instance; a null argument throws while
            // unboxing and is caught.
            hasSeenMtnPopUp = value;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInitialPromo(UserInitialPromo initialPromo) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TimeUtils.class, new DateTimeSerializer());
            Gson gSon = builder.create();
            // A null promo serializes to the text "null", which getInitialPromo parses back to
            // null.
            String json = gSon.toJson(initialPromo);
            setPreference("initPromo", json);

        } catch (Exception ex) {
            _logger.error("UserInitialPromo", ex);
        }
    }

    private String getConfigValue(String name, String defaultValue) {
        // Parses the whole configuration on each lookup.
        ApplicationConfig config = getApplicationConfig();
        if (config == null || config.getValues() == null) return defaultValue;
        // The first entry whose name matches, ignoring case, wins, and its value is returned even
        // when null; "socialenabled" would match "SocialEnabled".
        for (ConfigurationInfo info : config.getValues()) {
            if (info != null && name.equalsIgnoreCase(info.getName()))
                return info.getValue();
        }
        return defaultValue;
    }

    @Override
    public boolean isDownloadOnWifiOnly() {
        // Downloads are held back on mobile networks unless downloading over 3G is allowed.
        return !isMobileDownloadAllowed();
    }

    /**
     * True while the stored session holds an active role that is not a free one.
     */
    @Override
    public boolean hasActiveSubscription() {
        SecureSession session = getSecureSession();
        if (session == null || session.getSubscriptionDetails() == null || session.getSubscriptionDetails().getStreamingInfo() == null)
            return false;
        MusicRole role = session.getSubscriptionDetails().getStreamingInfo();
        // getIsActive and getIsFree are compared with Boolean.TRUE, so null counts as not active
        // and not free; the session must also not be expired under isSessionExpired.
        return Boolean.TRUE.equals(role.getIsActive()) && !Boolean.TRUE.equals(role.getIsFree()) && !isEqualizerEnabled();
    }

    @Override
    public boolean isFacebookUser() {
        SecureSession session = getSecureSession();
        // True with a positive FbId or an authentication type of "facebook" in any letter case;
        // false without a stored session.
        return session != null && (session.getFbId() > 0 || "facebook".equalsIgnoreCase(session.getAuthenticationType()));
    }

    @Override
    public boolean canChangePassword() {
        // Needs a stored session that isFacebookUser does not flag.
        return getSecureSession() != null && !isFacebookUser();
    }

    @Override
    public boolean isSmsUnavailable() {
        // The negation of isSimReady on the IPhoneSettings obtained through Factory.get.
        return !Factory.get(IPhoneSettings.class).isSimReady();
    }

    @Override
    public String getSignUpOption() {
        // Looked up in the stored application configuration; "" when absent.
        return getConfigValue("SignUpOption", "");
    }

    @Override
    public void setMtnHeaderLogin(boolean headerLogin) {
        // Stored as "true" or "false" under MtnHeaderLogin.
        setPreference("MtnHeaderLogin", String.valueOf(headerLogin));
    }

    @Override
    public boolean isActionBarFadeDisabled() {
        return Boolean.parseBoolean(getPreference("ActionBarFadeDisabled", "false"));
    }

    @Override
    public boolean isFirstAttempt() {
        // True whenever getLoginCount gives 0, including for the empty user id, whose database
        // default is "0".
        return getLoginCount() == 0;
    }

    @Override
    public boolean isOfflineDialogShown() {
        return Boolean.parseBoolean(getPreference("OfflineDialogShown", "false"));
    }

    @Override
    public boolean isSocialEnabled() {
        // Read from the application configuration, so only "true" in any case enables it.
        return Boolean.parseBoolean(getConfigValue("SocialEnabled", "false"));
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Defaults to true until setAnalyticsEnabled stores false.
        return Boolean.parseBoolean(getPreference("AnalyticsEnabled", "true"));
    }

    @Override
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        setPreference("AnalyticsEnabled", String.valueOf(analyticsEnabled));
    }

    @Override
    public void updateBroadcastRadioAvailable(Boolean contentAvailable) {
        // A null value is ignored and the stored availability stays.
        if (contentAvailable != null)
            setPreference("setBroadcastRadioAvailability", contentAvailable.toString());
    }

    /**
     * For a push that opens no screen of its own; the screen a push opens reads its type and id and
     * clears them itself (gotoTabbedSection for a track, the radio section for a radio).
     */
    @Override
    public void clearPendingPush() {
        // setDeepLinkType clears only the in-memory type, while the id and autoplay flag are
        // written to preferences.
        setDeepLinkType("");
        setDeepLinkId("");
        setDeepLinkAutoPlay(false);
    }

    @Override
    public void registerLaunch() {
        // Reads launchCount and stores one more; a stored "3" becomes "4".
        setLaunchCount(getLaunchCount() + 1);
    }

    /**
     * Drops the cached subscription data so the next reads load it again.
     */
    @Override
    public void resetSubscription() {
        // The next getSecureSession and getMp3PackageStatus reload from the database for the
        // current user id.
        this.secureSession = null;
        this.latestMp3PackageStatus = null;
        this.latestMtnBundleStatus = null;
    }

    @Override
    public void resetGoogleSubscription() {
        this.googleSubscriptionInfo = null;
        // Passing null to setPreference removes the key, so getGoogleSubscription then returns
        // null.
        setPreference("SuccessGooglePlaySupscriptionInfo", null);
    }

    /**
     * The load methods fill the getters' caches ahead of first use.
     */
    @Override
    public void initializeMemoryData() {
        // getNotificationIds caches nothing when no list is stored, so that read repeats later.
        getRecentSearches();
        getNotificationIds();
        getLastNewReleasesRequest();
        getLastPlaylistsRequest();
        getLastMyTracksRequest();
        getLastTopTracksRequest();
    }

    @Override
    public void loadUserSettings() {
        // Each call fills its getter's cache; return values are discarded.
        getSecurityToken();
        getEmail();
        getNewEmail();
        getUserInfo();
    }

    @Override
    public void loadPlaybackSettings() {
        getStreamBitrate();
        getEqPreset();
        // isMobileStreamingAllowed caches nothing, so this only reads the row once.
        isMobileStreamingAllowed();
    }

    @Override
    public void loadSubscriptionSettings() {
        // Blank rows leave these caches empty, so later reads query again.
        getSecureSession();
        getMp3PackageStatus();
        areMyTracksSynced();
    }

    @Override
    public void loadDownloadSettings() {
        getDownloadBitrate();
        isMobileDownloadAllowed();
        // For the empty user id these getters return fixed answers and cache nothing.
        isUserOffline();
    }

    @Override
    public void loadLanguageSettings() {
        // getInstallCampaign caches only a stored, non-null campaign.
        getInstallCampaign();
        getOptInFlow();
    }

    @Override
    public void loadDisplaySettings() {
        // An invalid stored ordinal throws here, as in getMyTracksSorting.
        getMyTracksSorting();
        isFirstTimeLaunch();
    }
}
