package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.activities.tastemaker_section.TasteMakerActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.subscription.SubscriptionWebViewActivity;
import com.music.shared.Utils.TimerActorKeeper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.login.flow.EmailSignUpFragment;
import stubserver.SignInTestData;
import stubserver.StubServer;

/** The sign-in area's jobs: log out, e-mail sign-up, plans, MTN, taste maker, the preview reminder after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    /** Job 13: Settings' log out opens the sign-in screen, and the next launch shows it again. */
    @Test
    public void logOutThenRelaunchShowsSignIn() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        NavigationHelper.gotoActivity(home, SettingsActivity.class, false, 0);
        Activity settings = AppDriver.next(20000);
        settings.findViewById(R.id.logoutbtn).performClick();
        assertTrue(AppDriver.next(20000) instanceof EnterActivity);

        AppDriver.launch(SplashScreenActivity.class);
        Activity next = AppDriver.next(20000);
        assertTrue(String.valueOf(next), next instanceof EnterActivity);
    }

    /** Job 6: the e-mail form's names and birth date reach email/register. */
    @Test
    public void emailSignUpSendsTheTypedNames() throws Exception {
        signUpByEmail("eve@example.com");
        assertEquals("Eve Walker 20000305", SignInTestData.registered(server, "eve@example.com"));
    }

    /** Job 6: with the dialog of a sign-up that got no answer up, the phone turns, and the sign-in screen is made anew. */
    @Test
    public void theScreenTurnsWithASignUpErrorDialogUp() throws Exception {
        Runnable restore = SignInTestData.emptyRegistrationAnswer(server);
        try {
            Activity enter = signUpByEmail("zoe@example.com");
            assertTrue(dialog(enter, "registration-error").isShowing());
            Activity turned = AppDriver.turn(enter);
            assertTrue(turned.findViewById(R.id.get_started_btn_white).isShown());
        } finally {
            restore.run();
        }
    }

    /** Fills the e-mail sign-up form as a user does and sends it; returns the sign-in screen. */
    private static Activity signUpByEmail(String email) throws Exception {
        AppDriver.launch(SplashScreenActivity.class);
        Activity enter = AppDriver.next(20000);
        enter.findViewById(R.id.get_started_btn_white).performClick();
        AppDriver.settle(500);
        enter.findViewById(R.id.emailBtn).performClick();
        AppDriver.settle(500);
        View form = emailForm(enter);
        ((EditText) form.findViewById(R.id.editEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editFirstName)).setText("Eve");
        ((EditText) form.findViewById(R.id.editLastName)).setText("Walker");
        form.findViewById(R.id.editAge).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(300);
        form.findViewById(R.id.changeBtnEmail).performClick();
        AppDriver.settle(3000);
        return enter;
    }

    /** Job 9: Facebook's answer for a user without an account leads to the flow's plans; a web plan opens the stand-in's page. */
    @Test
    public void planListShowsTheFlowsPlansAndAWebPlanOpensTheStandInsPage() throws Exception {
        AppDriver.simCard("28001");
        AppDriver.launch(SplashScreenActivity.class);
        EnterActivity enter = (EnterActivity) AppDriver.next(20000);
        // The Facebook SDK hands in the token of a Facebook user that has no account here.
        enter.handlePendingFbAction("fb-token-nobody", new Date(), true);
        AppDriver.settle(3000);
        dialog(enter, "fb_Login").findViewById(R.id.right_btn).performClick();
        AppDriver.settle(500);
        // Each row of the list as the adapter lays it out (the list shows the first on screen).
        ListView plans = enter.findViewById(R.id.listOfPlans);
        StringBuilder titles = new StringBuilder();
        View fortumo = null;
        for (int i = plans.getHeaderViewsCount(); i < plans.getCount() - plans.getFooterViewsCount(); i++) {
            View row = plans.getAdapter().getView(i, null, plans);
            String title = ((TextView) row.findViewById(R.id.planTitle)).getText().toString();
            titles.append(title).append('|');
            if (title.equals("Monthly by phone"))
                fortumo = row;
        }
        assertEquals("Weekly|Monthly by phone|Monthly by MobilTek|Premium|", titles.toString());
        fortumo.findViewById(R.id.activateBtn).performClick();
        Activity web = AppDriver.next(20000);
        assertTrue(String.valueOf(web), web instanceof SubscriptionWebViewActivity);
        AppDriver.settle(2000);
        String page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.getBaseUrl() + "/optin/fortumo?cuid="));
        assertEquals(1, SignInTestData.events(server, "optin fortumo plan=fortumo-monthly").size());
    }

    /** Job 10: on an MTN Cyprus phone whose request carries no operator header, the header login falls back to the credentials screen. */
    @Test
    public void mtnHeaderLoginFallsBackToCredentials() throws Exception {
        Activity login = mtnLogin();
        assertTrue(login.getIntent().getBooleanExtra(MtnLoginActivity.SHOULD_GO_TO_LOGIN, false));
        assertFalse(SignInTestData.events(server, "mtn-login-headers msisdn=null operator=28010").isEmpty());
    }

    /** Job 11: a coupon typed in MTN's activation dialog is refused with the app's message. */
    @Test
    public void refusedMtnCouponShowsItsMessage() throws Exception {
        Activity login = mtnLogin();
        login.findViewById(R.id.txtSignUp).performClick();
        AppDriver.settle(500);
        Dialog activation = dialog(login, "mtn-b2b");
        activation.findViewById(R.id.couponBtn).performClick();
        ((EditText) activation.findViewById(R.id.couponEditBx)).setText("FREEMONTH");
        activation.findViewById(R.id.activatebtn).performClick();
        AppDriver.settle(3000);

        Dialog error = dialog(login, "error");
        assertTrue(error.isShowing());
        assertTrue(AppDriver.describe(error.getWindow().getDecorView()).contains(login.getString(R.string.NotValidCoupon)));
        assertEquals(1, SignInTestData.events(server, "mtn-coupon refused coupon=FREEMONTH").size());
    }

    /** Job 12: a user who has not seen the taste maker signs in on MTN's credentials screen, picks two genres and two artists, and home opens. */
    @Test
    public void tasteMakerSavesTwoGenresAndTwoArtistsAndGoesHome() throws Exception {
        Activity login = mtnLogin();
        // The first commit's default says every user has seen it; this one has not.
        RuntimeEnvironment.getApplication().getSharedPreferences("usersettings", 0).edit().putString("HasSeenTasteMaker", "false").commit();
        ((EditText) login.findViewById(R.id.etEmail)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("bob12345");
        login.findViewById(R.id.btnLogin).performClick();
        Activity taste = AppDriver.next(20000);
        assertTrue(String.valueOf(taste), taste instanceof TasteMakerActivity);

        taste.findViewById(R.id.btnStartMaker).performClick();
        AppDriver.settle(2000);
        pick(taste, R.id.gridTasteGenres);
        taste.findViewById(R.id.f_player_next_btn).performClick();
        AppDriver.settle(2000);
        pick(taste, R.id.gridTasteArtists);
        taste.findViewById(R.id.f_player_next_btn).performClick();

        assertTrue(AppDriver.next(20000) instanceof HomeActivity);
        assertEquals("Nova Lane, Pop, Rock, The Copper Tides", SignInTestData.tastePicks(server, "bob@example.com"));
    }

    /**
     * Job 17: bob, whose preview has ended, signs in; within the popup actor's first passes home shows the reminder to activate.
     * Named to run first (JUnit orders by the name's hash): the class shares one process, whose phone reminds once in 30 hours.
     */
    @Test
    public void bobWhosePreviewEndedIsRemindedToActivateOnHome() throws Exception {
        Activity home = AppDriver.signIn("bob@example.com", "bob12345");
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        for (int pass = 0; pass < 3 && fragments.findFragmentByTag("generic_sub") == null; pass++) {
            AppDriver.settle(1000);
            TimerActorKeeper.getInstance().getActor("PopUpMechanism").createTimerTask().run();
            AppDriver.settle(500);
        }
        Dialog reminder = dialog(home, "generic_sub");
        assertTrue(reminder.isShowing());
        assertEquals(home.getString(R.string.B2CActivationText9) + "!", ((TextView) reminder.findViewById(R.id.txtActivate)).getText().toString());
    }

    /** Taps the first two items under the grid's header row (two columns). */
    private static void pick(Activity activity, int grid) {
        GridView view = activity.findViewById(grid);
        view.performItemClick(null, 2, 0);
        view.performItemClick(null, 3, 0);
    }

    /** The dialog of the screen's dialog fragment with this tag. */
    private static Dialog dialog(Activity activity, String tag) {
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static View emailForm(Activity enter) {
        for (Fragment f : ((FragmentActivity) enter).getSupportFragmentManager().getFragments())
            for (Fragment form : f.getChildFragmentManager().getFragments())
                if (form instanceof EmailSignUpFragment)
                    return form.getView();
        throw new AssertionError("no e-mail form");
    }

    /** An MTN Cyprus phone on the MTN entry screen taps enter; the header login answers and the next screen opens. */
    private static Activity mtnLogin() throws Exception {
        AppDriver.simCard("28010");
        Activity mtn = AppDriver.launch(MtnEnterActivity.class);
        mtn.findViewById(R.id.modeLogin).performClick();
        Activity login = AppDriver.next(20000);
        assertTrue(String.valueOf(login), login instanceof MtnLoginActivity);
        return login;
    }
}
