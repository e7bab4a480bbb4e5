/*
 * Runs credential login for screens shown before the user is signed in, plus the setup that
 * follows a successful login. performLogin calls the service on a background task and sends the
 * result to onAuthSuccess, onAuthError or onTimeout. On success, setupAuthenticationResponse
 * writes the session into the shared _settings, prepareForLogin seeds a fresh queue and starts
 * background refreshes, and then the user is sent to the taste-maker screen or home. Each outcome
 * logs an analytics event, and the pending action survives activity recreation through the
 * saved-state bundle.
 */
package com.fendavex.music.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.activities.tastemaker_section.TasteMakerActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.QueueDTO;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.OptinFlowInfo;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.QueuePlayer;

import app.analytics.EventTracker;

import java.io.IOException;
import java.util.HashMap;

/**
 * Subclasses start a login with performLogin; loginType is reported in the success event and reset
 * to null once that event is sent.
 */
abstract public class BaseLoginActivity extends PreLogedInActivity {

    /**
     * Intent extra key read in onCreate into _optinFlowInfo; when the launching intent lacks it,
     * the field stays null.
     */
    public static final String EXTRA_OPTIN_FLOW_INFO = "com.fendavex.music.EXTRA_OPTIN_FLOW_INFO";

    protected String loginType;

    protected OptinFlowInfo _optinFlowInfo;

    /**
     * Action that survives recreation: its constant name is written in onSaveInstanceState and
     * parsed back with valueOf in onCreate, so renaming a constant breaks bundles saved under the
     * old name.
     */
    public enum PendingAction {
        None(0),
        Publish(1),
        Finish(2);

        private int pAction;

        private PendingAction(int v) {
            pAction = v;
        }

        public int getPendingAction() {
            return pAction;
        }
    }

    /**
     * Bundle key under which the pending action's name is stored.
     */
    private String PENDING_ACTION_BUNDLE_KEY = "com.fendavex.music:PendingAction";

    protected PendingAction _pendingAction = PendingAction.None;

