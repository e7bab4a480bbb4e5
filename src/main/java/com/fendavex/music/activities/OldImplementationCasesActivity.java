/*
 * Decides which carrier package the app uses, then either sends the user straight home or shows
 * the login screen. onResume runs the package rules, launch bookkeeping and settings loading on a
 * background task, and its result callback picks one of three paths: the version-update dialog,
 * the home screen, or setupLoginUserInterface. The carrier choice is registered as a singleton
 * IPackageSettings in the shared container, and later code resolves it from there. A ViewSwitcher
 * toggles between the splash view and the credentials view. The _loginMode flag tracks which view
 * is showing. An intent kept by onNewIntent is applied once the login UI is rebuilt.
 */
package com.fendavex.music.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.R;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.carrier.CyprusSettings;
import com.fendavex.music.dialogs.GenericInfoDialogSingleButton;
import com.fendavex.music.dialogs.IActivation.ILoginWithCredentials;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.Container;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

import java.util.Locale;

import app.analytics.EventTracker;

public class OldImplementationCasesActivity extends BaseLoginActivity implements ILoginWithCredentials {
    /**
     * True while the credentials view is showing. onBackPressed reads it to decide whether to
     * animate back to the first view.
     */
    private boolean _loginMode;

    /**
     * Pending intent saved by onNewIntent. checkForNewIntent reads it at most once, after resetUI
     * has put the switcher back on its first view.
     */
    private Intent newIntent;
    private ViewSwitcher _switcher;
    private View _splashBg;

    /**
     * Static lock, so only one runPackageRules call in the process can select and register a
     * package at a time.
     */
    private static final Object _PackageCR = new Object();
    /**
     * Drawable id taken from the resolved package settings. It is kept in a field so the UI-thread
     * lambda in loadUIElementsFromPackage can read it.
     */
    private int _resourceId;

    /**
     * Consumes the pending intent. A "Username" extra pre-fills the email field and jumps to the
     * credentials view with the focus on the password. Otherwise a matching "action" extra only
     * jumps to that view.
     */
    private void checkForNewIntent() {
        try {
            if (newIntent != null) {
                Bundle extras = newIntent.getExtras();
                // Cleared before the extras are read, so a second call does nothing even if a
                // later step throws.
                newIntent = null;
                if (extras != null) {
                    if (extras.getString("Username") != null) {
                        _loginMode = true;

                        _splashBg.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_bg));
                        // The stop animations make the switch instant instead of sliding, unlike
                        // the mode button's go_next animations.
                        _switcher.setInAnimation(getBaseContext(), R.anim.stop);
                        _switcher.setOutAnimation(getBaseContext(), R.anim.stop);

                        ((EditText) findViewById(R.id.etEmail)).setText(extras.getString("Username"));
                        _switcher.showNext();
                        findViewById(R.id.etPassword).requestFocus();
                    } else {
                        // The null check comes first, so a missing action extra is skipped rather
                        // than dereferenced.
                        if (extras.getString("action") != null && extras.getString("action").equals("akazoologin")) {
                            _loginMode = true;

                            _splashBg.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_bg));
                            _switcher.setInAnimation(getBaseContext(), R.anim.stop);
                            _switcher.setOutAnimation(getBaseContext(), R.anim.stop);

                            _switcher.showNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The intent is dropped on failure so the same bad extras are not applied again.
            log.error("checkfornewintent", e);
            newIntent = null;
        }
    }

