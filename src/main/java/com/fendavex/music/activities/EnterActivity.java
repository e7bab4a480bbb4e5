/*
 * Runs the pre-login screen by swapping login and sign-up fragments in R.id.fragment_container and
 * running credential or Facebook logins on background tasks. performLogin and
 * handlePendingFbAction both end in onAuthSuccess, onAuthError or onTimeout. On success,
 * onAuthSuccess stores the session with setupAuthenticationResponse, seeds a default queue in
 * prepareForLogin, and then navigates home or to the radio section. The opt-in flow is kept in
 * _optinFlowInfo and also stored as JSON in settings. Login, registration and failure outcomes are
 * reported to EventTracker under numeric event ids.
 */
package com.fendavex.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.EventTracker;
import app.login.flow.GetStartedFragment;
import app.login.flow.LoginFragment;
import app.login.flow.PlansFragment;
import app.login.flow.SignUpFragment;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.activities.radio_section.RadioSectionActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.PushManager;
import com.fendavex.music.dialogs.GenericLoginDialogTwoButtons;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.QueueDTO;
import com.music.shared.model.UserDTO;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.MobileSubscriptionType;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.QueuePlayer;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class EnterActivity extends PreLogedInActivity {
	/**
	 * Intent extra key that onCreate checks only for presence; its value is never read. When
	 * present, GetStartedFragment is created with SIMULATE_GET_STARTED_CLICK set to true.
	 */
	public static final String SHOW_SIGN_UP = "SHOW_SIGN_UP";

    /**
     * In-memory opt-in flow, set in onCreate through setOptinFlowInfoV2 or lazily by getOptinFlow.
     * It stays null when settings held no flow. The Facebook dialog's create-account action reads
     * it directly, so a null value there leads to PlansFragment.
     */
    private OptinFlowInfoV2 _optinFlowInfo;


    /**
     * Adds "type" and "sid" to the caller's map, overwriting any existing keys, then tracks event
     * 47. Every caller in this class passes a fresh map.
     */
    private void sendRegistrationFailure(HashMap<String, Object> props,String type) {
        props.put("type", type);
        props.put("sid", _settings.getInstallCampaign());
        EventTracker.trackEvent(47, props, null);
    }

    /**
     * Success counterpart of sendRegistrationFailure: fills "type" and "sid" in the given map and
     * tracks event 46 instead of 47.
     */
    private void sendRegistrationSuccess(HashMap<String, Object> props, String type) {
        props.put("type",type);
        props.put("sid", _settings.getInstallCampaign());
        EventTracker.trackEvent(46, props, null);
    }

    /**
     * Logs in with the username and password stored by getReceivedSmsCredentials. It does nothing
     * when none are stored, and onAuthSuccess clears them after a successful login.
     */
    public void autoLogin() {
        try {
            UserDTO user = _settings.getReceivedSmsCredentials();
            if (user != null) {
                performLogin(user.getUserName(), user.getPassword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed from the JSON held in getOptInFlow() on first call only. Later calls return the
     * cached instance, even if the stored string has changed.
     */
    public OptinFlowInfoV2 getOptinFlow() {
        if (_optinFlowInfo == null) {
            Gson g = new Gson();
            // Gson returns null for a null JSON string, so the field stays null and the next call
            // parses again.
            _optinFlowInfo = g.fromJson(_settings.getOptInFlow(), OptinFlowInfoV2.class);
        }
        return  _optinFlowInfo;
    }

    /**
     * Signs in with a Facebook token on a background task while a progress indicator is shown. All
     * four outcomes dismiss the progress first. Results carrying error id 15 get a dialog; every
     * other result, errored or not, goes to onAuthSuccess. Exceptions and timeouts are tracked as
     * a "facebook" registration failure and then go to onAuthError or onTimeout.
     */
    public void handlePendingFbAction(final String authtoken, final Date accessExpires, final boolean isLoginOnly) {
        try {
            startIndeterminateProgress();
            new FendavexAsynTask<AjaxResult<SecureSession>>(
                    new Func0<AjaxResult<SecureSession>>() {
                        @Override
                        public AjaxResult<SecureSession> call() {
                            return new AuthenticationService().loginWithFacebook(authtoken, false,accessExpires,isLoginOnly);
                        }

                    },
                    // On Success
                    new Action1<AjaxResult<SecureSession>>() {
                        @Override
                        public void call(AjaxResult<SecureSession> res) {

                            dismissIndeterminateProgress();
                             // This error id is answered by a dialog instead of onAuthSuccess. The
                             // early return skips both success tracking and handleLoginError.
                             if(res.hasError() && res.getErrorId() == 15){
                                GenericLoginDialogTwoButtons dialog = new GenericLoginDialogTwoButtons();
                                dialog.configureMessage(getString(R.string.fbLoginOnly),
                                                        getString(R.string.noFbAccountFound),
                                                        getString(R.string.MtnCloseText),
                                                        getString(R.string.createAccountBtn),
                                                        new Action0() {
                                                            @Override
                                                            public void call() {
                                                                FragmentManager fm = getSupportFragmentManager();
                                                                FragmentTransaction transaction = fm.beginTransaction();
                                                                // The create-account button shows SignUpFragment
                                                                // only when the first plan's type equals the
                                                                // GooglePlay ordinal. A null flow or an empty plan
                                                                // list leads to PlansFragment. Adding to the back
                                                                // stack lets Back return to the screen that was
                                                                // showing before.
                                                                if (_optinFlowInfo != null
                                                                        && _optinFlowInfo.getPlansV2().size() > 0
                                                                        && _optinFlowInfo.getPlansV2().get(0).getType() == MobileSubscriptionType.GooglePlay.ordinal()) {
                                                                    transaction.replace(R.id.fragment_container, new SignUpFragment(), "MY_FRAGMENT");
                                                                } else {
                                                                    transaction.replace(R.id.fragment_container, new PlansFragment(), "MY_FRAGMENT");
                                                                }
                                                                transaction.addToBackStack((String) null);
                                                                transaction.commit();

                                                            }
                                                        });
                                dialog.show(getSupportFragmentManager(),"fb_Login");
                                return;
                            }
                            // Only error-free results count as a registration success. Errored
                            // results still reach onAuthSuccess, which passes them to
                            // handleLoginError.
                            if (!res.hasError()) {
                                sendRegistrationSuccess(new HashMap<String, Object>(), "facebook");
                            }

                            onAuthSuccess(res);
                        }
                    },
                    // On Error
                    new Action1<Exception>() {
                        @Override
                        public void call(Exception e) {
                            dismissIndeterminateProgress();
                            sendRegistrationFailure(new HashMap<String, Object>(), "facebook");
                            onAuthError(e);
                        }
                    },
                    // On Timeout
                    new Action0() {
                        @Override
                        public void call() {
                            dismissIndeterminateProgress();
                            sendRegistrationFailure(new HashMap<String, Object>(), "facebook");
                            onTimeout();
                        }
                    }
            ).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_unified_login;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to whichever fragment currently fills the container, so a fragment
        // that started another activity receives the reply.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
    }


    // On Auth Error
    public void onAuthError(final Exception e) {
        // Event 4 is shared with onTimeout and told apart by "msg". "isFirstAttempt" takes its
        // value from isNeverLoggedIn().
        log.error("On Auth Error", e);
        // Hide progress Animation and let the user try again.
        dismissIndeterminateProgress();
        try {
            // Display a message to the user stating that there was an error.
            runOnUiThread(() -> {
                if (e.getCause() instanceof IOException) {
                    CustomToastFactory.createCustomToast(getApplicationContext(), getString(R.string.loginError), 0).show();
                } else {
                    CustomToastFactory.createCustomToast(getApplicationContext(), getString(R.string.generalError), 0).show();
                }
            });
            HashMap<String, Object> props = new HashMap<>();
            // The event's "msg" is the exception message, or "Exception" when no exception object
            // was passed.
            props.put("msg", e != null ? e.getMessage() : "Exception");
            props.put("isFirstAttempt", _settings.isNeverLoggedIn());
            EventTracker.trackEvent(4, props, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // On Auth Success
    public void onAuthSuccess(AjaxResult<SecureSession> res) {
        // Handles every login result. A non-null, error-free result stores the session, prepares
        // local data, tracks the login and navigates. An errored result goes to handleLoginError
        // with its id and data. A null result goes to handleLoginError with id 1 and the general
        // error text. Any exception thrown along the way becomes a long general-error toast.
        HashMap<String, Object> props = new HashMap<String, Object>();
        String msg;
        msg = getString(R.string.generalError);

        dismissIndeterminateProgress();
        try {
            if ((res != null) && (!res.hasError())) {
                // Order matters: prepareForLogin returns early when the stored user id is the
                // empty UUID. Storing the new session first makes the user id it reads the one
                // just received.
                setupAuthenticationResponse(res);
                prepareForLogin();
                if (!Utils.isNullOrEmpty(_settings.getUsername())) {
                    props.put("username", _settings.getUsername());
                }
                props.put("type", res.getResult().getAuthenticationType());
                props.put("sid", _settings.getInstallCampaign());
                // The promo is kept, and the free-subscription popup flagged, only when the promo
                // exists and its show flag is true. Otherwise the stored values are left as they
                // were.
                if(res.getResult().getInitialPromo() != null && res.getResult().getInitialPromo().getShowPromoVew()){
                    _settings.setShowFreeSubscriptionPopUp(true);
                    _settings.setInitialPromo(res.getResult().getInitialPromo());
                }


                // Event 2 is sent when isNeverLoggedIn() is true, event 3 otherwise. The flag is
                // read after the session has been stored.
                EventTracker.trackEvent((_settings.isNeverLoggedIn()) ? 2
                        : 3, props, null);

                // Log registration using Facebook SDK
                AppEventsLogger.newLogger(this).logEvent("FirstLogin");

                dismissIndeterminateProgress();

                // A deep link type of "radio" triggers the background availability check before
                // navigating. Any other value, including an empty one, goes straight home.
                if(_settings.getDeepLinkType().equals("radio")) {

                    // The check's result is stored with setBroadcastRadioAvailable. A null or error result
                    // leaves the setting unchanged.
                    new FendavexAsynTask<>(
                            () -> {
                                // Runs on the background task and sends the session id as a
                                // string.
                                AjaxResult<Boolean> result = new AuthenticationService().checkContentAvailability(_settings.getSessionId().toString());
                                if (result != null) {
                                    if (!result.hasError()) {

                                        _settings.setBroadcastRadioAvailable(result.getResult());
                                    }
                                }
                                return null;
                            },
                            o -> {
                                // If isBroadcastRadioAvailable() is false, this goes home and clears the
                                // display name, profile image and roaming flag. Otherwise it opens
                                // RadioSectionActivity.
                                if (!_settings.isBroadcastRadioAvailable()) {
                                    NavigationHelper.gotoHome(this);
                                    // Resets deep link type and id to empty and autoplay to false,
                                    // so a later login no longer takes the radio branch.
                                    _settings.setDeepLinkType("");
                                    _settings.setDeepLinkId("");
                                    _settings.setDeepLinkAutoPlay(false);
                                    CustomToastFactory.createCustomToast(getApplicationContext(), getResources().getString(R.string.radio_not_available_in_country), 0).show();
                                } else
                                    NavigationHelper.gotoRadioSection(this, RadioSectionActivity.class,true,0,true);

                            },
                            e -> {
                                // A failure or timeout of the availability check shows the same
                                // toast or popup as a failed login, even though the session is
                                // already stored.
                                onAuthError(e);
                            },
                            () -> onTimeout()
                    ).execute();
                }

                else{
                    NavigationHelper.gotoHome(this);
                }


                // reseting the user object after login
                _settings.setReceivedSmsCredentials(null);
                // Together with setReceivedSmsCredentials(null), this runs as soon as navigation starts, so in the
                // radio branch both are cleared before the async check returns.
                _settings.setConfirmationSmsSender(null);
            } else if (res != null) {
                // Server-side failure: its error id and data decide which message handleLoginError
                // shows.
                handleLoginError(res.getErrorId(),  res.getErrorData());
            } else {
                handleLoginError(1, msg);
            }
        } catch (final Exception e) {
            // Show a general error.
            CustomToastFactory.createCustomToast(this, getString(R.string.generalError),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a fresh push token on every creation of the activity, before any fragment is
        // set up.
        new PushManager().refreshToken();

        // Transactions here commit in order, so the last replace in this method decides which
        // fragment is shown. This LoginFragment is later replaced by GetStartedFragment unless a
        // "Username" extra is present.
        if (_settings.getOptInFlow() == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragmentInstance = LoginFragment.newInstance(0);
            transaction.replace(R.id.fragment_container, fragmentInstance);
            transaction.commit();

        } else {
            // The parcelable passed under this extra key takes priority over the stored JSON.
            // Either source is written back to settings through setOptinFlowInfoV2.
            if (getIntent().hasExtra("com.fendavex.music.activities.SplashScreenActivity.OPTIN_FLOW")) {
                setOptinFlowInfoV2(getIntent().getExtras().getParcelable("com.fendavex.music.activities.SplashScreenActivity.OPTIN_FLOW"));
            } else {
                Gson g = new Gson();
                setOptinFlowInfoV2(g.fromJson(_settings.getOptInFlow(), OptinFlowInfoV2.class));
            }
        }

        // On re-creation, pending transactions are flushed first so the restored fragment can be
        // found and removed.
        if (savedInstanceState != null) {
            getSupportFragmentManager().executePendingTransactions();
            Fragment fragmentInstance = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragmentInstance != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragmentInstance);
                transaction.commit();
            }
        }

        // Only the key's presence matters. Without it, a plain GetStartedFragment is shown.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey(SHOW_SIGN_UP)) {
            Fragment fragmentInstance = new GetStartedFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SIMULATE_GET_STARTED_CLICK", true);
            fragmentInstance.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, fragmentInstance);
            transaction.commit();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragmentInstance = new GetStartedFragment();
            transaction.replace(R.id.fragment_container, fragmentInstance);
            transaction.commit();
        }

        // The presence of a "Username" extra makes LoginFragment the final fragment; the value
        // itself is not read here.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("Username")) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragmentInstance = LoginFragment.newInstance(0);
                transaction.replace(R.id.fragment_container, fragmentInstance);
                transaction.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A non-null "gotohome" string extra navigates home and skips super. Any other intent
            // goes to the base class. Exceptions are logged, not rethrown.
            if ((intent.getExtras() != null)
                    && intent.getExtras().getString("gotohome") != null) {
                NavigationHelper.gotoHome(this);
            } else {
                super.onNewIntent(intent);
            }
        } catch (Exception e) {

            log.error("OnNewIntent", e);
        }

    }

    @Override
    protected void onPause() {
        // The activity is registered on the bus only between onResume and onPause.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    /**
     * Leaves outState empty and skips super, so no fragment or view state is added to the bundle
     * here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Timeout counterpart of onAuthError. The connectivity popup is posted to the UI thread, and
     * event 4 is tracked with "msg" set to "timeout".
     */
    public void onTimeout() {
        dismissIndeterminateProgress();
        try {
            runOnUiThread(this::showConnectivityPopup);
            HashMap<String, Object> props = new HashMap<>();
            props.put("msg", "timeout");
            props.put("isFirstAttempt", _settings.isNeverLoggedIn());
            EventTracker.trackEvent(4, props, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a credential login on a background task. Every returned result, errored or not, goes
     * to onAuthSuccess; exceptions go to onAuthError and timeouts to onTimeout.
     */
    public void performLogin(final String username, final String password) {
        try {
            startIndeterminateProgress("");
            // Spawn a new task to execute the authorization request.
            new FendavexAsynTask<AjaxResult<SecureSession>>(new Func0<AjaxResult<SecureSession>>() {

                @Override
                public AjaxResult<SecureSession> call() {
                    // The username is stored before the request is sent, so it stays saved even
                    // when the login fails.
                    _settings.setUsername(username);

                    EventTracker.trackEvent(123, null, null);
                    return new AuthenticationService().loginWithCredentials(username,password);
                }
            }, new Action1<AjaxResult<SecureSession>>() {
                @Override
                public void call(AjaxResult<SecureSession> res) {
                    onAuthSuccess(res);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    onAuthError(e);
                }
            }, new Action0() {

                @Override
                public void call() {
                    onTimeout();
                }
            }).execute();
        } catch (Exception e) {
            // Only failures in creating or starting the task land here. Request failures arrive
            // through the error callback instead.
            CustomToastFactory.createCustomToast(this,
                    getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }


    /**
     * Sets up local state for the signed-in user. It needs setupAuthenticationResponse to have
     * stored a user id first. Exceptions are printed and not rethrown.
     */
    public void prepareForLogin() {
        try {
            // With the empty UUID as user id, it shows a toast and returns. This skips queue
            // creation, the token flag reset and both background threads.
            if (_settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                Toast.makeText(getApplicationContext(),
                        "EMPTY USERID IN PREPAREFORLOGIN()", Toast.LENGTH_LONG).show();
                return;
            }

            IMusicDataDal dal = Factory.resolve(IMusicDataDal.class);

            // A. Create a default Queue.
            QueueDTO defaultQueue = new QueueDTO();
            // The default queue belongs to the current user and starts with repeat and shuffle
            // off.
            defaultQueue.setUserId(_settings.getUserId());
            defaultQueue.setDateUpdated(TimeUtils.now());
            defaultQueue.setRepeatMode(false);
            defaultQueue.setShuffleMode(false);
            dal.saveQueue(defaultQueue);

            _settings.getLastPlaylistsRequest();
            _settings.getLastMyTracksRequest();
            _settings.getLastTopTracksRequest();
            _settings.getLastNewReleasesRequest();
            _settings.areMyTracksSynced();
            _settings.getStreamBitrate();
            _settings.getDownloadBitrate();

            // Clears the invalid-token flag now that a fresh token has been stored.
            _settings.setSecurityTokenInvalid(false);

            QueuePlayer qp = new QueuePlayer();

            qp.clearQueue(false);

            // Run the remaining work in the background, logging any failure.
            Thread profileImageThread = new Thread(() -> Helpers.runSafely(() -> _settings.refreshSessionInformation(),
                    log));
            profileImageThread.start();

            // Neither thread is joined, so prepareForLogin returns and navigation in onAuthSuccess
            // continues while they run.
            Thread downloadMapThread = new Thread(() -> Helpers.runSafely(dal::getDownloadMap, log));
            downloadMapThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the flow in memory and persists it as JSON through setOptInFlow.
     */
    public void setOptinFlowInfoV2(OptinFlowInfoV2 optinFlow) {
        _optinFlowInfo = optinFlow;
        _settings.setOptInFlow(new Gson().toJson(optinFlow, OptinFlowInfoV2.class));
    }

    /**
     * Copies the user id, security token, session id, SignalR URL and the whole session into
     * settings, and records the current time as the session update date. A null or errored result
     * changes nothing. If a setter throws, the remaining fields are skipped and the exception is
     * only printed.
     */
    public void setupAuthenticationResponse(AjaxResult<SecureSession> res) {
        try {
            // Ensure the authentication attempt was successful..
            if ((res != null) && (!res.hasError())) {

                // Set current user Id.
                _settings.setUserId(res.getResult().getUserId());

                _settings.setSecurityToken(res.getResult().getUserSecurityToken());

                // set SessionId for authentication
                _settings.setSessionId(res.getResult().getSessionId());

                _settings.setSessionUpdatedDate(TimeUtils.now());

                _settings.setSignalRUrl(res.getResult().getSignalRUrl());
                _settings.setSecureSession(res.getResult());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
