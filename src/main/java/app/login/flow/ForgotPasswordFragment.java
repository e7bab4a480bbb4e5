/*
 * Takes a username or e-mail address from a text field and asks the authentication service to send
 * a new password. The click listener first rejects an empty field and an offline host activity. It
 * then starts a progress indicator and hands the service call to an async task whose delegates
 * route the result to onSuccess, an exception to onError and a timeout to onTimeout. Each of those
 * callbacks dismisses the progress indicator again. onCreateView must find the views before
 * onActivityCreated fills in the saved username and attaches the listener.
 */
package app.login.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.GenericLoginDialog;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;

import app.analytics.EventTracker;

import java.util.HashMap;

public class ForgotPasswordFragment extends SubscriptionBaseFragment {

    private EditText userNameInput;
    private View sendPassButton;

    /**
     * The checks run in order: empty input, then connectivity. The progress indicator is started
     * only when a request will actually be sent, so no path leaves it showing without a callback
     * to dismiss it.
     */
    private View.OnClickListener sendPassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = userNameInput.getText().toString();

            if (Utils.isNullOrEmpty(username)) {
                final String emptyUserNameMsg = getString(R.string.emptyUsername);
                CustomToastFactory.createCustomToast(getActivity(), emptyUserNameMsg, Toast.LENGTH_SHORT).show();
            } else if (!((EnterActivity) getActivity()).hasInternet()) {
                ((EnterActivity) getActivity()).showConnectivityPopup();
            } else {
                startIndeterminateProgress();

                // Building and sending the analytics event is wrapped in its own try, so a
                // tracking failure cannot stop the request below. Event 7 is logged before the
                // request; onSuccess logs 9 or 8 after the answer.
                try {
                    HashMap<String, Object> pars = new HashMap<>();
                    pars.put("username", username);
                    logEvent(7, pars);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                        @Override
                        public AjaxResult<String> call() {
                            // The request uses the username read at click time. onSuccess reads
                            // the field again for its own event parameters.
                            return new AuthenticationService().forgotPassword(username);
                        }
                    }, new Action1<AjaxResult<String>>() {
                        @Override
                        public void call(AjaxResult<String> res) {
                            onSuccess(res);
                        }
                    }, new Action1<Exception>() {
                        @Override
                        public void call(Exception exception) {
                            onError(exception);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            onTimeout();
                        }
                    }
                ).execute();
            }

        }

    };

    /**
     * Prints the exception when one is given, dismisses the progress indicator and posts a generic
     * error toast through runOnUiThread.
     */
    private void onError(final Exception e) {
        if (e != null) {
            e.printStackTrace();
        }

        dismissIndeterminateProgress();

        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An error result logs event 9 with the username and error id, then picks a toast by id: 16
     * shows exceedLimit, 15 shows unknownUserError and any other id shows generalError. Any
     * exception in this body is only printed.
     */
    private void onSuccess(final AjaxResult<String> res) {
        try {
            dismissIndeterminateProgress();

            HashMap<String, Object> pars = new HashMap<>();
            String username = userNameInput.getText().toString();

            if (res.hasError()) {
                pars.put("username", username);
                pars.put("code", res.getErrorId());
                logEvent(9, pars);

                if (res.getErrorId() == 16)
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.exceedLimit), Toast.LENGTH_SHORT).show();
                else if (res.getErrorId() == 15)
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.unknownUserError), Toast.LENGTH_SHORT).show();
                else
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();

            } else {
                String suffix = (username.contains("@")) ? getString(R.string.passSentToEmail) : getString(R.string.passSentToMobile);
                GenericLoginDialog errorDialog = new GenericLoginDialog(getActivity());
                errorDialog.configure(getString(R.string.successBtn), suffix, getString(R.string.popOk_btn),
                        new Action0() {
                            @Override
                            public void call() {
                                // Confirming the dialog pops the back stack, which leaves this
                                // screen.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                errorDialog.show();

                pars.put("username", username);
                logEvent(8, pars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A timeout is treated like missing connectivity: it shows the same popup as the offline check
     * in the click listener.
     */
    private void onTimeout() {
        dismissIndeterminateProgress();

        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((EnterActivity)getActivity()).showConnectivityPopup();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupActionBar(true, getResources().getColor(R.color.main), getString(R.string.title_activity_forgot_pass));

        // The prefill is guarded, so a failure while reading settings only leaves the field empty.
        try {
            String username = userSettings.getUsername();

            if (!Utils.isNullOrEmpty(username)) {
                userNameInput.setText(username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached after the prefill, so a click cannot come before the field
        // holds the saved username.
        sendPassButton.setOnClickListener(sendPassClickListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.f_forgot_password, container, false);
        userNameInput = (EditText) layout.findViewById(R.id.editUserName);
        sendPassButton = layout.findViewById(R.id.sendPassBtn);


        return layout;
    }

    /**
     * Wraps the tracker call so that analytics errors are printed and never reach the caller.
     */
    private void logEvent(int type, HashMap<String, Object> pars ) {
        try {
            EventTracker.trackEvent(type, pars, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
