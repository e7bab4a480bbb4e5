/*
 * Round-trips IUserSettings values. setUp registers a logger factory, the application context and
 * phone settings in MentaContainer, then registers a first UserSettings. Each test writes through
 * one instance and reads through another that reopen registers. The per-user groups start from
 * loggedIn, so their values are written with the user id already set. Alongside plain values, the
 * tests check getters that are never set directly: the recent-search list, wifi-only downloads,
 * offline state, the first attempt, the Facebook flag and whether the password can be changed.
 */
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

    /**
     * The user id that loggedIn stores and the account test compares.
     */
    private static final UUID USER = UUID.fromString("6f1c2a57-3b0e-4d7a-9a4e-2c1d5b7e9f10");

    @Before
    public void setUp() {
        Container container = MentaContainer.getInstance();
        container.register(ILoggerFactory.class, new SingletonProvider<ILoggerFactory>(new AndroidLoggerFactory()));
        // The context factory wraps Robolectric's application.
        container.register(ApplicationContextFactory.class, new SingletonProvider<ApplicationContextFactory>(new ApplicationContextFactory(RuntimeEnvironment.getApplication())));
        container.register(IPhoneSettings.class, new SingletonProvider<IPhoneSettings>(new PhoneSettings()));
        reopen();
    }

    /** Registers a new UserSettings, so nothing cached by the previous one is seen. */
    private IUserSettings reopen() {
        MentaContainer.getInstance().register(IUserSettings.class, new SingletonProvider<IUserSettings>(new UserSettings()));
        // Returns the instance just registered, since Factory hands out the latest registration.
        return Factory.get(IUserSettings.class);
    }

    private IUserSettings loggedIn() {
        // The id is written through the current instance before reopening, so the new instance
        // starts with it already stored.
        Factory.get(IUserSettings.class).setUserId(USER);
        return reopen();
    }

    @Test
    public void accountValuesReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setUserId(USER);
        s.setUsername("jane@example.org");
        s.setEmail("jane@example.org");
        s.setNewEmail("new@example.org");
        s.setSecurityToken("token-1");
        s.setUserType("fendavex");
        s.setLastKnownCarrier("mtn");
        // The opt-in flow is stored as raw JSON text and must come back unchanged.
        s.setOptInFlow("{\"Country\":\"CY\"}");

        s = reopen();
        assertEquals(USER, s.getUserId());
        assertEquals("jane@example.org", s.getUsername());
        assertEquals("jane@example.org", s.getEmail());
        assertEquals("new@example.org", s.getNewEmail());
        assertEquals("token-1", s.getSecurityToken());
        assertEquals("fendavex", s.getUserType());
        assertEquals("mtn", s.getLastKnownCarrier());
        assertEquals("{\"Country\":\"CY\"}", s.getOptInFlow());
    }

    @Test
    public void deepLinkValuesReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setDeepLinkId("1234");
        s.setDeepLinkAutoPlay(true);
        s.setDeepLinkType("track");  // kept in memory only
        assertEquals("track", s.getDeepLinkType());

        s = reopen();
        assertEquals("1234", s.getDeepLinkId());
        assertTrue(s.isDeepLinkAutoPlay());
    }

    @Test
    public void installationAndLaunchFlagsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        assertTrue(s.isFirstTimeLaunch());  // before anything is stored
        s.setFirstTimeLaunch(false);
        s.setAppInstallationEventSent(true);
        s.setCampaignInstallationTracked(true);
        s.setTasteMakerSeen(false);
        s.setBroadcastRadioAvailable(true);
        s.setShowFreeSubscriptionPopUp(true);
        s.setSecurityTokenInvalid(true);
        // Two calls must give a count of 2 after reopening, so each call adds one to the stored
        // count.
        s.registerLaunch();
        s.registerLaunch();

        s = reopen();
        assertFalse(s.isFirstTimeLaunch());
        assertTrue(s.isAppInstallationEventSent());
        assertTrue(s.isCampaignInstallationTracked());
        assertFalse(s.isTasteMakerSeen());
        assertTrue(s.isBroadcastRadioAvailable());
        assertTrue(s.isShowFreeSubscriptionPopUp());
        assertTrue(s.isSecurityTokenInvalid());
        assertEquals(2, s.getLaunchCount());
    }

    @Test
    public void trackingIdsAndCountersReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        s.setAdvertisingId("gaid-1");
        s.setAttributionId("attr-1");
        s.setReferrer("utm_source=x");
        s.setInstallCampaign("campaign-1");
        s.setEnvironmentName("production");
        s.setGcmRegistrationId("gcm-1");
        s.setSplashId("splash-7");
        s.setRandomSplash(3);
        s.setReceivedTraffic(100L);
        s.setTransmittedTraffic(200L);
        s.setAnalyticsEnabled(false);

        s = reopen();
        assertEquals("gaid-1", s.getAdvertisingId());
        assertEquals("attr-1", s.getAttributionId());
        assertEquals("utm_source=x", s.getReferrer());
        assertEquals("campaign-1", s.getInstallCampaign());
        assertEquals("production", s.getEnvironmentName());
        assertEquals("gcm-1", s.getGcmRegistrationId());
        assertEquals("splash-7", s.getSplashId());
        assertEquals(3, s.getRandomSplash());
        assertEquals(100L, s.getReceivedTraffic());
        assertEquals(200L, s.getTransmittedTraffic());
        assertFalse(s.isAnalyticsEnabled());
    }

    @Test
    public void searchesAndListsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        // Seven searches with b repeated: the repeat adds no second entry, and a, the oldest,
        // drops out once the list passes five, leaving b, c, d, e, f.
        for (String q : Arrays.asList("a", "b", "c", "d", "e", "f", "b"))
            s.addRecentSearch(q);
        s.setNotificationIds(Arrays.asList("7", "8"));

        s = reopen();
        assertEquals(Arrays.asList("b", "c", "d", "e", "f"), s.getRecentSearches());
        assertEquals(Arrays.asList("7", "8"), s.getNotificationIds());
    }

    @Test
    public void storedObjectsReadBack() {
        IUserSettings s = Factory.get(IUserSettings.class);
        GoogleSubscriptionInfo info = new GoogleSubscriptionInfo();
        info.setUsername("jane");
        s.setGoogleSubscription(info);
        // The config JSON carries a SignUpOption name-value pair, and getSignUpOption must find it
        // in the stored config after reopening.
        s.setApplicationConfig(new Gson().fromJson("{\"AppVersion\":\"2.0\",\"Values\":[{\"Name\":\"SignUpOption\",\"Value\":\"email\"}]}", ApplicationConfig.class));

        s = reopen();
        assertEquals("jane", s.getGoogleSubscription().getUsername());
        assertEquals("2.0", s.getApplicationConfig().getAppVersion());
        assertEquals("email", s.getSignUpOption());
        // The reset must reach storage, since yet another fresh instance must read null.
        s.resetGoogleSubscription();
        assertEquals(null, reopen().getGoogleSubscription());
    }

    @Test
    public void perUserPlaybackSettingsReadBack() {
        IUserSettings s = loggedIn();
        s.setStreamBitrate(BitrateTypes.Normal);
        s.setDownloadBitrate(BitrateTypes.Normal);
        s.setMobileStreamingAllowed(false);
        s.setMobileDownloadAllowed(false);
        s.setEqualizerActive(true);
        // 500 is stored as a short and compared as a number.
        s.setLastBassSetting((short) 500);
        EqPresetInfo preset = new EqPresetInfo();
        preset.setBandLevels(new java.util.Vector<Integer>(Arrays.asList(1, 2, 3)));
        s.setEqPreset(preset);
        // The last constant of MyTracksSortingTypes is stored and must come back as the same
        // constant.
        s.setMyTracksSorting(MyTracksSortingTypes.values()[MyTracksSortingTypes.values().length - 1]);

        s = reopen();
        assertEquals(BitrateTypes.Normal, s.getStreamBitrate());
        assertEquals(BitrateTypes.Normal, s.getDownloadBitrate());
        assertFalse(s.isMobileStreamingAllowed());
        assertFalse(s.isMobileDownloadAllowed());
        // Download-on-wifi-only is never set here; it must read true once mobile downloads are
        // disallowed.
        assertTrue(s.isDownloadOnWifiOnly());
        assertTrue(s.isEqualizerActive());
        assertEquals(500, s.getLastBassSetting());
        assertEquals(Arrays.asList(1, 2, 3), s.getEqPreset().getBandLevels());
        assertEquals(MyTracksSortingTypes.values()[MyTracksSortingTypes.values().length - 1], s.getMyTracksSorting());
    }

    @Test
    public void perUserStateReadBack() {
        IUserSettings s = loggedIn();
        s.setUserOffline(true);
        s.setMyTracksSynced(true);
        // isFirstAttempt is never set directly; it must read false once this state is stored.
        s.setLoginCount(4);
        s.setSGoogle(false);
        // The session is built from JSON with FbId 0; after reopening it must return the display
        // name, with isFacebookUser false and canChangePassword true.
        s.setSecureSession(new Gson().fromJson("{\"UserId\":\"" + USER + "\",\"DisplayName\":\"Jane\",\"FbId\":0}", SecureSession.class));

        s = reopen();
        assertTrue(s.isUserOffline());
        // isOffline is never set and must read true as well.
        assertTrue(s.isOffline());
        assertTrue(s.areMyTracksSynced());
        assertEquals(4, s.getLoginCount());
        assertFalse(s.isFirstAttempt());
        assertFalse(s.isSGoogle());
        assertNotNull(s.getSecureSession());
        assertEquals("Jane", s.getSecureSession().getDisplayName());
        assertFalse(s.isFacebookUser());
        assertTrue(s.canChangePassword());
    }

    @Test
    public void storedTimesReadBack() {
        IUserSettings s = loggedIn();
        // Times are compared as formatted text, so only what format writes has to survive the
        // round trip.
        TimeUtils t = TimeUtils.now();
        String expected = TimeUtils.format(t);
        s.setLastAppUpdateNotificationDate(t);
        s.setLastTrafficCollectedDate(t);
        s.setLastTrafficInfoSentDate(t);
        s.setSessionUpdatedDate(t);
        s.setLastNewReleasesRequest(t);
        s.setLastTopTracksRequest(t);
        s.setLastMyTracksRequest(t);
        s.setLastPlaylistsRequest(t);

        s = reopen();
        assertEquals(expected, TimeUtils.format(s.getLastAppUpdateNotificationDate()));
        assertEquals(expected, TimeUtils.format(s.getLastTrafficCollectedDate()));
        assertEquals(expected, TimeUtils.format(s.getLastTrafficInfoSentDate()));
        assertEquals(expected, TimeUtils.format(s.getSessionUpdatedDate()));
        assertEquals(expected, TimeUtils.format(s.getLastNewReleasesRequest()));
        assertEquals(expected, TimeUtils.format(s.getLastTopTracksRequest()));
        assertEquals(expected, TimeUtils.format(s.getLastMyTracksRequest()));
        assertEquals(expected, TimeUtils.format(s.getLastPlaylistsRequest()));
    }
}