    /**
     * Registers settings only for package types that the switch maps. For any other type nothing
     * is registered or saved, but the logo is still reloaded from whatever IPackageSettings the
     * container already holds.
     */
    private void createPackage(PackageTypes packageType, String newSetting) {
        IPackageSettings packageSettings = null;
        Container c = MentaContainer.getInstance();
        // Only MTN builds a settings object here, so a call with PackageTypes.Italy leaves
        // packageSettings null.
        switch (packageType) {
            case MTN:
                packageSettings = new CyprusSettings();
                break;
        }

        if (packageSettings != null) {
            c.register(IPackageSettings.class, new SingletonProvider<IPackageSettings>(packageSettings));
            // The type and carrier key are saved only after registration. A stored "mtn" carrier
            // makes the next runPackageRules skip detection.
            _settings.setPackageType(packageType);
            _settings.setLastKnownCarrier(newSetting);
        }

        // Runs in every case, including when nothing new was registered.
        loadUIElementsFromPackage();
    }

    /**
     * Shows the update dialog, and the OK handler acts on requiredVersion. For 0 to 2 it records
     * the notification time and continues to home or login. For 3 it opens the store page and
     * closes this activity. Other values only close the dialog.
     */
    private void handleVersionCheck(int requiredVersion, Boolean success) {
        try {
            dismissIndeterminateProgress();

            new GenericInfoDialogSingleButton().configure(getString(R.string.popVersionUpdateTitle),
                    getString(R.string.popVersionUpdateMessage),
                    getString(R.string.popOk_btn),
                    new Action0() {
                        @Override
                        public void call() {
                            // Saving the time here restarts the 12-hour window that onResume
                            // checks before showing the dialog again.
                            if (requiredVersion == 0 || requiredVersion == 1 || requiredVersion == 2) {
                                _settings.setLastAppUpdateNotificationDate(TimeUtils.now());

                                // success is a nullable Boolean, so both null and false lead to
                                // the login UI. The error and timeout callbacks pass null.
                                if (success != null && success)
                                    NavigationHelper.gotoHome(OldImplementationCasesActivity.this);
                                else setupLoginUserInterface();
                            } else {
                                if (requiredVersion == 3) {
                                    try {
                                        // The market scheme opens the store app. If no activity
                                        // handles it, the web store page is opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                    }
                                    // Called after either store launch, so a required update
                                    // leaves no usable screen behind.
                                    finish();
                                }
                            }
                        }
                    }).show(getSupportFragmentManager(), "update-info");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadUIElementsFromPackage() {
        // The package id is used directly as an image resource for the login logo.
        _resourceId = Factory.resolve(IPackageSettings.class).getPackageId();
        // Runs before onResume's check on isCampaignInstallationTracked. So whenever
        // runPackageRules reaches createPackage, sendInstallationEvent is called on that resume.
        _settings.setCampaignInstallationTracked(false);

        // Needed because this method runs on the background task's thread when it is reached from
        // onResume.
        runOnUiThread(() -> {
            ((ImageView) findViewById(R.id.loginlogo)).setImageResource(_resourceId);
            findViewById(R.id.loginlogo).setVisibility(View.VISIBLE);
        });

    }

    /**
     * Hides the logo, the social and account links, and the switcher. If the switcher is on
     * secondView, it steps back to the first view so checkForNewIntent starts from a known state.
     */
    private void resetUI() {
        findViewById(R.id.loginlogo).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnFBLogin).setVisibility(View.GONE);
        findViewById(R.id.account_link).setVisibility(View.GONE);
        findViewById(R.id.createAcount).setVisibility(View.GONE);
        findViewById(R.id.login_switcher).setVisibility(View.INVISIBLE);


        if (_switcher.getCurrentView() == findViewById(R.id.secondView)) {
            _switcher.showPrevious();
        }
    }

    /**
     * Picks the carrier package in a fixed order: a stored "mtn" key first, then the SIM country
     * code, then the network operator list, then the country code by IP. The first match wins and
     * returns. If nothing matches, no package is created.
     */
    private void runPackageRules() {
        // The whole rule chain runs under the lock, including the network lookup.
        synchronized (_PackageCR) {
            try {
                // Detection, and the progress indicator with it, is skipped once a carrier key of
                // "mtn" has been saved.
                if (!_settings.getLastKnownCarrier().equals("mtn")) {
                    // The progress indicator is shown from the worker thread. It stays until
                    // dismissIndeterminateProgress is called on a later path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startIndeterminateProgress();
                        }
                    });

                    // The SIM country code is only trusted when the SIM reports ready.
                    if (_phoneSettings.isSimReady()) {
                        if (_phoneSettings.getMcc().equals("280")) {
                            createPackage(PackageTypes.MTN, "cy");
                            return;
                        }
                    }

                    // getNetworkOperator is called again for each comparison. Any of the eight
                    // listed values selects Italy.
                    if (_phoneSettings.getNetworkOperator().equalsIgnoreCase("22288") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22244") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22210") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22206") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22243") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22248") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22201") ||
                            _phoneSettings.getNetworkOperator().equalsIgnoreCase("22299")) {
                        createPackage(PackageTypes.Italy, "it");
                        return;
                    }

