package com.music.shared.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.Container;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.logging.AndroidLoggerFactory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.BitrateTypes;
import com.music.shared.model.GoogleSubscriptionInfo;
import com.music.shared.model.MyTracksSortingTypes;
import com.music.shared.model.application.EqPresetInfo;
import com.music.shared.model.service.authentication.ApplicationConfig;
import com.music.shared.model.service.authentication.SecureSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

/**
 * Each group stores values through the names the app calls, then reads them back from a fresh
 * UserSettings (as after a restart), so a value only passes when it was stored under the name it
 * is read from.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    private static final UUID USER = UUID.fromString("6f1c2a57-3b0e-4d7a-9a4e-2c1d5b7e9f10");

    @Before
    public void setUp() {
        Container container = MentaContainer.getInstance();
        container.register(ILoggerFactory.class, new SingletonProvider<ILoggerFactory>(new AndroidLoggerFactory()));
        container.register(ApplicationContextFactory.class, new SingletonProvider<ApplicationContextFactory>(new ApplicationContextFactory(RuntimeEnvironment.getApplication())));
        container.register(IPhoneSettings.class, new SingletonProvider<IPhoneSettings>(new PhoneSettings()));
        reopen();
    }

    /** Registers a new UserSettings, so nothing cached by the previous one is seen. */
    private IUserSettings reopen() {
        MentaContainer.getInstance().register(IUserSettings.class, new SingletonProvider<IUserSettings>(new UserSettings()));
        return Factory.get(IUserSettings.class);
    }

    private IUserSettings loggedIn() {
        Factory.get(IUserSettings.class).setUserId(USER);
        return reopen();
    }

    @Test
    public void accountValuesReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setUserId(USER);
        s.setEnvironmentName("jane@example.org");        // setUsername
        s.setSubscriptionId("jane@example.org");         // setEmail
        s.setCurrentTheme("new@example.org");            // setPendingEmail
        s.setPlayerState("token-1");                     // setSessionToken
        s.setDeviceName("fendavex");                     // user type (brand)
        s.setLastSearch("mtn");                          // carrier / package
        s.setSecureToken("{\"Country\":\"CY\"}");        // setOptinFlowJson

        s = reopen();
        assertEquals(USER, s.getUserId());
        assertEquals("jane@example.org", s.getLastSyncToken());
        assertEquals("jane@example.org", s.getRegion());
        assertEquals("new@example.org", s.getDeviceName());
        assertEquals("token-1", s.getClientId());
        assertEquals("fendavex", s.getPlayerState());
        assertEquals("mtn", s.getSecureKey());
        assertEquals("{\"Country\":\"CY\"}", s.getStoredPassword());
    }

    @Test
    public void deepLinkValuesReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setProfileImageUrl("1234");                    // setDeepLinkId
        s.setRoamingEnabled(true);                       // setDeepLinkAutoPlay
        s.setDisplayName("track");                       // setDeepLinkType, kept in memory only
        assertEquals("track", s.getLocale());

        s = reopen();
        assertEquals("1234", s.getAccountEmail());
        assertTrue(s.isNotificationsEnabled());
    }

    @Test
    public void installationAndLaunchFlagsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        assertTrue(s.isBackupEnabled());                 // isFirstLaunch before anything is stored
        s.setFirstLaunchFlag(false);
        s.setNotificationsEnabled(true);                 // setInstallationSent
        s.setFirstRunFlag(true);                         // setInstallationTracked
        s.setStreamingEnabled(false);                    // setTasteMakerShown
        s.setEqualizerPreset(true);                      // radio availability
        s.setRoamingPreference(true);                    // free-subscription popup
        s.setAdsEnabled(true);                           // invalid security token
        s.registerLaunch();
        s.registerLaunch();

        s = reopen();
        assertFalse(s.isBackupEnabled());
        assertTrue(s.isShuffleEnabled());
        assertTrue(s.isPremium());
        assertFalse(s.isScrobblingEnabled());
        assertTrue(s.isSearchEnabled());
        assertTrue(s.isAdsEnabled());
        assertTrue(s.isDownloadPaused());
        assertEquals(2, s.getPlayCount());
    }

    @Test
    public void trackingIdsAndCountersReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setUserAgent("gaid-1");                        // advertising id
        s.setPlaylistSortOrder("attr-1");                // attribution id
        s.setStoredPassword("utm_source=x");             // referrer
        s.setPromoCode("campaign-1");
        s.setClientId("production");                     // environment
        s.setLastSyncToken("gcm-1");
        s.setLanguage("splash-7");
        s.setPlayCount(3);                               // random splash
        s.setDownloadQuota(100L);
        s.setLastDownloadQuota(200L);
        s.setAnalyticsEnabled(false);

        s = reopen();
        assertEquals("gaid-1", s.getPlaylistName());
        assertEquals("attr-1", s.getProfileImageUrl());
        assertEquals("utm_source=x", s.getLastError());
        assertEquals("campaign-1", s.getDeviceId());
        assertEquals("production", s.getEnvironmentName());
        assertEquals("gcm-1", s.getCountryCode());
        assertEquals("splash-7", s.getUserAgent());
        assertEquals(3, s.getPlaybackCount());
        assertEquals(100L, s.getDownloadQuota());
        assertEquals(200L, s.getDownloadBytes());
        assertFalse(s.isAnalyticsEnabled());
    }

    @Test
    public void searchesAndListsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        for (String q : Arrays.asList("a", "b", "c", "d", "e", "f", "b"))
            s.setDeviceId(q);                            // saveSearchQuery
        s.setRecentSearches(Arrays.asList("7", "8"));    // pending notification ids

        s = reopen();
        assertEquals(Arrays.asList("b", "c", "d", "e", "f"), s.getRecentSearches());
        assertEquals(Arrays.asList("7", "8"), s.getPendingTrackIds());
    }

    @Test
    public void storedObjectsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        GoogleSubscriptionInfo info = new GoogleSubscriptionInfo();
        info.setUsername("jane");
        s.setGoogleSubscription(info);
        s.setApplicationConfig(new Gson().fromJson("{\"AppVersion\":\"2.0\",\"Values\":[{\"Name\":\"SignUpOption\",\"Value\":\"email\"}]}", ApplicationConfig.class));

        s = reopen();
        assertEquals("jane", s.getGoogleSubscription().getUsername());
        assertEquals("2.0", s.getApplicationConfig().getAppVersion());
        assertEquals("email", s.getSignUpOption());
        s.resetGoogleSubscription();
        assertEquals(null, reopen().getGoogleSubscription());
    }

    @Test
    public void perUserPlaybackSettingsReadBack() {
        IUserSettings s = loggedIn();
        s.setPreferredBitrate(BitrateTypes.Normal);      // setStreamBitrate
        s.setBitrate(BitrateTypes.Normal);               // setDownloadBitrate
        s.setPremiumFlag(false);                         // setMobileStreamAllowed
        s.setDownloadOverWifi(false);                    // setMobileDownloadAllowed
        s.setAutoDownloadEnabled(true);                  // setEqEnabled
        s.setShortValue((short) 500);                    // setBassStrength
        EqPresetInfo preset = new EqPresetInfo();
        preset.setBandLevels(new java.util.Vector<Integer>(Arrays.asList(1, 2, 3)));
        s.setEqPreset(preset);                           // saveEqPreset
        s.setMyTracksSorting(MyTracksSortingTypes.values()[MyTracksSortingTypes.values().length - 1]);

        s = reopen();
        assertEquals(BitrateTypes.Normal, s.getBitrate());
        assertEquals(BitrateTypes.Normal, s.getPlaybackBitrate());
        assertFalse(s.getExplicitFilterPreference());
        assertFalse(s.isMigrated());
        assertTrue(s.isDownloadOnWifiOnly());
        assertTrue(s.isPlaying());
        assertEquals(500, s.getShortValue());
        assertEquals(Arrays.asList(1, 2, 3), s.getEqPreset().getBandLevels());
        assertEquals(MyTracksSortingTypes.values()[MyTracksSortingTypes.values().length - 1], s.getMyTracksSorting());
    }

    @Test
    public void perUserStateReadBack() {
        IUserSettings s = loggedIn();
        s.setDownloadFlag(true);                         // user offline
        s.setTrialFlag(true);                            // my tracks synced
        s.setPlayCountValue(4);                          // number of logins
        s.setBooleanPreference(false);
        s.setSecureSession(new Gson().fromJson("{\"UserId\":\"" + USER + "\",\"DisplayName\":\"Jane\",\"FbId\":0}", SecureSession.class));

        s = reopen();
        assertTrue(s.getPromoFlag());
        assertTrue(s.getRoamingFlag());                  // isOfflineMode
        assertTrue(s.isLicensed());                      // isSyncFinished
        assertEquals(4, s.getVolumeLevel());
        assertFalse(s.isFirstAttempt());
        assertFalse(s.getTrialFlag());
        assertNotNull(s.getSecureSession());
        assertEquals("Jane", s.getSecureSession().getDisplayName());
        assertFalse(s.isFacebookUser());
        assertTrue(s.canChangePassword());
    }

    @Test
    public void storedTimesReadBack() {
        IUserSettings s = loggedIn();
        TimeUtils t = TimeUtils.now();
        String expected = TimeUtils.format(t);
        s.setLastSyncTime(t);                            // setLastVersionCheck
        s.setLastPromoTime(t);
        s.setLastRefreshTime(t);
        s.setLastBackupTime(t);                          // setSessionDate
        s.setLastLoginTime(t);                           // setNewReleasesUpdateTime
        s.setLastSeenTime(t);                            // setTopTracksLastUpdate
        s.setLastCheckTime(t);
        s.setLastUpdateTime(t);

        s = reopen();
        assertEquals(expected, TimeUtils.format(s.getLastSeenTime()));
        assertEquals(expected, TimeUtils.format(s.getLastUpdateTime()));
        assertEquals(expected, TimeUtils.format(s.getLastAccessTime()));
        assertEquals(expected, TimeUtils.format(s.getLastLoginTime()));
        assertEquals(expected, TimeUtils.format(s.getLastSyncTime()));
        assertEquals(expected, TimeUtils.format(s.getLastRefreshTime()));
        assertEquals(expected, TimeUtils.format(s.getLastPlayTime()));
        assertEquals(expected, TimeUtils.format(s.getLastPromoTime()));
    }
}
