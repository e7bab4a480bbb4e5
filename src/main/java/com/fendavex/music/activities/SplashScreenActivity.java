/*
 * Decides where the app goes at launch. On each resume, and each time connectivity returns, it
 * looks up the country by IP and then, whatever the outcome, runs getOptInFlow. That task, off the
 * UI thread, records installation and referrer data on first launch and refreshes configuration.
 * It then either loads stored settings for a user with saved credentials or fetches the opt-in
 * flow into _optInFlow. On completion it checks the required version and may show an update dialog
 * instead of navigating; otherwise it opens home or starts the opt-in flow.
 */
package com.fendavex.music.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import app.analytics.EventTracker;

import com.fendavex.music.AndroidServices.Analytics.CampaignTrackingReferrer;
import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.ActivityNavigator;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.GenericInfoDialogSingleButton;
import com.fendavex.music.subscription.SubscriptionException;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.Gson;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.QueuePlayer;
import com.music.shared.services.SubscriptionService;

import java.util.HashMap;

public class SplashScreenActivity extends PreLogedInActivity implements InstallReferrerStateListener {
    public static final String OPTIN_FLOW = "com.fendavex.music.activities.SplashScreenActivity.OPTIN_FLOW";

    /**
     * Created in the background task on first launch. onInstallReferrerSetupFinished later reads
     * the referrer from it and ends the connection.
     */
    private InstallReferrerClient mReferrerClient;
    private String referrer;
    private String country;
    private int _attempts = 0;
    /**
     * Written by the background part of getOptInFlow and read by its completion callback, which
     * serializes it into settings before starting the opt-in flow.
     */
    private OptinFlowInfoV2 _optInFlow;

