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

/**
 * Per-user settings contract read by the shared settings and service code; ApplicationSettings
 * depends on it for the environment name.
 */
public interface IUserSettings {

    String getAccountName();

    String getAccountEmail();

    /**
     * Times are TimeUtils values; when serialized with DateTimeSerializer they become /Date(n)/
     * text built from getTime().
     */
    TimeUtils getLastSyncTime();

    String getCountryCode();

    boolean isNotificationsEnabled();

    TimeUtils getLastLoginTime();

    BitrateTypes getBitrate();

    PushStatusInfo getPushStatus();

    String getDeviceId();

    String getDisplayName();

    LaunchInfo getLaunchInfo();

    UUID getSessionId();

    boolean isOfflineModeEnabled();

    boolean isAutoDownloadEnabled();

    String getUserToken();

    boolean isShuffleEnabled();

    String getUserAgent();

    int getPlayCount();

    TimeUtils getLastPromoTime();

    int getVolumeLevel();

    String getStoredPassword();

    boolean isScrobblingEnabled();

    String getRegion();

    /**
     * Getters typed Boolean, unlike the boolean ones, may return null. Unboxing a null into a
     * condition throws NullPointerException, so check before use.
     */
    Boolean getExplicitContentFilter();

    String getProfileImageUrl();

    long getDownloadQuota();

    boolean isEqualizerEnabled();

    boolean isAdsEnabled();

    UUID getUserId();

    Boolean getWifiOnlyFlag();

    String getPlaylistSortOrder();

    TimeUtils getLastUpdateTime();

    boolean refreshSessionInformation();

    /**
     * ApplicationSettings calls equalsIgnoreCase on this result for every URL lookup, so
     * implementations must not return null.
     */
    String getEnvironmentName();

    /**
     * Returns the concrete LinkedList while setRecentSearches accepts any List, so an
     * implementation has to produce a LinkedList even when it was given another List type.
     */
    LinkedList<String> getRecentSearches();

    boolean isLoggedIn();

    boolean isPremium();

    EqPresetInfo getEqPreset();

    boolean isDownloadOverWifi();

    String getCurrentTheme();

    MyTracksSortingTypes getMyTracksSorting();

    String getLocale();

    String getPreference(String key, String defaultValue);

    void setVolumeLevel(int level);

    void setDownloadQuota(long bytes);

    void setLastSyncTime(TimeUtils d);

    void setBitrate(BitrateTypes bitrate);

    void setGoogleSubscription(GoogleSubscriptionInfo info);

    void setMyTracksSorting(MyTracksSortingTypes sortingOrder);

    void setUser(UserDTO userInfo);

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
     * Takes a PackageTypes constant; the enum keeps its numeric code private and exposes no getter
     * for it.
     */
    void setPackageType(PackageTypes packageType);

    void setBooleanFlag(Boolean value);

    void setAuthToken(String encryptedString);

    void setRecentSearches(List<String> result);

    void setSessionId(UUID orDefault);

    void setOfflineModeEnabled(boolean value);

    /**
     * Pairs with getShortValue. A short holds -32768 to 32767, so an int value needs an explicit
     * cast before storing and loses anything outside that range.
     */
    void setShortValue(short value);

    Mp3PackageStatusDto getMp3PackageStatus();

    boolean isSynced();

    void setPlayCount(int playCount);

    void setLastDownloadQuota(long bytes);

    void setLastLoginTime(TimeUtils d);

    void setPreferredBitrate(BitrateTypes bitrate);

    void setBooleanPreference(Boolean value);

    void setDeviceId(String deviceId);

    void setPreference(String key, String value);

    void setUserId(UUID userId);

    void setAutoDownloadEnabled(boolean value);

    TimeUtils getLastPlayTime();

    String getCountry();

    void setPlayCountValue(int playCount);

    void setLastPromoTime(TimeUtils d);

    void setExplicitContentFilter(Boolean newValue);

    void setDisplayName(String pushClientId);

    void setScrobblingEnabled(boolean value);

    boolean isDownloadPaused();

    GoogleSubscriptionInfo getGoogleSubscription();