    /**
     * Sends event 71 only when the install campaign id contains "deeplink" in any letter case;
     * e.g. "Summer_DeepLink" sends, while a null or empty id sends nothing. Any exception is
     * printed and swallowed.
     */
    public static void sendCampaignSubscriptionEvent(String type, String productId) {
        try {
            String sid = _settings.getInstallCampaign();
            if (!Utils.isNullOrEmpty(sid) && sid.toLowerCase().contains("deeplink")) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sid", sid);
                params.put("type", type);
                params.put("productId", productId);
                EventTracker.trackEvent(71, params, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Restored before super.onCreate, so _pendingAction already holds the saved value while
        // the superclass's onCreate runs.
        if (savedInstanceState != null) {
            String actionName = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (actionName != null) {
                _pendingAction = PendingAction.valueOf(actionName);
            }
        }

        super.onCreate(savedInstanceState);
        _optinFlowInfo = getIntent().getParcelableExtra(EXTRA_OPTIN_FLOW_INFO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored by enum name, the form valueOf expects in onCreate.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, _pendingAction.toString());
    }

    /**
     * Failure path of the login task: the toast is posted with runOnUiThread, which makes it work
     * from any thread. A cause that is an IOException gets the login-error text and anything else
     * the general error. Event 4 then records the message and whether the user has never logged
     * in.
     */
    protected void onAuthError(Exception e) {
        log.error("On Auth Error", e);
        dismissIndeterminateProgress();
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (e.getCause() instanceof IOException) {
                        CustomToastFactory.createCustomToast(getApplicationContext(),
                            getString(R.string.loginError), Toast.LENGTH_SHORT).show();
                    } else {
                        CustomToastFactory.createCustomToast(BaseLoginActivity.this,
                            getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("msg", e != null ? e.getMessage() : "Exception");
            params.put("isFirstAttempt", _settings.isNeverLoggedIn());
            EventTracker.trackEvent(4, params, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * prepareForLogin reads the user id that setupAuthenticationResponse has just stored, so these
     * two calls must keep this order. Event 2 is sent when the user has never logged in and 3
     * otherwise. An error result goes to handleLoginError with the server's error id; a null
     * result uses id 1 with the general error text. Any exception becomes a long general-error
     * toast.
     */
    public void onAuthSuccess(AjaxResult<SecureSession> result) {
        dismissIndeterminateProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            if (result != null && !result.hasError()) {
                setupAuthenticationResponse(result);
                prepareForLogin();

                if (!Utils.isNullOrEmpty(_settings.getUsername())){
                    params.put("username", _settings.getUsername());
                }

                params.put("type",result.getResult().getAuthenticationType());
                params.put("sid", _settings.getInstallCampaign());
                params.put("loginType", loginType);
                EventTracker.trackEvent((_settings.isNeverLoggedIn() ? 2 : 3),
                    params, null);
                AppEventsLogger.newLogger(this).logEvent("FirstLogin");

                // The taste-maker screen is shown until it has been marked as seen.
                if (!_settings.isTasteMakerSeen()) {
                    NavigationHelper.gotoActivity(this, TasteMakerActivity.class, true, 0);
                } else {
                    NavigationHelper.gotoHome(this);
                }

                // SMS credentials, SMS sender and loginType are cleared only after navigation is
                // requested, and only on success.
                _settings.setReceivedSmsCredentials(null);
                _settings.setConfirmationSmsSender(null);
                loginType = null;

            } else if (result != null) {
                handleLoginError(result.getErrorId(), result.getErrorData());
            } else {
                handleLoginError(1, getString(R.string.generalError));
            }
        } catch (Exception ex) {
            CustomToastFactory.createCustomToast(this, getString(R.string.generalError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Timeout path: shows the connectivity popup on the UI thread and logs event 4 with msg
     * "timeout", the same event that auth errors use.
     */
    protected void onTimeout() {
        dismissIndeterminateProgress();
        try {
            runOnUiThread(() -> showConnectivityPopup());
            HashMap<String, Object> params = new HashMap<>();
            params.put("msg", "timeout");
            params.put("isFirstAttempt", _settings.isNeverLoggedIn());
            EventTracker.trackEvent(4, params, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set to false just before onAuthSuccess runs for a completed login task.
     */
    public boolean isExit = true;


    /**
     * The default click handler does nothing.
     */
    public View.OnClickListener onFbLoginClick = v -> {};

    /**
     * The username is saved inside the background call, before the service answers, so it stays
     * stored even when the login fails. The progress indicator started here is dismissed by each
     * of the three handlers. If the task fails to start, the exception is printed and reported to
     * Crashlytics.
     */
    protected void performLogin(final String username, final String password) {
        try {
            startIndeterminateProgress();

            new FendavexAsynTask<AjaxResult<SecureSession>>(new Func0<AjaxResult<SecureSession>>() {
                @Override
                public AjaxResult<SecureSession> call() {
                    _settings.setUsername(username);
                    return new AuthenticationService().loginWithCredentials(username, password);

                }
            }, new Action1<AjaxResult<SecureSession>>() {
                @Override
                public void call(AjaxResult<SecureSession> obj) {
                    isExit = false;
                    onAuthSuccess(obj);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception t1) {
                    onAuthError(t1);
                }
            }, new Action0() {
                @Override
                public void call() {
                    onTimeout();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * With the empty UUID as user id, only a toast is shown and no setup happens. Otherwise a new
     * queue with repeat and shuffle off, stamped with the current time, is saved for the user.
     */
    public void prepareForLogin() {
        try {
            if (_settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                Toast.makeText(this.getApplicationContext(), "EMPTY USERID IN PREPAREFORLOGIN()", Toast.LENGTH_LONG).show();
            } else {
                IMusicDataDal dal = Factory.resolve(IMusicDataDal.class);
                QueueDTO queue = new QueueDTO();
                queue.setUserId(_settings.getUserId());
                queue.setDateUpdated(TimeUtils.now());
                queue.setRepeatMode(false);
                queue.setShuffleMode(false);
                dal.saveQueue(queue);

                _settings.getLastPlaylistsRequest();
                _settings.getLastMyTracksRequest();
                _settings.getLastTopTracksRequest();
                _settings.getLastNewReleasesRequest();
                _settings.areMyTracksSynced();
                _settings.getStreamBitrate();
                _settings.getDownloadBitrate();
                // A fresh login makes the stored token valid again.
                _settings.setSecurityTokenInvalid(false);

                QueuePlayer queue2 = new QueuePlayer();
                // Empties the player queue after the stored queue has been replaced.
                queue2.clearQueue(false);

                // The session refresh and the download-map load each run on their own thread
                // inside Helpers.runSafely, so login does not wait for them.
                new Thread(() -> Helpers.runSafely(() -> _settings.refreshSessionInformation(), log)).start();
                new Thread(() -> Helpers.runSafely(dal::getDownloadMap, log)).start();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the user id, token, session id, SignalR URL and the whole session into settings and
     * stamps the session date with the current time; a null or error result changes nothing.
     */
    public void setupAuthenticationResponse(AjaxResult<SecureSession> result) {
        try {
            if (result != null && !result.hasError()) {
                _settings.setUserId(result.getResult().getUserId());
                _settings.setSecurityToken(result.getResult().getUserSecurityToken());
                _settings.setSessionId(result.getResult().getSessionId());
                _settings.setSessionUpdatedDate(TimeUtils.now());
                _settings.setSignalRUrl(result.getResult().getSignalRUrl());
                _settings.setSecureSession(result.getResult());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


}