                    // Substring checks, tested in order: a code containing both "cy" and "it" maps
                    // to MTN.
                    if (hasInternet()) {
                        // Runs on the background thread. An exception here is caught below and
                        // leaves no package selected.
                        String token = new AuthenticationService().getCountryCodeByIp();

                        if (token.contains("cy")) {
                            //MTN
                            createPackage(PackageTypes.MTN, "cy");
                            return;
                        }

                        if (token.contains("it")) {
                            createPackage(PackageTypes.Italy, "it");
                            return;
                        }
                    }
                } else {
                    // Reached only when the stored carrier is "mtn". It re-registers the settings,
                    // because the container registration does not survive on its own.
                    createPackage(PackageTypes.MTN, "cy");
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, so onResume continues as if no rule matched.
                log.error("RunPackageRules", ex);
            }
        }
    }


    private void sendInstallationEvent() {
        try {
            // On success the flag is set so the event is not sent again. If trackEvent throws, the
            // flag stays false.
            EventTracker.trackEvent(0, null, null);
            _settings.setCampaignInstallationTracked(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: progress is cleared, the views are reset, and only then is the pending
     * intent applied. Applying the intent first would let resetUI undo the switch to the
     * credentials view.
     */
    private void setupLoginUserInterface() {
        dismissIndeterminateProgress();
        resetUI();
        checkForNewIntent();

        PackageTypes packageTypes = Factory.resolve(IPackageSettings.class).getPackageType();

        // MTN users leave this screen for MtnEnterActivity, and all other types stay on the login
        // UI.
        if (packageTypes == PackageTypes.MTN)
            NavigationHelper.gotoActivity(this, MtnEnterActivity.class, true, 0);
    }

    @Override
    public void onBackPressed() {
        // Steps back to the first view only when that view is actually showing in login mode.
        if (_switcher.getCurrentView() == findViewById(R.id.secondView) && _loginMode == true) {
            _loginMode = false;
            _splashBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_bg));
            _switcher.setInAnimation(this, R.anim.go_prev_in);
            _switcher.setOutAnimation(this, R.anim.go_prev_out);
            _switcher.showPrevious();
        }

        // Called in both cases, so the default back handling still runs after the view steps back.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _switcher = (ViewSwitcher) findViewById(R.id.login_switcher);
        _splashBg = findViewById(R.id.splash_bg);

        // Stores the launch intent through the same path as later intents. A "gotohome" extra
        // therefore redirects immediately even on first creation.
        onNewIntent(getIntent());

        findViewById(R.id.btnLogin).setOnClickListener(onLoginClick);
        findViewById(R.id.btnFBLogin).setOnClickListener(onFbLoginClick);
        findViewById(R.id.modeLogin).setOnClickListener(onGotoLoginMode);
        findViewById(R.id.logoFooter).setVisibility(View.GONE);
        findViewById(R.id.forgotpass).setOnClickListener((view) ->
                NavigationHelper.gotoActivity(this, ForgotPasswordActivity.class, true, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A non-null "gotohome" extra of any value goes home. The intent is not stored, and
            // the base class method is skipped.
            if (intent.getExtras() != null) {
                String gotohome = intent.getExtras().getString("gotohome");
                if (gotohome != null) {
                    NavigationHelper.gotoHome(this);
                    return;
                }
            }

            newIntent = intent;
            super.onNewIntent(intent);
        } catch (Exception ex) {
            log.error("OnNewIntent", ex);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so bus events reach this activity only while
        // it is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);

        final OldImplementationCasesActivity act = this;

        new FendavexAsynTask<Boolean>(new Func0<Boolean>() {
            public Boolean call() {
                try {
                    // Tracking starts as already done on every launch except the first.
                    // loadUIElementsFromPackage may reset it further down.
                    _settings.setCampaignInstallationTracked(!_settings.isFirstTimeLaunch());

                    // Runs on the task's worker thread, so the network lookup inside does not
                    // block the UI.
                    runPackageRules();

                    if (!_settings.isCampaignInstallationTracked())
                        sendInstallationEvent();

                    // Recorded after the first-launch check above, so that check still sees the
                    // launch as first.
                    _settings.registerLaunch();
                    ConfigurationActor.refreshConfig();

                    /* run only when user login*/
                    if (!_settings.getUserId().equals(EmptyUUID.emptyUuid()) && _settings.getSecurityToken() != null) {
                        //initial the memory data
                        new Thread(() -> Helpers.runSafely(() -> _settings.initializeMemoryData(), log)).start();
                        log.info("start to initialize settings value");
                        try {
                            // These six loads run in sequence. A failure in one skips the ones
                            // after it, but the task still returns true.
                            _settings.loadUserSettings();
                            _settings.loadPlaybackSettings();
                            _settings.loadSubscriptionSettings();
                            _settings.loadDownloadSettings();
                            _settings.loadLanguageSettings();
                            _settings.loadDisplaySettings();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Queue preparation and the download map load run on separate threads. The
                        // result is returned without waiting for them.
                        new Thread(() -> Helpers.runSafely(() -> (new QueuePlayer()).prepareQueue(), log)).start();
                        new Thread(() -> Helpers.runSafely(() -> Factory.resolve(IMusicDataDal.class).getDownloadMap(), log)).start();
                        return true;
                    }
                    // Reaching here means no stored user id or security token, so the callback
                    // shows the login UI.
                    return false;

                } catch (Exception ex) {
                    // An exception in the steps above is reported as false, which leads to the
                    // login UI rather than the error callback.
                    Helpers.runSafely(() -> log.info("error when auth"), log);
                    return false;
                }
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean t) {
                // Read after refreshConfig has run on the worker thread.
                int requireVersion = ConfigurationActor.getRequiredVersion();
                if (requireVersion >= 2) {
                    // For example, a last notification 13 hours ago makes diff 13, which is above
                    // 12, so a requireVersion of 2 shows the dialog. Five hours would not show it.
                    long diff = TimeUtils.toHours(TimeUtils.difference(_settings.getLastAppUpdateNotificationDate(), TimeUtils.now()));
                    boolean shouldInvokeVersionCheck = diff > 12;

                    // A value of 3 shows the dialog regardless of the time, while 2 respects the
                    // 12-hour window.
                    if (shouldInvokeVersionCheck || requireVersion == 3) {
                        handleVersionCheck(requireVersion, t);
                        return;
                    }
                }

                // A null result does nothing, so no navigation happens.
                if (t != null) {
                    if (t) {
                        dismissIndeterminateProgress();

                        NavigationHelper.gotoHome(act);
                        return;
                    }

                    // runSafely keeps an exception in building the login UI from reaching the
                    // task.
                    Helpers.runSafely(() -> setupLoginUserInterface(), log);
                }
            }

        }, new Action1<Exception>() {
            @Override
            public void call(Exception t) {
                // Both error and timeout show the dialog with version 0 and a null result.
                // Confirming it ends in setupLoginUserInterface.
                runOnUiThread(() -> handleVersionCheck(0, null));

            }
        }, new Action0() {
            @Override
            public void call() {
                // Same handling as the error callback.
                runOnUiThread(() -> handleVersionCheck(0, null));

            }
        }).execute();

    }

    @Override
    public boolean onSearchRequested() {
        // A user id equal to the empty UUID means nobody is logged in.
        if (_settings.getUserId().equals(EmptyUUID.emptyUuid()))
            CustomToastFactory.createCustomToast(this, getString(R.string.loginToSearchMsg), Toast.LENGTH_SHORT).show();
        // Returning false in every case means the system search is never started from this screen.
        return false;
    }

    protected void setLocale(String lang) {
        try {
            Configuration config = getBaseContext().getResources().getConfiguration();
            Locale locale = new Locale(lang);
            // Changes the process-wide default as well as this context's resources.
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showLoginWithCredentials(boolean fromOnCreate) {
        // The UI work is posted to the UI thread, so callers may invoke this from any thread.
        runOnUiThread(() -> {
            try {
                _loginMode = true;

                _splashBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_bg));
                _switcher.setInAnimation(this, R.anim.stop);
                _switcher.setOutAnimation(this, R.anim.stop);
                // The switch is instant because of the stop animations. The username is filled
                // only if one was stored.
                _switcher.showNext();

                String username = _settings.getUsername();
                if (!Utils.isNullOrEmpty(username)) {
                    ((EditText) findViewById(R.id.etEmail)).setText(username);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Moves to the credentials view with the slide animations. It is the animated counterpart of
     * the instant switches above.
     */
    private View.OnClickListener onGotoLoginMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _loginMode = true;

            _splashBg.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_bg));
            // The go_next pair mirrors the go_prev pair used by onBackPressed.
            _switcher.setInAnimation(getBaseContext(), R.anim.go_next_in);
            _switcher.setOutAnimation(getBaseContext(), R.anim.go_next_out);
            _switcher.showNext();
        }
    };

    private View.OnClickListener onLoginClick = view -> {
        Editable editableUsername = ((EditText) findViewById(R.id.etEmail)).getText();
        Editable editablePassword = ((EditText) findViewById(R.id.etPassword)).getText();

        // A null Editable becomes an empty string. Both values are trimmed, so input of only
        // spaces counts as empty.
        final String username = editableUsername != null ? editableUsername.toString().trim() : "";
        final String password = editablePassword != null ? editablePassword.toString().trim() : "";

        // Only the username is required here. An empty password is still sent.
        if (Utils.isNullOrEmpty(username)) {
            CustomToastFactory.createCustomToast(OldImplementationCasesActivity.this, getString(R.string.emptyUsername), Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked before the progress indicator starts, so no indicator is left showing when the
        // device is offline.
        if (!hasInternet()) {
            showConnectivityPopup();
            return;
        }

        startIndeterminateProgress();

        // The login runs off the UI thread. Each outcome goes to the matching base-class handler.
        new FendavexAsynTask<AjaxResult<SecureSession>>(new Func0<AjaxResult<SecureSession>>() {
            @Override
            public AjaxResult<SecureSession> call() {
                // The username is saved before the request, so it is stored even if the login
                // fails.
                _settings.setUsername(username);
                return new AuthenticationService().loginWithCredentials(username, password);
            }
        }, new Action1<AjaxResult<SecureSession>>() {

            @Override
            public void call(AjaxResult<SecureSession> data) {
                // The whole AjaxResult is passed on unchanged, and the base class decides what it
                // means.
                onAuthSuccess(data);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception exception) {
                onAuthError(exception);
            }
        }, new Action0() {

            @Override
            public void call() {
                onTimeout();
            }
        }).execute();
    };

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id this class looks up, or findViewById returns null.
        return R.layout.a_login;
    }
}
