package com.music.shared.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.Container;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.logging.AndroidLoggerFactory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.settings.ApplicationSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.PhoneSettings;
import com.music.shared.settings.UserSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** The backend services, as the app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        Container container = MentaContainer.getInstance();
        container.register(ILoggerFactory.class, new SingletonProvider<ILoggerFactory>(new AndroidLoggerFactory(ILoggerFactory.LogLevel.Error)));
        container.register(ApplicationContextFactory.class, new SingletonProvider<ApplicationContextFactory>(new ApplicationContextFactory(RuntimeEnvironment.getApplication())));
        container.register(IPhoneSettings.class, new SingletonProvider<IPhoneSettings>(new PhoneSettings()));
        UserSettings userSettings = new UserSettings();
        container.register(IUserSettings.class, new SingletonProvider<IUserSettings>(userSettings));
        container.register(ApplicationSettings.class, new SingletonProvider<ApplicationSettings>(
                new ApplicationSettings(userSettings, server.getBaseUrl(), server.getBaseUrl(), "en")));
    }

    @Test
    public void loginGetsASessionForTheRightPasswordAndTheErrorForAWrongOne() {
        AjaxResult<SecureSession> ok = new AuthenticationService().loginWithCredentials("anna@example.com", "anna1234");
        assertFalse(ok.hasError());
        assertNotNull(ok.getResult().getSessionId());
        assertNotNull(ok.getResult().getUserId());

        AjaxResult<SecureSession> wrong = new AuthenticationService().loginWithCredentials("anna@example.com", "nope");
        assertTrue(wrong.hasError());
        assertEquals(10, wrong.getErrorId());
    }

    @Test
    public void searchPagesThroughTheResults() throws Exception {
        SecureSession session = new AuthenticationService().loginWithCredentials("anna@example.com", "anna1234").getResult();
        Factory.get(IUserSettings.class).setSessionId(session.getSessionId());

        StoreService store = new StoreService();
        AjaxResult<MobilePager<MobileFullTrack>> first = store.searchTrackPager(StoreService.SEARCH_TYPE_KEYWORD, "a", 0, 3);
        AjaxResult<MobilePager<MobileFullTrack>> second = store.searchTrackPager(StoreService.SEARCH_TYPE_KEYWORD, "a", 3, 3);
        assertEquals(3, first.getResult().getItems().size());
        assertTrue(first.getResult().getHasMore());
        Set<Integer> ids = new HashSet<>();
        for (MobileFullTrack t : first.getResult().getItems()) ids.add(t.getTrackId());
        for (MobileFullTrack t : second.getResult().getItems()) assertTrue(ids.add(t.getTrackId()));
    }
}
