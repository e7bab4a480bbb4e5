/*
 * Declares the store of per-user and per-device state that the shared code reads and writes. It
 * covers the session and identity (session id, user id, security token), cached server objects,
 * timestamps of the last requests, traffic counters, playback and download options, deep-link and
 * campaign data, and one-shot flags. ApplicationSettings reads getEnvironmentName from it to pick
 * its URLs. The load methods and initializeMemoryData are separate steps, and the interface fixes
 * no order between them.
 */
package com.music.shared.settings;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.model.BitrateTypes;
import com.music.shared.model.GoogleSubscriptionInfo;
import com.music.shared.model.MyTracksSortingTypes;
import com.music.shared.model.UserDTO;
import com.music.shared.model.application.EqPresetInfo;
import com.music.shared.model.application.LaunchInfo;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.push.PushStatusInfo;
import com.music.shared.model.service.authentication.ApplicationConfig;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.authentication.UserInitialPromo;
import com.music.shared.model.service.library.RevisionInfo;
import com.music.shared.model.service.mtn.MtnBundleStatus;
import com.music.shared.model.service.orange.Mp3PackageStatusDto;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public interface IUserSettings {

    String getStoredAppVersion();

    String getDeepLinkId();

    /**
     * TimeUtils is the type DateTimeSerializer writes as /Date(n)/ text; this getter and the other
     * last-request getters for playlists, my tracks and top tracks each have a setter of the same
     * name.
     */
    TimeUtils getLastNewReleasesRequest();

    String getGcmRegistrationId();

    boolean isDeepLinkAutoPlay();

    TimeUtils getSessionUpdatedDate();

    BitrateTypes getStreamBitrate();

    PushStatusInfo getPushStatus();

    String getInstallCampaign();

    String getColorScheme();

    LaunchInfo getLaunchInfo();

    /**
     * Pairs with setSessionId, whose UUID parameter is named orDefault.
     */
    UUID getSessionId();

    /**
     * Returns a primitive boolean although setWifiConnected takes a Boolean, so a null given to
     * the setter cannot come back as is; campaign-installation tracking, first-time launch and
     * my-tracks sync have the same split.
     */
    boolean isWifiConnected();

    boolean isRefreshEnabled();

    String getApplicationsProfileHash();

    boolean isAppInstallationEventSent();

    String getSplashId();

    /**
     * An int paired with setLaunchCount; getLoginCount and setLoginCount form a matching int pair.
     */
    int getLaunchCount();

    TimeUtils getLastPlaylistsRequest();

    int getLoginCount();

    String getOptInFlow();

    boolean isTasteMakerSeen();

    String getEmail();

    /**
     * A boxed Boolean can be null, and unboxing it directly in a condition throws
     * NullPointerException; the same holds for every Boolean-returning method in this interface.
     */
    Boolean isMobileConnected();

    String getAttributionId();

    /**
     * One of two long traffic counters, the other being getTransmittedTraffic; each has a setter
     * taking a long, which has room far beyond the int limit of 2147483647.
     */
    long getReceivedTraffic();

    boolean isEqualizerEnabled();

    boolean isShowFreeSubscriptionPopUp();

    UUID getUserId();

    Boolean isNeverLoggedIn();

    String getTracksDirectory();

    TimeUtils getLastTrafficCollectedDate();

    boolean refreshSessionInformation();

    /**
     * ApplicationSettings reads this on each getBaseUrl and getSecureBaseUrl call, and a null name
     * makes those calls throw NullPointerException, so implementations need to return a non-null
     * value.
     */
    String getEnvironmentName();

    /**
     * Returns the concrete LinkedList that addRecentSearch appends to, keeping the last five
     * queries; never null.
     */
    LinkedList<String> getRecentSearches();

    boolean isImageSuccess();

    boolean isCampaignInstallationTracked();

    EqPresetInfo getEqPreset();

    boolean isDeepLinkingChecked();

    String getMobileConnectionType();

    MyTracksSortingTypes getMyTracksSorting();

    String getDeepLinkType();

    /**
     * Pairs with setPreference for arbitrary string keys; the caller supplies its own fallback as
     * defaultValue.
     */
    String getPreference(String key, String defaultValue);

    void setPendingDownloadCount(int pendingDownloadCount);

    void setReceivedTraffic(long receivedTraffic);

    void setLastAppUpdateNotificationDate(TimeUtils lastAppUpdateNotificationDate);

    void setDownloadBitrate(BitrateTypes downloadBitrate);

    void setGoogleSubscription(GoogleSubscriptionInfo info);

    void setMyTracksSorting(MyTracksSortingTypes sortingOrder);

    void setReceivedSmsCredentials(UserDTO receivedSmsCredentials);

    void setEqPreset(EqPresetInfo preset);

    void setLaunchInfo(LaunchInfo info);

    void setUserInfo(UserInfo info);

    void setPushStatus(PushStatusInfo pushStatus);

    void setApplicationConfig(ApplicationConfig configInfo);

    void setSecureSession(SecureSession session);

    void setInitialPromo(UserInitialPromo promo);

    void setRevisionInfo(RevisionInfo revision);

    void setMtnBundleStatus(MtnBundleStatus packageStatusInfo);

    /**
     * Takes a PackageTypes constant; this interface declares no getter for it, while
     * IPackageSettings.getPackageType returns the same enum.
     */
    void setPackageType(PackageTypes packageType);

    void setMtnPopUpSeen(Boolean mtnPopUpSeen);

    void setConfirmationSmsSender(String confirmationSmsSender);

    void setNotificationIds(List<String> notificationIds);

    void setSessionId(UUID orDefault);

    void setGcmRegistrationSentWithSessionId(boolean gcmRegistrationSentWithSessionId);

    /**
     * Pairs with getLastBassSetting. A short holds -32768 to 32767, so an int value needs an explicit
     * cast before storing and loses anything outside that range.
     */
    void setLastBassSetting(short lastBassSetting);

    Mp3PackageStatusDto getMp3PackageStatus();

    boolean isSynced();

    void setRandomSplash(int randomSplash);

    void setTransmittedTraffic(long transmittedTraffic);

    void setLastNewReleasesRequest(TimeUtils lastNewReleasesRequest);

    void setStreamBitrate(BitrateTypes streamBitrate);

    void setSGoogle(Boolean sGoogle);

    void addRecentSearch(String deviceId);

    void setPreference(String key, String value);

    void setUserId(UUID userId);

    void setEqualizerActive(boolean equalizerActive);

    TimeUtils getLastMyTracksRequest();

    String getPackageName();

    void setLoginCount(int loginCount);

    void setLastTrafficCollectedDate(TimeUtils lastTrafficCollectedDate);

    void setNotPremiumPopupShown(Boolean notPremiumPopupShown);

    void setDeepLinkType(String deepLinkType);

    void setLaunchEventSent(boolean launchEventSent);

    /**
     * A flag set separately through setSecurityTokenInvalid; getSecurityToken and setSecurityToken
     * hold the token string itself.
     */
    boolean isSecurityTokenInvalid();

    GoogleSubscriptionInfo getGoogleSubscription();

    void setLaunchCount(int launchCount);

    void setLastPlaylistsRequest(TimeUtils lastPlaylistsRequest);

    void setInternetAvailable(Boolean internetAvailable);

    void setAdvertisingId(String advertisingId);

    void setMtnSmsSent(boolean mtnSmsSent);

    TimeUtils getLastAppUpdateNotificationDate();

    boolean isLaunchEventSent();

    void setLastTopTracksRequest(TimeUtils lastTopTracksRequest);

    void setCampaignInstallationTracked(Boolean campaignInstallationTracked);

    void setSignalRUrl(String signalRUrl);

    void setSecurityTokenInvalid(boolean securityTokenInvalid);

    String getAdvertisingId();

    int getPendingDownloadCount();

    void setSessionUpdatedDate(TimeUtils sessionUpdatedDate);

    void setMobileStreamingAllowed(Boolean mobileStreamingAllowed);

    void setContactsProfileHash(String contactsProfileHash);

    void setMobileDownloadAllowed(boolean mobileDownloadAllowed);

    BitrateTypes getDownloadBitrate();

    boolean isEqualizerActive();

    void setLastMyTracksRequest(TimeUtils lastMyTracksRequest);

    void setNeverLoggedIn(Boolean neverLoggedIn);

    /**
     * Takes a String, while getLatestCountryCodeEnteredByUser returns an int, so the two do not
     * form a plain getter-setter pair.
     */
    void setCountryCode(String code);

    void setDeepLinkingChecked(boolean deepLinkingChecked);

    List<String> getNotificationIds();

    String getContactsProfileHash();

    void setLastTrafficInfoSentDate(TimeUtils lastTrafficInfoSentDate);

    void setFirstTimeLaunch(Boolean firstTimeLaunch);

    /**
     * One of three string hashes with a getter and setter here; the other two cover contacts and
     * audio files.
     */
    void setApplicationsProfileHash(String applicationsProfileHash);

    void setAppInstallationEventSent(boolean appInstallationEventSent);

    boolean isMoPending();

    RevisionInfo getRevisionInfo();

    void setMobileConnected(Boolean mobileConnected);

    void setDeepLinkId(String deepLinkId);

    void setBroadcastRadioAvailable(boolean broadcastRadioAvailable);

    String getAudioFilesProfileHash();

    int getRandomSplash();

    void setWifiConnected(Boolean wifiConnected);

    void setAttributionId(String attributionId);

    void setDeepLinkAutoPlay(boolean deepLinkAutoPlay);

    UserDTO getReceivedSmsCredentials();

    Boolean isMtnPopUpSeen();

    void setUserOffline(Boolean userOffline);

    void setNewEmail(String newEmail);

    void setWidgetVisible(boolean widgetVisible);

    void clearUserCaches();

    TimeUtils getLastTrafficInfoSentDate();

    void setMyTracksSynced(Boolean myTracksSynced);

    void setReferrer(String referrer);

    void setTasteMakerSeen(boolean tasteMakerSeen);

    Boolean isInternetAvailable();

    boolean isGcmRegistrationSentWithSessionId();

    void setAudioFilesProfileHash(String audioFilesProfileHash);

    void setImageSuccess(boolean imageSuccess);

    Boolean isMobileStreamingAllowed();

    Boolean isOffline();

    void setSplashId(String splashId);

    void setShowFreeSubscriptionPopUp(boolean showFreeSubscriptionPopUp);

    /**
     * Pairs with setSecureSession; getApplicationConfig and getInitialPromo likewise pair with
     * setters that take the same types.
     */
    SecureSession getSecureSession();

    String getExternalCacheDirectory();

    void setUsername(String username);

    void setRefreshEnabled(boolean refreshEnabled);

    ApplicationConfig getApplicationConfig();

    String getUserType();

    void setSecurityToken(String securityToken);

    long getTransmittedTraffic();

    boolean areMyTracksSynced();

    void setMobileConnectionType(String mobileConnectionType);

    TimeUtils getLastTopTracksRequest();

    short getLastBassSetting();

    void setStoredAppVersion(String storedAppVersion);

    String getReferrer();

    boolean isBroadcastRadioAvailable();

    void setLastKnownCarrier(String lastKnownCarrier);

    boolean isMobileDownloadAllowed();

    Boolean isNotPremiumPopupShown();

    void setEmail(String email);

    Boolean isSGoogle();

    Boolean isUserOffline();

    void setInstallCampaign(String installCampaign);

    UserInitialPromo getInitialPromo();

    int getLatestCountryCodeEnteredByUser();

    void setColorScheme(String colorScheme);

    UserInfo getUserInfo();

    String getUsername();

    void setGcmRegistrationId(String gcmRegistrationId);

    String getSearchHistory();

    String getSecurityToken();

    void setEnvironmentName(String environmentName);

    /**
     * A TimeUtils getter that has no setter in this interface.
     */
    TimeUtils getSubscriptionReminderLastShown();

    String getNewEmail();

    void setUserType(String userType);

    boolean isFirstTimeLaunch();

    boolean hasLoadedPromo();

    void setOptInFlow(String optInFlow);

    String getLastKnownCarrier();

    boolean isDownloadOnWifiOnly();

    boolean hasActiveSubscription();

    boolean isFacebookUser();

    boolean canChangePassword();

    boolean isSmsUnavailable();

    String getSignUpOption();

    void setMtnHeaderLogin(boolean value);

    boolean isActionBarFadeDisabled();

    boolean isFirstAttempt();

    boolean isOfflineDialogShown();

    boolean isSocialEnabled();

    boolean isAnalyticsEnabled();

    void setAnalyticsEnabled(boolean value);

    /**
     * Takes a boxed Boolean, unlike setBroadcastRadioAvailable, which takes a primitive;
     * isBroadcastRadioAvailable returns a primitive, so a null cannot come back unchanged through
     * it either.
     */
    void updateBroadcastRadioAvailable(Boolean value);

    void clearPendingPush();

    void registerLaunch();

    void resetSubscription();

    void resetGoogleSubscription();

    /**
     * Like the six load methods below it, this takes no arguments and returns nothing, so an
     * outcome shows only as a thrown exception or as state read back through the getters.
     */
    void initializeMemoryData();

    void loadUserSettings();

    void loadPlaybackSettings();

    void loadSubscriptionSettings();

    void loadDownloadSettings();

    void loadLanguageSettings();

    void loadDisplaySettings();
}
