/*
 * Hosts the logged-in home screen, whose only tab is a Feed fragment, and drives its reminder
 * popups and its Facebook account linking. onCreate restores a saved pending action, refreshes the
 * push token, registers a shared popup timer actor once, schedules a delayed free-subscription bus
 * event and refreshes the splash view model. onStart schedules the Facebook reminder and then runs
 * the subscription checks on a new thread, where the first check that returns true stops the rest.
 * Facebook linking runs facebookAuthorize, then onActivityResult, the callback,
 * handlePendingFbAction and onFbAuthorizeSuccess or onFbAuthorizeError. facebookAuthorize must run
 * first, because it creates the mCallbackManager that onActivityResult uses.
 */
package com.fendavex.music.activities.home_section;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import app.navigation.BackNavigationHandler;
import app.splash.SplashViewModel;

import com.fendavex.music.AndroidServices.actors.PopupActor;
import com.fendavex.music.AndroidServices.audio.events.TextHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseLoginActivity;
import com.fendavex.music.activities.home_section.fragments.Feed;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PushManager;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.Mtn.MtnNoSubscriptionDialogFragment;
import com.fendavex.music.dialogs.UpgradeSubscriptionDialogFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorKeeper;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.service.authentication.PaymentProviderTypes;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RegistrationService;
import com.music.shared.settings.PackageTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The main activity container for the logged in user.
 */
public class HomeActivity extends PostLogedInActivity  {

    /**
     * Defaults to None; onCreate replaces it with the enum constant whose name was saved under
     * PENDING_ACTION_BUNDLE_KEY.
     */
    protected BaseLoginActivity.PendingAction _pendingAction = BaseLoginActivity.PendingAction.None;
    /**
     * Created anew on each facebookAuthorize call, so it must exist before onActivityResult gets a
     * FACEBOOK_AUTH_RESULT_CODE result.
     */
    private CallbackManager mCallbackManager;
    /**
     * onActivityResult compares the request code with this value to decide whether to forward the
     * result to mCallbackManager.
     */
    public static int FACEBOOK_AUTH_RESULT_CODE = 1347;
    /**
     * onCreate reads the pending action's enum name under this key.
     */
    private static final String PENDING_ACTION_BUNDLE_KEY = "com.fendavex.music:PendingAction";
    //_------------------------------ members

    protected static final String Cr = "_cr";

