/*
 * Logs the user in with a username and password, or through the Facebook SDK. newInstance stores a
 * mode in the arguments. onCreateView reads the mode, and onActivityCreated uses it to set the
 * title and hint and to decide whether the saved username is filled in. Password login is handed
 * to EnterActivity.performLogin. Facebook login starts from LoginManager; its result returns
 * through onActivityResult to the CallbackManager created in registerFacebookCallback, and a
 * success passes the token and its expiry to the activity. The sign-up and forgot-password links
 * open other fragments through showFragment.
 */
package app.login.flow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.music.shared.auxilliary.Utils;

import app.analytics.EventTracker;

import java.util.Arrays;
import java.util.HashMap;

public class LoginFragment extends SubscriptionBaseFragment {

    private EditText usernameEdit, passwordEdit;
    private TextView titleText;
    private ImageView usernameClearBtn;
    private ImageView passwordClearBtn;
    private LinearLayout fbLoginLayout;

    /**
     * Created in onActivityCreated. onActivityResult forwards to it, so that method relies on
     * onActivityCreated having run.
     */
    private CallbackManager callbackManager;
    /**
     * Mode 1 is phone login, mode 2 is e-mail login, and any other value, such as the 0 passed
     * from GetStartedFragment, shows the combined e-mail or phone title.
     */
    private int loginMode;

    /**
     * Asks for the email and public_profile read permissions. The outcome returns through
     * onActivityResult to the registered callback.
     */
    public View.OnClickListener fbLoginClickListener = v -> LoginManager.getInstance()
            .logInWithReadPermissions(getActivity(),
                    Arrays.asList("email", "public_profile"));

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerFacebookCallback();

        setupActionBar(true, getResources().getColor(R.color.main), getString(R.string.title_activity_login));

        // Populate existing information.
        try {
            String username = userSettings.getUsername();

            // Handle login mode.
            if (loginMode == 1) {
                titleText.setText(getString(R.string.phoneNumberCap));
                usernameEdit.setHint(getString(R.string.phoneHint));
                // Phone mode drops the saved username, so the field is left empty instead of
                // holding a saved e-mail address.
                username = "";
            } else if (loginMode == 2) {
                titleText.setText(getString(R.string.e_mail));
                usernameEdit.setHint(getString(R.string.emailHint));
            } else {
                titleText.setText(getString(R.string.emaiOrPhoneCap));
            }

            if (!Utils.isNullOrEmpty(username)) {
                usernameEdit.setText(username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sign-up link is hidden when the option is null or empty. onCreateView hides the
        // Facebook block only when the option is null, so an empty option still shows Facebook
        // login.
        if (userSettings.getSignUpOption() == null || userSettings.getSignUpOption().equals("")) {
            // These views are looked up in the activity's view hierarchy, not in this fragment's
            // inflated layout.
            getActivity().findViewById(R.id.container_sign_up).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.container_sign_up).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.container_sign_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFragment(new SignUpFragment(), true, false);
                }
            });
        }

        getActivity().findViewById(R.id.forgotPassword).setOnClickListener(view ->
                showFragment(new ForgotPasswordFragment(), true, false));

        usernameClearBtn.setOnClickListener((View v) -> usernameEdit.setText(""));

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the clear button's space, so the field does not shift when text
                // appears or disappears.
                if (usernameEdit.getText().toString().equalsIgnoreCase(""))
                    usernameClearBtn.setVisibility(View.INVISIBLE);
                else
                    usernameClearBtn.setVisibility(View.VISIBLE);
            }
        });

        passwordClearBtn.setOnClickListener(view -> passwordEdit.setText(""));

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEdit.getText().toString().equalsIgnoreCase(""))
                    passwordClearBtn.setVisibility(View.INVISIBLE);
                else
                    passwordClearBtn.setVisibility(View.VISIBLE);

            }
        });

        fbLoginLayout.setOnClickListener(fbLoginClickListener);

        // Event 122 is tracked each time the screen is set up.
        EventTracker.trackEvent(122, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A Facebook sign-in step is tracked with an empty parameter map on every activity result,
        // whatever the request code, before the result goes to the callback manager.
        HashMap<String, Object> parameters = new HashMap<>();
        trackSignInStep(parameters, "facebook");

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present, as newInstance sets them; the mode key defaults to 0 when it
        // is missing.
        loginMode = getArguments().getInt("com.fendavex.music.fragments.LoginFragment.mode");

        View layout = inflater.inflate(R.layout.f_login, container, false);

        titleText = (TextView) layout.findViewById(R.id.customTitle);
        passwordEdit = (EditText) layout.findViewById(R.id.editPassword);
        usernameEdit = (EditText) layout.findViewById(R.id.editUsername);
        usernameClearBtn = (ImageView) layout.findViewById(R.id.usernameClearBtn);
        passwordClearBtn = (ImageView) layout.findViewById(R.id.passClearBtn);
        fbLoginLayout = (LinearLayout) layout.findViewById(R.id.fb_login_layout);

        if (userSettings.getSignUpOption() == null) {
            layout.findViewById(R.id.orLayout).setVisibility(View.GONE);
            fbLoginLayout.setVisibility(View.GONE);
        }

        // The raw field texts are passed to the activity, which does any validation, including for
        // empty input.
        layout.findViewById(R.id.loginBtn).setOnClickListener((View view) -> {
                Log.w("", "");
            ((EnterActivity) getActivity()).performLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());
        });

        return layout;
    }

    public static LoginFragment newInstance(final int mode) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("com.fendavex.music.fragments.LoginFragment.mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void registerFacebookCallback() {
        // Each call creates a new callback manager and registers it with the shared LoginManager
        // instance.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Passes the access token string, its expiry and true to the activity.
                        EnterActivity enterActivity = ((EnterActivity) getActivity());
                        enterActivity.handlePendingFbAction(loginResult.getAccessToken().getToken(),
                                loginResult.getAccessToken().getExpires(), true);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