    /**
     * Returns null without calling the service when there is no internet. Otherwise it tracks
     * event 16, requests the flow, and tracks event 17 with type "success" and the result as JSON,
     * or type "failure" and a message. Any failure, including a null or error response, ends in a
     * SubscriptionException carrying the message.
     */
    private OptinFlowInfoV2 getFlowFromService() throws SubscriptionException {
        try {
            // getting the opt-in flow info from the service
            if (!hasInternet()) {
                return null;
            }
            final HashMap<String, Object> eventMap = new HashMap<String, Object>();

            EventTracker.trackEvent(16, null, null);
            AjaxResult<OptinFlowInfoV2> response = new SubscriptionService().getOptinFlowInfoV2();

            if (response == null || response.hasError()) {
                eventMap.put("type", "failure");
                // A null response has no error data, so the fixed text "empty response" is
                // recorded instead.
                eventMap.put("msg", response != null ? response.getErrorData() : "empty response");
                EventTracker.trackEvent(17, eventMap, null);
                throw new SubscriptionException("The optinFlow is null or the service returned error.");
            } else {
                eventMap.put("type", "success");
                eventMap.put("response", new Gson().toJson(response.getResult()));
                EventTracker.trackEvent(17, eventMap, null);
                return response.getResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("type", "failure");
            map.put("msg", e.getMessage());
            EventTracker.trackEvent(17, map, null);
            throw new SubscriptionException(e.getMessage());
        }
    }

    private void getOptInFlow() {
        Log.d("MusicApp", "getOptInFlow");
        new FendavexAsynTask<Boolean>(() -> {
            // initialization part
            try {
                // The flag is set to the negation of isFirstTimeLaunch(), so the referrer
                // connection and the installation event below run on first launch.
                _settings.setAppInstallationEventSent(!_settings.isFirstTimeLaunch());
                if (!_settings.isAppInstallationEventSent()) {
                    // installation complete send the referrer if exist.
                    mReferrerClient = InstallReferrerClient.newBuilder(this).build();
                    // startConnection returns before setup completes; the result arrives later in
                    // onInstallReferrerSetupFinished, with this activity as the listener.
                    mReferrerClient.startConnection(this);

                    sendInstallationEvent();
                }

                // Refreshed before either branch so the completion callback can read the required
                // version from ConfigurationActor.
                ConfigurationActor.refreshConfig();

                if (hasAlreadyCredentials()) { //each time the app is launched
                    prepareDirectLogin();

                    // directly logged
                    return true;

                } else { //just the first time the application is launched
                    // If this throws, the catch below only logs and the task still returns false.
                    _optInFlow = getFlowFromService();

                    return false;
                }
            } catch (Exception e) {
                Helpers.runSafely(() -> {
                    log.info("error when auth");
                }, log);
            }

            return false;
        }, (directLogin) -> {
            // Without internet and without saved credentials only the connectivity popup is shown.
            // With saved credentials the flow continues offline.
            if (!hasInternet() && !directLogin) {
                showConnectivityPopup();
                return;
            }

            int versionRequired = ConfigurationActor.getRequiredVersion();

            // Version 2 prompts only when more than 12 hours have passed since the last prompt;
            // version 3 prompts every time. Either prompt returns here and skips navigation. For
            // example, version 2 with the last prompt 13 hours ago shows the dialog, while 5 hours
            // ago goes on to navigate.
            if (versionRequired >= 2) {
                //call popup in soft case every 12h
                long diff = TimeUtils.diff(_settings.getLastAppUpdateNotificationDate(), TimeUtils.now());

                if (TimeUtils.toHours(diff) > 12 || versionRequired == 3) {
                    handleVersionCheck(versionRequired, directLogin);
                    return;
                }
            }

            // directLogin is a boxed Boolean, so it is null-checked before unboxing. True goes
            // home; false saves the flow as JSON in settings and then starts it.
            if (directLogin != null) {
                dismissIndeterminateProgress();
                if (directLogin) {
                    NavigationHelper.gotoHome(this);
                } else {
                    _settings.setOptInFlow(new Gson().toJson(_optInFlow, OptinFlowInfoV2.class));
                    ActivityNavigator.startOptinFlow(SplashScreenActivity.this, _optInFlow, false);
                }
            }
        }, (exception) -> {
            // Both errors and timeouts fall back to the update dialog with release type 0 and no
            // login result. After OK, that records the prompt time but does not navigate.
            runOnUiThread(() -> {
                handleVersionCheck(0, null);
            });
        }, () -> {
            runOnUiThread(() -> {
                handleVersionCheck(0, null);
            });
        }).execute();
    }

    /**
     * Shows a one-button update dialog whose action runs when OK is pressed. Release types 0 to 2
     * record the prompt time, restarting the 12-hour window, and move to EnterActivity only when
     * result is true. Type 3 opens the store listing and finishes this activity; other values do
     * nothing on OK.
     */
    private void handleVersionCheck(int value, final Boolean result) {
        try {
            dismissIndeterminateProgress();
            final int releaseType = value;
            // pop up info
            new GenericInfoDialogSingleButton().configure(
                    getString(R.string.popVersionUpdateTitle),
                    getString(R.string.popVersionUpdateMessage),
                    getString(R.string.popOk_btn), new Action0() {

                        @Override
                        public void call() {
                            if (releaseType == 0 ||
                                    releaseType == 1 ||
                                    releaseType == 2) {

                                _settings.setLastAppUpdateNotificationDate(TimeUtils.now()); //set the smart version prompt

                                if (result != null && result) {
                                    Log.d("MusicApp", "handleVersionCheck: goToEnterActivity");
                                    NavigationHelper.gotoActivity(SplashScreenActivity.this,
                                            EnterActivity.class,
                                            true, 0);
                                }
                            } else if (releaseType == 3) {
                                //KILL FOR UPDATE
                                try {
                                    // The market scheme targets the store app. When no activity
                                    // handles it, ActivityNotFoundException falls back to the web
                                    // listing.
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    //google play app not installed on user's device
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                    + getPackageName())));
                                }

                                finish();
                            }
                        }
                    }


            ).show(getSupportFragmentManager(), "update-info");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Credentials count as present only when the user id differs from the empty UUID and a secure
     * session is stored.
     */
    private boolean hasAlreadyCredentials() {
        return !_settings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                _settings.getSecureSession() != null;

    }