    /**
     * Returns true only when it has scheduled the preview reminder, and onStart then skips the
     * other subscription checks; any exception is printed and gives false.
     */
    private boolean checkForNonActiveSubscription() {
        SecureSession _session = _settings.getSecureSession();

        try{

            // The whole check is skipped for the MTN package type.
            if(_packageSettings.getPackageType() != PackageTypes.MTN)
            {
                // The threshold is 12 months, or 1 when the package name contains "mtn"; the
                // comparison is strict, so with a 12-month threshold a diff of 13 passes and a
                // diff of 12 does not.
                int monthsLeftFree = 12;
                if(this.getPackageName().contains("mtn")) {
                    monthsLeftFree = 1;
                }
                // Measured from the date the subscription reminder was last shown up to now,
                // converted to whole months by TimeUtils.
                long diff = TimeUtils.toMonths(TimeUtils.durationBetween(_settings.getSubscriptionReminderLastShown(), TimeUtils.currentDate()));
                //Action if the free period since the wizard has passed
                if(diff > monthsLeftFree){

                    // Both the session and its subscription details must be present, otherwise no
                    // reminder is scheduled.
                    if(_session != null && _session.getSubscriptionDetails() != null) {
                        if (!_settings.hasActiveSubscription()) {
                            // Returns true even if schedulePopUp skips an already-registered
                            // "preview_reminder", so the later checks are still suppressed.
                            schedulePopUp("preview_reminder", 0, 30, -1, 1000);
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /***
     *  Schedules the facebook popup for fb users who still haven't connected
     */
    private void addFacebookPopup() {
        // Schedules only for users flagged as Facebook users whose session has no linked Facebook
        // id; an fbId above 0 counts as already connected.
        try {
            if (!_settings.isFacebookUser())
                return;

            if (_settings.getSecureSession() != null && _settings.getSecureSession().getFbId() > 0)
                return;

            // Uses priority 2 and an interval of 168 hours, which is seven days;
            // onFbAuthorizeSuccess marks this same id as shown, so the two strings must match.
            schedulePopUp("connect_facebook_reminder", 2, 168, -1, 100);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /***
     *  Registers a popup with the popup actor unless it is already registered
     * @param popupId
     * @param priority
     * @param hoursInterval
     * @param maxCount
     * @param delayInSeconds
     */
    private void schedulePopUp(String popupId,
                               int priority,
                               int hoursInterval,
                               int maxCount,
                               int delayInSeconds) {

        // onStart calls addFacebookPopup on every start, so this check keeps the actor from
        // getting the same popup id twice.
        if (!PopupActor.isPopupRegistered(popupId)) {
            PopupActor.addPopup(popupId,
                    priority,
                    hoursInterval,
                    maxCount,
                    delayInSeconds);
        }

    }

    @Override
    protected List<ContentElement> GetContentElements() {
        // Returns a single element, a new Feed fragment titled with the tabActivityFeed string.
        List<ContentElement> result = new ArrayList<ContentElement>();

        ContentElement feedElement = new ContentElement();
        feedElement.Content = new Feed();
        feedElement.TabTitle = getString(R.string.tabActivityFeed);

        result.add(feedElement);

        return result;
    }

    /**
     * Runs on the background thread started by onStart. It needs a session, an unseen MTN popup
     * flag, the last known carrier "cy" and the user type "mtn".
     */
    public boolean checkForMtnSubscription() {
        if ((_settings.getSecureSession() != null) && (!_settings.isMtnPopUpSeen())) {
            if ((_settings.getLastKnownCarrier().equals("cy")))
            {
                if ((_settings.getUserType().equals("mtn"))) {

                    // Passes when the streaming info is non-standard and either active with
                    // provider MTNAddOnTemp or MTN, or has NoProvider whatever its active state;
                    // for example, a non-standard, inactive MTN subscription fails both branches.
                    if (((!_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().isStandard()) &&
                            (_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getIsActive()) &&
                            ((_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getPaymentProviderType() == PaymentProviderTypes.MTNAddOnTemp) ||
                                    (_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getPaymentProviderType() == PaymentProviderTypes.MTN))) ||

                            ((!_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().isStandard()) &&
                                    (_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getPaymentProviderType() == PaymentProviderTypes.NoProvider))) {


                        // The flag is saved before the dialog is posted, so the popup counts as
                        // seen even if showing it fails inside runSafe.
                        _settings.setMtnPopUpSeen(true);

                        // The check runs off the main thread, so the dialog is shown through
                        // runOnUiThread, and runSafe sends any failure to the log.
                        runOnUiThread(() -> com.music.shared.Utils.Helpers.runSafe(() -> {
                            MtnNoSubscriptionDialogFragment dialogFragment = new MtnNoSubscriptionDialogFragment();
                            dialogFragment.show(getSupportFragmentManager(), "show-subscribe");
                        }, log));

                        return true;
                    }

                }
            }
        }

        return false;

    }

    /**
     * The last check in the onStart chain, so its boolean result is ignored there. It needs
     * standard streaming, the carrier "gr" and role id 3, and it sets its shown flag before
     * posting the upgrade dialog.
     */
    public boolean checkForStandardNonPremiumRole() {
        if ((_settings.getSecureSession() != null) && (!_settings.isNotPremiumPopupShown())) {
            if (_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().isStandard() && (_settings.getLastKnownCarrier().equals("gr")))
            {
                if (_settings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getRoleId() == 3)
                {

                    _settings.setNotPremiumPopupShown(true);

                    runOnUiThread(() -> com.music.shared.Utils.Helpers.runSafe(new Action0() {
                        @Override
                        public void call() {
                            UpgradeSubscriptionDialogFragment dialogFragment = new UpgradeSubscriptionDialogFragment();
                            dialogFragment.show(getSupportFragmentManager(), "show-upgrade");
                        }
                    }, log));

                    return true;
                }

            }
        }

        return false;

    }

    private void checkFreeSubscriptionPopup() {

        // The Handler is created in onCreate, so the runnable runs on that thread's looper 10000
        // ms later.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The TextHolder "free_subscription" is posted on the shared bus, and the flag is
                // then cleared so the event fires once until the flag is set again.
                if (_settings.isShowFreeSubscriptionPopUp()) {

                    TextHolder tHolder = new TextHolder();
                    tHolder.setText("free_subscription");
                    BusProvider.getBus().post(tHolder);

                    _settings.setShowFreeSubscriptionPopUp(false);
                }

            }
        }, 10000);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Facebook login request code reaches the callback manager; other results stop
        // after super.
        if (requestCode == FACEBOOK_AUTH_RESULT_CODE) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ==============================================  events

    public void facebookAuthorize() {

        try {
            // Each call creates a fresh manager and registers a new callback; the login result
            // comes back through onActivityResult.
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            // The access token string and its expiry date go to the server
                            // correlation step.
                            handlePendingFbAction(loginResult.getAccessToken().getToken(),
                                    loginResult.getAccessToken().getExpires());

                        }

                        // Cancelling does nothing, because no progress indicator has been shown
                        // yet.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {

                            // A login error shows a short general-error toast and does not start
                            // the correlation task.
                            CustomToastFactory.createCustomToast(HomeActivity.this,
                                    getString(R.string.generalError),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

            // Requests only the "email" and "public_profile" read permissions.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("email", "public_profile"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts the indeterminate progress, then builds a FendavexAsynTask with four delegates: the
     * work calls correlateWithFacebook, the second handles the result, and the last two both lead
     * to onFbAuthorizeError.
     */
    private void handlePendingFbAction(final String aToken,
                                       Date aExpires) {
        try {


            final Date expires = aExpires;

            startIndeterminateProgress();

            FendavexAsynTask<AjaxResult<String>> task = new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    RegistrationService service = new RegistrationService();
                    return service.correlateWithFacebook(aToken, expires);

                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    onFbAuthorizeSuccess(result);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception aEx) {
                    onFbAuthorizeError();
                }
            }, new Action0() {
                @Override
                public void call() {

                    onFbAuthorizeError();

                }
            });

            // Only onFbAuthorizeSuccess dismisses the progress started above.
            task.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * performed on fb auth finish, if error occured
     */
    private void onFbAuthorizeError() {

        // Shows the connect-failure toast for both the exception path and the other failure path
        // of the correlation task.
        CustomToastFactory.createCustomToast(HomeActivity.this,
                getString(R.string.facebookErrorOnConnect),
                Toast.LENGTH_SHORT).show();

    }

    /***
     * performed on fb auth finish, if result arrived
     *
     * @param result
     */
    private void onFbAuthorizeSuccess(AjaxResult<String> result) {
        // Picks a message for the result, removes the Facebook reminder on success and dismisses
        // the progress; an exception is logged and shown as a generic Facebook error dialog
        // instead.
        try {

            String message = "";

            // Error id 10 selects facebookErrorAnotherUser, any other error selects
            // facebookErrorGeneric, and no error selects facebookConnectSuccessMessage.
            if (result.hasError()) {
                // Handle various potential errors
                if (result.getErrorId() == 10) {
                    message = getString(R.string.facebookErrorAnotherUser);
                } else {
                    message = getString(R.string.facebookErrorGeneric);
                }
            } else {
                message = getString(R.string.facebookConnectSuccessMessage);
            }

            //if successful, remove the popup
            if (!result.hasError()) {

                // Marks "connect_facebook_reminder", the id addFacebookPopup schedules, as shown
                // and clears the user caches; runSafe logs any failure.
                Helpers.runSafe(() -> {
                    PopupActor.markPopupShown("connect_facebook_reminder");                       // Remove fb suggestion
                    _settings.clearUserCaches();
                }, log);
            }

            // Runs for both error and success results, but is skipped if an exception is thrown
            // above, in which case the dialog is shown instead.
            dismissIndeterminateProgress();


        } catch (Exception ex) {

            log.error("home activity OnFbAuthorizeSuccess", ex);

            GenericInformationDialogFragment _dialog = new GenericInformationDialogFragment();
            _dialog.configure(getString(R.string.facebookPromptPopupTitle),
                    getString(R.string.facebookErrorGeneric));
            _dialog.show(getSupportFragmentManager(), "fecebook-finish");
            return;
        }

    }

    @Override
    public void onBackPressed() {

        // The navigation handler is told about the press before super.onBackPressed, which may
        // finish the activity.
        BackNavigationHandler.getInstance().onBackPressed();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MusicApp","onCreate Home");

        // The pending action is restored before super.onCreate; Enum.valueOf throws for a
        // non-empty name that matches no constant.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null && name.length() > 0) {
                _pendingAction = BaseLoginActivity.PendingAction.valueOf(name);
            }
        }


        super.onCreate(savedInstanceState);

        PushManager pushManager = new PushManager();
        pushManager.refreshToken();


        // The "PopUpMechanism" actor is added and started only when the keeper has none, so
        // recreating the activity does not start a second timer.
        if (TimerActorKeeper.getInstance().getActor("PopUpMechanism") == null) {

            TimerActorKeeper.getInstance().addActor("PopUpMechanism", new PopupActor(), 60000);
            TimerActorKeeper.getInstance().getActor("PopUpMechanism")
                    .start(5000, 20000);

        }

        // Must run on the main thread, because it creates its Handler on the calling thread.
        checkFreeSubscriptionPopup();

        //Refresh the splash screen
        SplashViewModel splashViewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        // The splash is refreshed first and its bitmap released afterwards, in that order.
        splashViewModel.refreshSplash();

        splashViewModel.releaseBitmap();
    }

    @Override
    protected void onDestroy() {
        try {
            // Clear all notifications
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // Notifications are cancelled only when the service is bound and not playing, so a
            // playback notification survives while audio plays.
            if (notificationManager != null && getIsBound() == true) {
                if (getBoundService().isPlaying() == false)
                    notificationManager.cancelAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locks on the static Cr string, so every instance shares the lock; it covers only the
        // Facebook scheduling and the thread start, not the checks the thread runs.
        synchronized (Cr) {

            addFacebookPopup();

            new Thread(() -> {
                try {

                    // Short-circuit chain: if the non-active-subscription check returns true, the
                    // MTN and standard-role checks never run; if the MTN check returns true, only
                    // the standard-role check is skipped.
                    if (!checkForNonActiveSubscription())
                        if (!checkForMtnSubscription())
                            checkForStandardNonPremiumRole();

                } catch (Exception ex) {

                    log.error("Checked first time", ex);
                }
            }).start();


        }
    }

}
