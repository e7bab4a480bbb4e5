/*
 * Calls AuthenticationService, StoreService and SplashScreenService directly against the
 * StubServer that AppDriver.backend starts once for the class, and stops it after the last test.
 * Login must yield a session for the right password and error id 10 for a wrong one. A password
 * containing a plus sign must survive being set and then used. Two search pages must share no
 * track. The splash request must carry the screen size in pixels.
 */
package com.music.shared.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.music.shared.ioc.Factory;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.settings.IUserSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.fendavex.music.AppDriver;

import stubserver.StubServer;

/** The backend services, as the app (MainApplication's container) calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {
    /**
     * Kept so that a test can add its own route to the running server.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.backend();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loginGetsASessionForTheRightPasswordAndTheErrorForAWrongOne() {
        AjaxResult<SecureSession> ok = new AuthenticationService().loginWithCredentials("anna@example.com", "anna1234");
        assertFalse(ok.hasError());
        assertNotNull(ok.getResult().getSessionId());
        assertNotNull(ok.getResult().getUserId());

        AjaxResult<SecureSession> wrong = new AuthenticationService().loginWithCredentials("anna@example.com", "nope");
        assertTrue(wrong.hasError());
        // The wrong password must come back as error id 10.
        assertEquals(10, wrong.getErrorId());
    }

    @Test
    public void aChangedPasswordWithAPlusSignSignsIn() {
        AuthenticationService auth = new AuthenticationService();
        // setPassword is given the user security token taken from a fresh login's result.
        String token = auth.loginWithCredentials("carla@example.com", "carla123").getResult().getUserSecurityToken();
        assertFalse(auth.setPassword(token, "carla+123").hasError());
        // A plus sign sent unescaped in a form or query would arrive as a space, so signing in
        // with it shows the new password arrived intact.
        assertFalse(auth.loginWithCredentials("carla@example.com", "carla+123").hasError());
    }

    @Test
    public void searchPagesThroughTheResults() throws Exception {
        SecureSession session = new AuthenticationService().loginWithCredentials("anna@example.com", "anna1234").getResult();
        // The session id is stored in the user settings before the store is called.
        Factory.get(IUserSettings.class).setSessionId(session.getSessionId());

        StoreService store = new StoreService();
        // Offsets 0 and 3 with page size 3 ask for the first two pages of a keyword search for
        // "a".
        AjaxResult<MobilePager<MobileFullTrack>> first = store.searchTrackPager(StoreService.SEARCH_TYPE_KEYWORD, "a", 0, 3);
        AjaxResult<MobilePager<MobileFullTrack>> second = store.searchTrackPager(StoreService.SEARCH_TYPE_KEYWORD, "a", 3, 3);
        assertEquals(3, first.getResult().getItems().size());
        assertTrue(first.getResult().getHasMore());
        Set<Integer> ids = new HashSet<>();
        for (MobileFullTrack t : first.getResult().getItems()) ids.add(t.getTrackId());
        // Set.add returns false on a repeat, so any id that appears on both pages fails the test.
        for (MobileFullTrack t : second.getResult().getItems()) assertTrue(ids.add(t.getTrackId()));
    }

    @Test
    public void theSplashIsAskedForTheScreensWidthAndHeight() {
        Map<String, String> asked = new HashMap<>();
        // Replaces the splash route with one that records the width and height query values and
        // answers with an empty JSON object.
        server.route("/services/mobile/storeservice.svc/splash-screen", r -> {
            asked.put("width", r.q("screenWidth"));
            asked.put("height", r.q("screenHeight"));
            return new StubServer.Raw("application/json", "{}".getBytes(StandardCharsets.UTF_8));
        });
        DisplayMetrics portrait = new DisplayMetrics();
        portrait.widthPixels = 720;
        portrait.heightPixels = 1280;
        // With density 2, sizes divided by density would be 360 and 640, so the assertions show
        // the sizes are sent in raw pixels.
        portrait.density = 2f;
        new SplashScreenService().getSplashScreen("", portrait);
        assertEquals("720", asked.get("width"));
        assertEquals("1280", asked.get("height"));
    }
}