    /**
     * Runs inside the getOptInFlow background task. The settings loads run in order on that thread
     * before it returns true, and an exception in one skips the loads after it. Cache, queue and
     * download-map setup each run on their own thread inside runSafely, so failures are only
     * logged, and navigation home may happen before they finish.
     */
    private void prepareDirectLogin() {
        // initialize cache
        new Thread(() -> {
            Helpers.runSafely(() -> {
                _settings.initializeMemoryData();
            }, log);
        }).start();

        log.info("start to initialize settings value");

        Log.d("MusicApp", "prepareDirectLogin");
        try {
            _settings.loadUserSettings();
            _settings.loadSubscriptionSettings();
            _settings.loadDisplaySettings();
            _settings.loadDownloadSettings();
            _settings.loadPlaybackSettings();
            _settings.loadLanguageSettings();
        } catch (Exception e) {
            e.printStackTrace();

        }

        new Thread(() -> {
            Helpers.runSafely(() -> {
                new QueuePlayer().prepareQueue();
            }, log);
        }).start();
        new Thread(() -> {
            Helpers.runSafely(() -> {
                Factory.resolve(IMusicDataDal.class).getDownloadMap();
            }, log);
        }).start();
    }

    private void sendInstallationEvent() {
        try {
            // Event 0 is tracked before the flag is set, so an exception from tracking leaves the
            // flag unset.
            EventTracker.trackEvent(0, null, null);
            _settings.setAppInstallationEventSent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome, whether success with or without internet, error or timeout, dismisses the
     * progress and continues with getOptInFlow, so the country lookup never blocks startup. The
     * code is only stored in the country field.
     */
    private void startLocationAndFlowResolution() {
        new FendavexAsynTask<Boolean>(() -> {
            try {
                if (hasInternet()) {
                    country = new AuthenticationService().getCountryCodeByIp();
                    return true;
                }

                return false;
            } catch (Exception e) {
                return false;
            }

        }, (res) -> {
            dismissIndeterminateProgress();
            getOptInFlow();
        }, (exception) -> {
            dismissIndeterminateProgress();
            getOptInFlow();
        }, () -> {
            dismissIndeterminateProgress();
            getOptInFlow();
        }).execute();
    }

    /**
     * Re-running the resolution when connectivity returns lets a launch that stopped at the
     * connectivity popup continue.
     */
    @Override
    protected void onConnectivityChanged(boolean isConnected) {
        super.onConnectivityChanged(isConnected);
        if(isConnected) {
            startLocationAndFlowResolution();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MusicApp", "SplashScreenActivity");
        ImageView splash = (ImageView) findViewById(R.id.splash_bg);
        splash.setImageBitmap(model.getSplashBitmap());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK reads the referrer. FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE are only
        // logged, and other codes match no case and do nothing.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                Log.d("MusicApp CampaignTracking", "InstallReferrerClient.InstallReferrerResponse.OK");
                try {
                    // getInstallReferrer can throw RemoteException; in both paths the connection
                    // is ended afterwards.
                    final ReferrerDetails details = mReferrerClient.getInstallReferrer();
                    Log.d("MusicApp CampaignTracking", details.getInstallReferrer());
                    referrer = details.getInstallReferrer();
                    CampaignTrackingReferrer.handleReferrer(this.referrer);//send the referrer
                } catch (RemoteException ex) {
                    Log.e("MusicApp CampaignTracking", "On  Remote Api: " + ex.toString());
                    mReferrerClient.endConnection();
                }
                mReferrerClient.endConnection();

                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                Log.e("MusicApp CampaignTracking", "API not available on the current Play Store app.");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Log.e("MusicApp CampaignTracking", "Connection couldn't be established.");
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * Resolution starts on every resume, so returning to this screen repeats the country lookup
     * and the opt-in decision.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startLocationAndFlowResolution();
    }
}