    void setVolumeLevelValue(int value);

    void setLastUpdateTime(TimeUtils d);

    void setWifiOnlyFlag(Boolean newValue);

    void setUserAgent(String useragent);

    void setEqualizerEnabled(boolean value);

    TimeUtils getLastSeenTime();

    boolean isTrialActive();

    void setLastSeenTime(TimeUtils seenTime);

    void setFirstRunFlag(Boolean value);

    void setEmailAddress(String email);

    void setAdsEnabled(boolean value);

    String getPlaylistName();

    int getUserLevel();

    void setLastBackupTime(TimeUtils d);

    void setPremiumFlag(Boolean value);

    void setRegion(String country);

    void setDownloadOverWifi(boolean value);

    BitrateTypes getPlaybackBitrate();

    boolean isPlaying();

    void setLastCheckTime(TimeUtils lastUpdateInfoCheckTime);

    void setLoggedInFlag(Boolean value);

    void setCountryCode(String code);

    void setShuffleEnabled(boolean value);

    List<String> getPendingTrackIds();

    String getHomeScreen();

    void setLastRefreshTime(TimeUtils d);

    void setFirstLaunchFlag(Boolean value);

    void setUserToken(String accessToken);

    void setNotificationsEnabled(boolean value);

    boolean isRoaming();

    RevisionInfo getRevisionInfo();

    void setSyncFlag(Boolean value);

    void setProfileImageUrl(String url);

    void setEqualizerPreset(boolean value);

    String getStoredTheme();

    int getPlaybackCount();

    void setAdsFlag(Boolean value);

    void setPlaylistSortOrder(String sortOrder);

    void setRoamingEnabled(boolean value);

    UserDTO getUserDto();

    Boolean getDownloadFlag();

    void setDownloadFlag(Boolean value);

    void setCurrentTheme(String themeId);

    void setDownloadPaused(boolean value);

    void clearSession();

    TimeUtils getLastAccessTime();

    void setTrialFlag(Boolean value);

    void setStoredPassword(String encryptedString);

    void setStreamingEnabled(boolean value);

    Boolean getWifiOnlyPreference();

    boolean isAutoPlay();

    void setAccountName(String accountName);

    void setAutoPlayEnabled(boolean value);

    Boolean getExplicitFilterPreference();

    Boolean getRoamingFlag();

    void setLanguage(String lang);

    void setRoamingPreference(boolean roamingState);

    SecureSession getSecureSession();

    String getSecureToken();

    void setEnvironmentName(String envName);

    void setHomeScreenEnabled(boolean value);

    ApplicationConfig getApplicationConfig();

    String getPlayerState();

    void setPlayerState(String value);

    long getDownloadBytes();

    boolean isLicensed();

    void setLastPlayedTrack(String lastPlayed);

    TimeUtils getLastRefreshTime();

    short getShortValue();

    void setLastError(String error);

    String getLastError();

    boolean isSearchEnabled();

    void setLastSearch(String lastSearch);

    boolean isMigrated();

    Boolean getSubscriptionFlag();

    void setSubscriptionId(String value);

    Boolean getTrialFlag();

    Boolean getPromoFlag();

    void setPromoCode(String promoCode);

    UserInitialPromo getInitialPromo();

    int getSyncCount();

    void setSyncToken(String syncToken);

    UserInfo getUserInfo();

    String getLastSyncToken();

    void setLastSyncToken(String token);

    String getSearchHistory();

    String getClientId();

    void setClientId(String value);

    TimeUtils getLastBackupTime();

    String getDeviceName();

    void setDeviceName(String deviceName);

    boolean isBackupEnabled();

    boolean isEncrypted();

    void setSecureToken(String secureToken);

    String getSecureKey();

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

    void setContentAvailable(Boolean value);

    void clearPendingPush();

    void registerLaunch();

    void resetSubscription();

    void resetGoogleSubscription();

    void initializeMemoryData();

    void loadUserSettings();

    void loadPlaybackSettings();

    void loadSubscriptionSettings();

    void loadDownloadSettings();

    void loadLanguageSettings();

    void loadDisplaySettings();
}
