/*
 * Drives the settings screen: onActivityCreated binds every control, and each toggle, radio group
 * or button writes one user setting or runs one account action inside a FendavexAsynTask. The task
 * takes its callbacks in the order work, result, error, timeout. Most work steps end with
 * loadData, which reloads session and network state, and the result step calls onSuccess to redraw
 * the password rows, the Facebook buttons and the activity's offline-mode views. Facebook linking
 * runs in a fixed order: the connect click creates mCallbackManager, onActivityResult hands it the
 * login result, and sendFacebookConnectToServer then onCorrelateSuccess report back. Storage
 * figures are recomputed after FinishTask, after removing songs and after a data reset.
 */
package com.fendavex.music.activities.settings_section.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.AndroidServices.actors.ConnectivityActor;
import com.fendavex.music.AndroidServices.actors.PopupActor;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseLoginActivity;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.change_password.ChangePasswordActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.settings_section.EqualizerActivity;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.BitrateTypes;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.QueuePlayer;
import com.music.shared.services.RegistrationService;
import com.music.shared.settings.ApplicationSettings;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Settings extends PostLogedInFragment {

    /**
     * Bundle key under which onSaveInstanceState writes the pending action's enum name and
     * onActivityCreated reads it back.
     */
    private static final String PENDING_ACTION_BUNDLE_KEY =
            "com.fendavex.music:PendingAction";

    /**
     * Starts as None and is replaced only when a saved state holds a name; onSaveInstanceState
     * calls toString on it, so it must never become null.
     */
    protected BaseLoginActivity.PendingAction _pendingAction = BaseLoginActivity.PendingAction.None;

    /**
     * Null until the Facebook connect button is first clicked; onActivityResult forwards results
     * only while it is set, and each click replaces it with a new manager.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected Object DoHeavyTask() {
        // The work step has nothing to compute; the storage figures are filled in by FinishTask
        // instead.
        return true;
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        // Recomputes the free-space and app-data texts once the base class has handled the task
        // result.
        setStorageStatus();
    }

    /**
     * Closing action for the Facebook result dialogs: it shows the spinner, waits 1500 ms in the
     * background, reloads data and then redraws through onSuccess so the connect and delete
     * buttons match the refreshed session.
     */
    private Action0 refresh = () -> {

        // The spinner is dismissed on each of the three outcome paths (result, error, timeout), so
        // none of them leaves it spinning.
        startIndeterminateProgress();

        new FendavexAsynTask<>(new Func0<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {

                Thread.sleep(1500);
                loadData();
                return true;
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                dismissIndeterminateProgress();
                onSuccess();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception error) {
                dismissIndeterminateProgress();
                runOnUiThread(() -> onError(error));
            }
        }, new Action0() {
            @Override
            public void call() {
                dismissIndeterminateProgress();

                runOnUiThread(Settings.this::onTimeout);
            }
        }).execute();
    };

    /**
     * One listener serves both radio groups, and the group id decides which bitrate is written. A
     * checked id equal to the Normal button selects Normal, and any other id selects Excellent.
     * For example, checking downloadExcellentQualitySetting in downloadQualitySettings stores
     * Excellent as the download bitrate and leaves the stream bitrate unchanged.
     */
    private RadioGroup.OnCheckedChangeListener qualityChangedListener = (group, checkedId) -> {
        // The id is read here, on the listener's thread, so the background step and the result
        // step both compare against the same value.
        final int id = group.getId();
        new FendavexAsynTask<>(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                if (id == R.id.musicQualitySettings) {
                    userSettings.setStreamBitrate(checkedId == R.id.musicNormalQualitySetting ? BitrateTypes.Normal : BitrateTypes.Excellent);
                }

                if (id == R.id.downloadQualitySettings) {
                    userSettings.setDownloadBitrate(checkedId == R.id.downloadNormalQualitySetting ? BitrateTypes.Normal : BitrateTypes.Excellent);
                }

                // Reloads session data after the write so onSuccess redraws from the stored
                // values.
                loadData();


                return true;
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                onSuccess();
                // Only a stream-quality change expires the queued tracks' URLs, since the download
                // bitrate does not affect what the queue streams.
                if(id == R.id.musicQualitySettings){
                    enforceQueueUrlUpdate();
                }
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception error) {
                runOnUiThread(() -> onError(error));
            }
        }, new Action0() {
            @Override
            public void call() {
                runOnUiThread(Settings.this::onTimeout);
            }
        }).execute();
    };

    /**
     * Looks up every downloaded track and hands the whole list to DownloadActions.unsynchronize. A
     * null or empty list does nothing, and any exception is printed and swallowed, so callers
     * continue as though the clear succeeded.
     */
    final void clearOfflineSongs() {
        try {
            List<TrackModel> tracks = Factory.get(IMusicDataDal.class).getDownloadedTracks();
            if (tracks != null && tracks.size() > 0) {
                new DownloadActions().unsynchronize(tracks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared refresh used after nearly every settings change: it reloads session information, then
     * the network status. Failures are logged and not rethrown, so a task whose work calls this
     * still reports success.
     */
    final void loadData() {
        try {
            userSettings.refreshSessionInformation();
            ConnectivityActor.updateNetworkStatus();
        } catch (Exception e) {
            log.error("in settings loadData() ", e);
        }
    }

    /**
     * Runs on its own thread so the UI is not blocked while the data layer is queried for each
     * track in the current play queue.
     */
    final void enforceQueueUrlUpdate() {
        new Thread(() -> {
            try {
                List<TrackModel> tracks = (new QueuePlayer()).getTracks();
                if (tracks != null && tracks.size() > 0) {
                    IMusicDataDal dal = Factory.get(IMusicDataDal.class);
                    for (TrackModel track : tracks) {
                        // The try sits inside the loop, so a track without a stored download entry
                        // is skipped and the remaining tracks are still expired.
                        try {
                            // expire the stored url so that it is fetched again
                            dal.getDownloadById(track.getTrackInfo().getTrackId()).setExpirationDate(TimeUtils.now());
                       } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Click handler for every section title. The view's tag holds the id of the panel it opens or
     * closes. With a temporary session, the account, social and network sections show the
     * temporary-user dialog and stay unchanged.
     */
    private View.OnClickListener onSectionTitleClick = v -> {
        if (userSettings.getSecureSession().isTemporary() && (v.getId() == R.id.txtAccountTitle || v.getId() == R.id.txtSocialTitle || v.getId() == R.id.txtNetworkTitle)) {
            ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
            return;
        }
        try {

            // A title with no tag is left as it is; the tags are set at the end of
            // onActivityCreated.
            Integer panelId = (Integer) v.getTag();

            if (panelId != null) {
                // The arrow and colour below are chosen from the panel's current visibility before
                // the animation starts. A visible panel is about to collapse, so it gets the down
                // arrow and the panel-title colour; a hidden one gets the up arrow and the main
                // colour.
                View panel = getActivity().findViewById(panelId);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        (panel.isShown() ? R.drawable.ic_down_arrow_colored : R.drawable.ic_up_arrow_colored),
                        0);

                ((TextView)v).setTextColor(panel.isShown()? getResources().getColor(R.color.settings_panel_title): getResources().getColor(R.color.main));
                panel.startAnimation(
                        expand(panel, !panel.isShown()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Builds a 200 ms height animation for a collapsible panel. When expand is true the height
     * grows from 0 to the panel's full measured height; otherwise it shrinks from that height to
     * 0, and the panel is set to GONE at the end.
     */
    private Animation expand(final View v, boolean expand) {
        // measure the full height of the panel
        try {
            // onMeasure is protected, so it is called through reflection. The width is limited to
            // the parent's measured width and the height is UNSPECIFIED, which makes the measured
            // height the panel's full content height even while it is collapsed. If this fails,
            // the last measured height is used.
            Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(
                    v,
                    View.MeasureSpec.makeMeasureSpec(
                            ((View) v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int initialHeight = v.getMeasuredHeight();

        // Sets the starting height before the view is made visible, so an expanding panel does not
        // briefly show at full size.
        if (expand) {
            v.getLayoutParams().height = 0;
        } else {
            v.getLayoutParams().height = initialHeight;
        }

        // Made visible in both directions: a collapsing panel must stay visible while it shrinks,
        // and an expanding one is otherwise GONE and would not show.
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight;
                if (expand) {
                    // Worked example: with a measured height of 300 px, interpolatedTime 0.5 gives
                    // 150 px while expanding and also 150 px while collapsing (300 × (1 − 0.5)).
                    newHeight = (int) (initialHeight * interpolatedTime);
                } else {
                    newHeight = (int) (initialHeight * (1 - interpolatedTime));
                }
                v.getLayoutParams().height = newHeight;
                // Relayout is requested on each frame whose height differs from the full height,
                // so the layout around the panel moves with it.
                if ((int) (newHeight) != (int) (initialHeight))
                    v.requestLayout();

                // Only the final frame of a collapse hides the panel, which removes its space from
                // the layout once it reaches zero height.
                if (interpolatedTime == 1 && expand == false)
                    v.setVisibility(android.view.View.GONE);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        a.setDuration(200);
        return a;
    }

    /**
     * Touch handler shared by the two wifi-only toggles. Returning true consumes the event, so the
     * ToggleButton never runs its own click toggle. The check state is flipped here on ACTION_DOWN
     * only, which happens once per press.
     */
    private View.OnTouchListener networkToggleListener = (v, event) -> {
        try {
            final ToggleButton button = (ToggleButton) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A checked button means wifi-only, so the stored permission written below is the
                // inverse of the new check state.
                button.setChecked(!button.isChecked());
                // The button's id tells which setting this press belongs to: the stream toggle
                // writes the mobile-streaming flag, and the other toggle writes the
                // mobile-download flag.
                final boolean forStream = button.getId() == R.id.wifiOnlyStream;

                startIndeterminateProgress();

                new FendavexAsynTask<>(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        if (forStream) {
                            userSettings.setMobileStreamingAllowed(Boolean.valueOf(!button.isChecked()));
                        } else {
                            userSettings.setMobileDownloadAllowed(!button.isChecked());
                        }
                        loadData();
                        return true;
                    }
                }, new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        onSuccess();

                    }
                }, new Action1<Exception>() {
                    @Override
                    public void call(Exception error) {
                        runOnUiThread(new Action0() {
                            @Override
                            public void call() {
                                onError(error);
                            }
                        });
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        runOnUiThread(new Action0() {
                            @Override
                            public void call() {
                                onTimeout();
                            }
                        });
                    }
                }).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false on a failure lets the button handle the touch itself.
            return false;
        }

        return true;
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_settings));


        // Restores the pending action saved by onSaveInstanceState. Enum valueOf throws if the
        // stored name matches no constant.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null) {
                _pendingAction = BaseLoginActivity.PendingAction.valueOf(name);
            }

        }


        getActivity().findViewById(R.id.changePass).setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
            v.getContext().startActivity(intent);
        });

        getActivity().findViewById(R.id.retrievePass).setOnClickListener(v -> {
            startIndeterminateProgress();
            new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    // Asks the server to send a password reminder for the current username; the
                    // result text or error id chooses the message in the dialog below.
                    return new AuthenticationService().remindPassword(userSettings.getUsername().toString());
                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    try {
                        dismissIndeterminateProgress();
                        String message;
                        String title = getString(R.string.passwordTitle);
                        // On error, two specific error ids each get their own message and any
                        // other id gets the general error. On success, the result is compared
                        // case-insensitively, so "email" or "EMAIL" picks the email message, "sms"
                        // picks the mobile message, and anything else picks the default.
                        if (result.hasError()) {
                            if (result.getErrorId() == 21) {
                                message = getString(R.string.passNoemailormsisdn);
                            } else if (result.getErrorId() == 16) {
                                message = getString(R.string.exceedLimit);
                            } else {
                                message = getString(R.string.generalError);
                            }
                        } else {
                            if (result.getResult().toLowerCase().equals("email")) {
                                message = getString(R.string.passSentToEmail);
                            } else if (result.getResult().toLowerCase().equals("sms")) {
                                message = getString(R.string.passSentToMobile);
                            } else {
                                message = getString(R.string.passSentDefault);
                            }
                        }

                        GenericInformationDialogFragment retrievePassDialog = new GenericInformationDialogFragment();

                        retrievePassDialog
                                .configure(title, message, "OK")
                                .show(getActivity().getSupportFragmentManager(), "retrieve-password");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception error) {
                    dismissIndeterminateProgress();
                    new GenericInformationDialogFragment()
                            .configure(
                                    getString(R.string.passwordTitle),
                                    getString(R.string.generalError),
                                    getString(R.string.popOk_btn)
                            )
                            .show(getActivity().getSupportFragmentManager(), "");
                }
            }, new Action0() {
                @Override
                public void call() {
                    // A timeout ends in onTimeout without dismissing the spinner here, unlike the
                    // result and error paths.
                    onTimeout();
                }
            }).execute();

        });


        final ToggleButton wifiDownload = (ToggleButton) getActivity().findViewById(R.id.wifiOnlyDownload);
        final ToggleButton wifiStream = (ToggleButton) getActivity().findViewById(R.id.wifiOnlyStream);
        // Both toggles show the inverse of the stored permission, because checked means wifi-only.
        wifiDownload.setChecked(!userSettings.isMobileDownloadAllowed());


        wifiDownload.setOnTouchListener(networkToggleListener);

        wifiStream.setChecked(!userSettings.isMobileStreamingAllowed());

        wifiStream.setOnTouchListener(networkToggleListener);


        final ToggleButton googleAnalytics = (ToggleButton) getActivity().findViewById(R.id.googleAnalytics);
        googleAnalytics.setChecked(userSettings.isAnalyticsEnabled());

        // Same pattern as the network toggles: the touch is consumed, the check state is flipped
        // on ACTION_DOWN, and the new state is written in the background.
        googleAnalytics.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                googleAnalytics.setChecked(!googleAnalytics.isChecked());
                new FendavexAsynTask<>(new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Reads the check state that was already flipped on this press, so the
                        // stored value matches what the user now sees.
                        userSettings.setAnalyticsEnabled(googleAnalytics.isChecked());
                        loadData();
                        return true;
                    }
                }, new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        onSuccess();
                    }
                }, new Action1<Exception>() {
                    @Override
                    public void call(Exception error) {
                        runOnUiThread(() -> onError(error));
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        runOnUiThread(Settings.this::onTimeout);
                    }
                }).execute();
            }
            return true;
        });

        final RadioGroup musicQuality = (RadioGroup) getActivity().findViewById(R.id.musicQualitySettings);
        final RadioGroup downloadQuality = (RadioGroup) getActivity().findViewById(R.id.downloadQualitySettings);

        // Radio selections are set before the listeners are attached below, so loading the stored
        // bitrates does not trigger a settings write.
        musicQuality.check(
                userSettings.getStreamBitrate() == BitrateTypes.Normal ?
                        R.id.musicNormalQualitySetting :
                        R.id.musicExcellentQualitySetting);

        downloadQuality.check(
                userSettings.getDownloadBitrate() == BitrateTypes.Normal ?
                        R.id.downloadNormalQualitySetting :
                        R.id.downloadExcellentQualitySetting);

        musicQuality.setOnCheckedChangeListener(qualityChangedListener);
        downloadQuality.setOnCheckedChangeListener(qualityChangedListener);

        final ToggleButton offlineMode = (ToggleButton) getActivity().findViewById(R.id.offlineModeBtn);
        offlineMode.setChecked(userSettings.isUserOffline());


        // A click runs after the ToggleButton has toggled itself, so isChecked already holds the
        // requested offline state when the task reads it.
        offlineMode.setOnClickListener(v -> {

            // Temporary sessions cannot go offline: the dialog is shown and the button is forced
            // back to unchecked.
            if (userSettings.getSecureSession().isTemporary()) {
                ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                offlineMode.setChecked(false);
                return;
            }

            startIndeterminateProgress();
            new FendavexAsynTask<>(() -> {
                userSettings.setUserOffline(offlineMode.isChecked());
                loadData();
                return true;
            }, result -> onSuccess(), error -> runOnUiThread(() -> onError(error)),
                    () -> runOnUiThread(Settings.this::onTimeout)).execute();
        });

        getActivity().findViewById(R.id.btnVersion)
                .setOnClickListener(v -> Toast.makeText(getActivity(), Factory.get(ApplicationSettings.class).getBuildVersion(), Toast.LENGTH_LONG).show());

        // Shows the installed package's version name, or "unknown" when it cannot be read.
        String version = getString(R.string.version) + " " + getPackageVersion();

        ((TextView) getActivity().findViewById(R.id.version))
                .setText(version);

        getActivity().findViewById(R.id.logoutbtn).setOnClickListener(v -> NavigationHelper.logout(getActivity()));

        updateStatusText();

        // The document language is reduced to one of six codes: the locale's language if it is el,
        // pl, bg, th or fr (ignoring case), otherwise en. The user-type prefix is empty for the
        // user type this line compares against, and otherwise the user type followed by a slash.
        String localeLang = _phoneSettings.getLanguage();
        String langResourceKey = userSettings.getUserType().equalsIgnoreCase("fendavex") ? "" : (userSettings.getUserType() + "/");
        // Default used only by the two package types in the switch below. They keep it unless the
        // locale was reduced to en; every other package uses the reduced locale directly. For
        // example, a pl phone gets pl documents in general but fr documents under those two
        // package types.
        String docsLang = "fr";
        if (!localeLang.equalsIgnoreCase("el") &&
                !localeLang.equalsIgnoreCase("pl") &&
                !localeLang.equalsIgnoreCase("bg") &&
                !localeLang.equalsIgnoreCase("th") &&
                !localeLang.equalsIgnoreCase("fr")) {
            localeLang = "en";
        }


        // these packages show French documents unless the language is English
        switch (packageSettings.getPackageType()) {
            case MtnCameroon:
                if (localeLang.equalsIgnoreCase("en")) {
                    docsLang = localeLang;
                }
                break;
            case MtnBenin:
                if (localeLang.equalsIgnoreCase("en")) {
                    docsLang = localeLang;
                }
                break;
            default:
                docsLang = localeLang;
                break;
        }


        // The host comes from the backend.url system property, with a fixed fallback. The two %s
        // slots take the user-type prefix and the language, giving a path segment such as "x/en".
        // The t parameter is the millisecond time at which this method ran, so it stays the same
        // for every click until the fragment is rebuilt.
        final String mTermsUrl = String.format(System.getProperty("backend.url", "http://resources.musicapp.example") + "/app2/docs/mobile/%s%s/termsAndConditions.html?t=" + TimeUtils.now().getTime(), langResourceKey, docsLang);
        final String mPrivacyUrl = String.format(System.getProperty("backend.url", "http://resources.musicapp.example") + "/app2/docs/mobile/%s%s/privacyPolicy.html?t=" + TimeUtils.now().getTime(), langResourceKey, docsLang);

        getActivity().findViewById(R.id.conditions).setOnClickListener(v -> {
            // Terms and privacy pages need the network, so offline users get a toast and no
            // browser is opened.
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }

            NavigationHelper.startBrowserActivity(getActivity(), mTermsUrl, getString(R.string.termsAndConditions));
        });


        getActivity().findViewById(R.id.privacy).setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            NavigationHelper.startBrowserActivity(getActivity(), mPrivacyUrl, getString(R.string.privacyPolicy));

        });

        getActivity().findViewById(R.id.btnFBLogin).setOnClickListener(onFbConnectClick);
        getActivity().findViewById(R.id.btnFBdelete).setOnClickListener(v -> deleteFacebookConnection());


        // Runs clearOfflineSongs directly on the click thread, then recomputes the storage
        // figures. The second toast is shown even when clearing failed, because clearOfflineSongs
        // swallows its errors.
        getActivity().findViewById(R.id.btnRemoveSongs).setOnClickListener(v -> {
            CustomToastFactory.createCustomToast(getActivity(), "Clearing songs...", Toast.LENGTH_SHORT).show();

            clearOfflineSongs();

            CustomToastFactory.createCustomToast(getActivity(), "Songs cleared", Toast.LENGTH_LONG).show();
            setStorageStatus();
        });

        getActivity().findViewById(R.id.btnResetData).setOnClickListener(v -> {
            TwoActionsDialog dialog = new TwoActionsDialog(getActivity(), R.layout.d_generic_two_buttons);

            // The work only starts from the confirm button's action; the cancel button just closes
            // the dialog.
            dialog.configure(
                    R.string.resetAppDataTitle,
                    R.string.popResetAppDataConfirmationMsg,
                    R.string.cancelPassBtn,
                    R.string.popOk_btn,
                    new Action0() {
                        @Override
                        public void call() {

                            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.clearingDataMsg), Toast.LENGTH_SHORT).show();
                            new FendavexAsynTask<>(new Func0<Boolean>() {
                                @Override
                                public Boolean call() {
                                    // Both paths are read from the user settings before the
                                    // deletions start, and each directory is deleted only if it
                                    // exists.
                                    File cacheDir = new File(userSettings.getExternalCacheDirectory());
                                    File filesDir = new File(userSettings.getTracksDirectory());
                                    try {

                                        clearOfflineSongs();

                                        if (cacheDir.exists()) {
                                            FileUtils.deleteDirectory(cacheDir);
                                        }
                                        if (filesDir.exists()) {
                                            FileUtils.deleteDirectory(filesDir);
                                        }

                                        // Glide requires clearDiskCache to run off the main
                                        // thread, which is why it is inside the background work
                                        // step while clearMemory is left to the result step.
                                        Glide.get(getActivity()).clearDiskCache();

                                        // Any exception in the steps above stops the rest of the
                                        // reset and returns false, which the result step reports
                                        // as a general error.
                                        return true;
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        return false;
                                    }
                                }
                            }, new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    // Only a full success clears Glide's memory cache, shows the
                                    // cleared message and recomputes the storage figures.
                                    if (result) {
                                        try {
                                            Glide.get(getActivity()).clearMemory();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.dataClearedMsg), Toast.LENGTH_LONG).show();
                                        setStorageStatus();
                                        return;
                                    }

                                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
                                }
                            }, null, null).execute();
                        }
                    }
            );


            dialog.show();
        });

        // The disclaimer text appears only when the package name contains the checked substring;
        // otherwise it keeps its layout visibility.
        if (getActivity().getPackageName().contains("orange")) {
            getActivity().findViewById(R.id.txtFacebookDisclaimer).setVisibility(View.VISIBLE);
        }

        // Account details need the network, so in offline mode a toast is shown and no navigation
        // happens.
        getActivity().findViewById(R.id.txtViewAccount).setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            NavigationHelper.gotoActivity(getActivity(), AccountActivity.class, false, 0);
        });

        getActivity().findViewById(R.id.txtOpenEqualizer).setOnClickListener(v -> {
            NavigationHelper.gotoActivity(getActivity(), EqualizerActivity.class, false, 0);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        // Each title's tag is the id of the panel that onSectionTitleClick expands or collapses.
        // The account title's tag is the openAccount view.
        getActivity().findViewById(R.id.txtNetworkTitle).setOnClickListener(onSectionTitleClick);
        getActivity().findViewById(R.id.txtNetworkTitle).setTag(R.id.networkPanel);

        getActivity().findViewById(R.id.txtPLaybackTitle).setOnClickListener(onSectionTitleClick);
        getActivity().findViewById(R.id.txtPLaybackTitle).setTag(R.id.playbackPanel);

        getActivity().findViewById(R.id.txtSocialTitle).setOnClickListener(onSectionTitleClick);
        getActivity().findViewById(R.id.txtSocialTitle).setTag(R.id.socialPanel);

        getActivity().findViewById(R.id.txtAccountTitle).setOnClickListener(onSectionTitleClick);
        getActivity().findViewById(R.id.txtAccountTitle).setTag(R.id.openAccount);

        getActivity().findViewById(R.id.txtAboutTitle).setOnClickListener(onSectionTitleClick);
        getActivity().findViewById(R.id.txtAboutTitle).setTag(R.id.aboutPanel);


        // The social section is only ever shown here and never hidden by this code, so a later
        // settings change does not hide it again.
        if (userSettings.isSocialEnabled()) {
            getActivity().findViewById(R.id.socialLayout).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Asks the server to remove the Facebook link. A null result, or a result other than "ok",
     * shows the delete error message; otherwise the success message is shown. Closing the dialog
     * runs refresh. No error or timeout callback is passed, so those outcomes show no message from
     * here.
     */
    private void deleteFacebookConnection() {
        try {
            startIndeterminateProgress();
            new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    return new RegistrationService().deleteFacebook();
                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    dismissIndeterminateProgress();

                    String msg = (result == null || !result.getResult().equals("ok")) ?
                            getString(R.string.fbdeleteError) :
                            getString(R.string.fbdeleteSuccess);

                    GenericInformationDialogFragment fbDeleteDialog = new GenericInformationDialogFragment();

                    fbDeleteDialog
                            .configure(getString(R.string.app_name), msg, getString(R.string.popOk_btn), refresh)
                            .show(getActivity().getSupportFragmentManager(), "fb-delete");
                }
            }, null, null).execute();

        } catch (Exception ex) {
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Each click creates a new CallbackManager and registers a new login callback, then starts the
     * SDK login with the email and public_profile read permissions. The login result reaches the
     * callback only through onActivityResult.
     */
    private View.OnClickListener onFbConnectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The access token and its expiry date are passed on to link the account on
                    // the server.
                    sendFacebookConnectToServer(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getExpires());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(
                    getActivity(),
                    Arrays.asList("email", "public_profile"));
        }
    };


    /**
     * Sends the Facebook token and expiry to the server in the background. A result goes to
     * onCorrelateSuccess, which dismisses the spinner itself. An exception dismisses it and shows
     * a connect-error toast. No timeout callback is passed.
     */
    private void sendFacebookConnectToServer(final String authtoken, final Date accessExpires) {
        try {
            startIndeterminateProgress();
            new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    return new RegistrationService().correlateWithFacebook(authtoken, accessExpires);
                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    onCorrelateSuccess(result);
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception error) {
                    dismissIndeterminateProgress();
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.facebookErrorOnConnect), Toast.LENGTH_SHORT).show();
                }
            }, null).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the server's answer into a dialog. No error shows the success message; error id 10
     * shows the another-user message; any other error shows the generic message. On success it
     * also swaps the connect button for the delete button at once, without waiting for the
     * refresh.
     */
    private void onCorrelateSuccess(AjaxResult<String> result) {
        try {
            String msg = result.hasError() ?
                    (result.getErrorId() == 10 ?
                            getString(R.string.facebookErrorAnotherUser) :
                            getString(R.string.facebookErrorGeneric)
                    ) :
                    getString(R.string.facebookConnectSuccessMessage);

            if (!result.hasError()) {
                // Runs on its own thread so the 1500 ms wait before reloading the session does not
                // block the UI.
                new Thread(() -> {
                    // mark the reminder popup as shown, then reload the settings
                    try {
                        PopupActor.markPopupShown("connect_facebook_reminder");
                        Thread.sleep(1500);
                        userSettings.refreshSessionInformation();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }

            dismissIndeterminateProgress();

            if (!result.hasError()) {
                getActivity().findViewById(R.id.btnFBLogin).setVisibility(View.GONE);
                getActivity().findViewById(R.id.btnFBdelete).setVisibility(View.VISIBLE);
            }

            GenericInformationDialogFragment fbConnectDialog = new GenericInformationDialogFragment();
            // Closing the dialog runs refresh, which sets the Facebook buttons again from the
            // reloaded session.
            fbConnectDialog.configure("Facebook", msg, getString(R.string.Close), refresh)
                    .show(getActivity().getSupportFragmentManager(), "facebook-finish");
        } catch (Exception e) {
            log.error(
                    "home activity OnFbAuthorizeSuccess"
                    , e
            );

            // Any failure while building the message or updating views still ends in a generic
            // Facebook error dialog, so the user always gets an answer.
            GenericInformationDialogFragment fbConnectDialog = new GenericInformationDialogFragment();
            fbConnectDialog.configure(getString(R.string.facebookPromptPopupTitle), getString(R.string.facebookErrorGeneric))
                    .show(getActivity().getSupportFragmentManager(), "facebook-finish");
        }
    }


    private String getPackageVersion() {
        try {
            // Reads versionName from the package manager for this app's own package; any failure
            // returns "unknown".
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            return pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unknown";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_settings, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from activities other than the Facebook login still pass through here; the
        // CallbackManager is only handed them after a connect click has created it.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode,  data);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // Pairs with the restore in onActivityCreated, which reads the same key.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, _pendingAction.toString());

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start reloads session and network state in the background and shows the spinner
        // until one of the callbacks runs.
        startIndeterminateProgress();

        new FendavexAsynTask<>(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                loadData();
                return true;
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // The result step posts onSuccess to the UI thread because onSuccess touches
                // views.
                runOnUiThread(Settings.this::onSuccess);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception error) {
                runOnUiThread(() -> onError(error));
            }
        }, new Action0() {
            @Override
            public void call() {
                runOnUiThread(Settings.this::onTimeout);
            }
        }).execute();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        updateStatusText();
        // The connect button is shown only when there is no session or its Facebook id is not
        // positive; the delete button uses the opposite test, so exactly one of the two is
        // visible.
        getActivity().findViewById(R.id.btnFBLogin).setVisibility(userSettings.getSecureSession() != null && userSettings.getSecureSession().getFbId() > 0 ? View.GONE : View.VISIBLE);
        getActivity().findViewById(R.id.btnFBdelete).setVisibility(userSettings.getSecureSession() != null && userSettings.getSecureSession().getFbId() > 0 ? View.VISIBLE : View.GONE);

        ((SettingsActivity) getActivity()).updateActivityOnOfflineModeChanged();
    }


    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // Password rows depend on connectivity, so they are recomputed whenever the offline mode
        // changes.
        updateStatusText();
    }

    public void updateStatusText() {
        int color = getResources().getColor(R.color.primary_text);
        try {
            TextView txtRetrievePassword = (TextView) getActivity().findViewById(R.id.txtRetrievePassword);
            TextView txtChangePassword = (TextView) getActivity().findViewById(R.id.txtChangePassword);
            LinearLayout retrievePass = (LinearLayout) getActivity().findViewById(R.id.retrievePass);
            LinearLayout changePass = (LinearLayout) getActivity().findViewById(R.id.changePass);
            // Both password rows become clickable only when the wifi check returns false and the
            // user can change the password; otherwise they are greyed out and not clickable. Any
            // missing view makes the method stop, and the exception is printed.
            boolean clickable = !userSettings.isWifiConnected() && userSettings.canChangePassword();
            if (!clickable) {
                color = Color.LTGRAY;
            }
            txtRetrievePassword.setTextColor(color);
            txtChangePassword.setTextColor(color);

            retrievePass.setClickable(clickable);
            changePass.setClickable(clickable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the size of Glide's photo cache directory to the size of the tracks directory (if it
     * exists) and compares the total with the device's free space. If measuring either size fails,
     * it returns early and leaves the previous texts and indicator as they were.
     */
    final void setStorageStatus() {

        long Size = 0;
        long dataSize = 0;
        float freeSpace = 0;
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 0.5 prints as
        // "0.5" and 1.234 as "1.23".
        final DecimalFormat df = new DecimalFormat("#.##");
        try {
            Size = FileUtils.sizeOfDirectory(
                    Glide.getPhotoCacheDir(getActivity())
            );
            if (FileUtils.getFile(userSettings.getTracksDirectory()).exists()) {
                dataSize = FileUtils.sizeOfDirectory(new File(userSettings.getTracksDirectory()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Bytes are divided by 1024³ to get gigabytes; for example, 536,870,912 bytes gives 0.5.
        double fendavexSpace = (double) (Size + dataSize) / (1024 * 1024 * 1024);
        try {
            freeSpace = Helpers.getFreeSpaceGb();

            double free = freeSpace;

            ((TextView) getActivity().findViewById(R.id.txtFreeStorageSpace)).setText(getString(R.string.freeStorageTitle) + " " + df.format(free) + " Gb");

            ((TextView) getActivity().findViewById(R.id.txtFendavexSpace)).setText(getString(R.string.appDataSizeTitle) + " " + df.format(fendavexSpace) + " Gb");

            ProgressBar spaceIndicator = ((ProgressBar) getActivity().findViewById(R.id.storageIndicator));


            // The bar works in units of 1/1048576 GB. With 2.0 GB free and 0.5 GB of app data, the
            // max is 2.5 × 1048576 = 2621440 and the progress is 524288, so the bar is one fifth
            // full.
            int maxIndicatorRate = (int) ((free + fendavexSpace) * 1024 * 1024);

            spaceIndicator.setMax(
                    maxIndicatorRate
            );
            spaceIndicator.setProgress(
                    (int) (fendavexSpace * 1024 * 1024)
            );
            // Tapping the indicator opens the system's internal-storage settings. If no activity
            // can handle that intent, the exception is printed and nothing opens.
            getActivity().findViewById(R.id.storageIndicator).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 0);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
