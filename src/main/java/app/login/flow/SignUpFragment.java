/*
 * Runs the sign-up screen: a phone form and an email form swap in the R.id.frame child container,
 * next to Facebook login and a link to the login screen. onCreateView binds the views and builds
 * the terms text on a background task. onActivityCreated registers the Facebook callback, wires
 * the buttons, shows the phone form by default and logs an event. A Facebook login started by
 * facebookClickListener returns through onActivityResult into callbackManager, whose onSuccess
 * hands the token to the host EnterActivity. callbackManager is created in onActivityCreated, so
 * results must arrive after that step.
 */
package app.login.flow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.fendavex.music.R;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.analytics.EventTracker;

import java.util.Arrays;
import java.util.HashMap;

public class SignUpFragment extends SubscriptionBaseFragment {

    /**
     * Each child form is created on first use and then reused on every later switch, so its state
     * is kept between switches.
     */
    private EmailSignUpFragment emailFragment;
    private PhoneSignUpFragment phoneFragment;

    private TextView  loginButton, termsText, emailLabel, mobileNumLabel ;
    private LinearLayout facebookLayout;
    private RelativeLayout emailButton, phoneButton;
    private ImageView phoneIcon, emailIcon;
    /**
     * Created in registerFacebookCallback; onActivityResult forwards every activity result into
     * it.
     */
    private CallbackManager callbackManager;


    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate( R.layout.f_sign_up, container, false );
        termsText = view.findViewById( R.id.termsAndConditions );
        loginButton = view.findViewById( R.id.login_btn );
        facebookLayout = view.findViewById( R.id.fb_layout );
        emailButton = view.findViewById( R.id.emailBtn );
        phoneButton = view.findViewById( R.id.phoneBtn );
        mobileNumLabel = view.findViewById( R.id.txtMobileNum );
        emailLabel = view.findViewById( R.id.txteMail );
        phoneIcon = view.findViewById( R.id.phoneIc );
        emailIcon = view.findViewById( R.id.emailIc );
        // Builds the linked terms text off the main thread; if the fragment is no longer attached,
        // an empty text is used instead. onPostExecute sets the text with underlines removed and
        // makes its links tappable.
        new AsyncTask<String, String, SpannableString>() {
            @Override
            protected SpannableString doInBackground(String ... text) {
                SpannableString spanString;
                if (getActivity() != null){
                    spanString = PreLogedInActivity.addcustomLinks( getString( R.string.footerCopyrightSignUp ) );
                }else {
                    spanString = new SpannableString( "" );
                }
                return spanString;
            }

            @Override
            protected void onPostExecute(SpannableString result) {
                termsText.setText( PreLogedInActivity.removeUnderlines( result ) );
                termsText.setMovementMethod( LinkMovementMethod.getInstance() );
            }
        }.execute();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        registerFacebookCallback();
        setupActionBar( true, getResources().getColor( R.color.main ), getString(R.string.sign_up));
        // Replaces this screen with LoginFragment.newInstance(0), without adding it to the back
        // stack and with a normal commit.
        loginButton.setOnClickListener( view -> showFragment( LoginFragment.newInstance(0), false, false ) );

        // The phone form is shown by default each time the activity is created, before any button
        // is tapped.
        showPhoneSignUp();

        phoneButton.setOnClickListener( view -> showPhoneSignUp() );

        emailButton.setOnClickListener( view -> showEmailSignUp());

        facebookLayout.setOnClickListener( facebookClickListener );
        //Track event
        HashMap<String, Object> map = new HashMap<>();
        // The session id is the only property sent with this event.
        map.put("sid", userSettings.getSessionId());
        EventTracker.trackEvent(43, map,null);
    }

    /**
     * Highlights the email label and icon, greys out the phone ones, then replaces the child
     * container with the single reused email form.
     */
    private void showEmailSignUp() {
        mobileNumLabel.setTextColor( getResources().getColor( R.color.warm_grey ) );
        emailLabel.setTextColor( getResources().getColor( R.color.purple_brown ) );
        phoneIcon.setImageResource( R.drawable.ic_mobile_number_gray );
        emailIcon.setImageResource( R.drawable.ic_e_mail );
        if (emailFragment == null){
            emailFragment = new EmailSignUpFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace( R.id.frame, emailFragment );
        transaction.commit();
    }

    /**
     * Mirror of showEmailSignUp: the phone label takes the highlight colour, the email one goes
     * grey, and the reused phone form fills the container.
     */
    private void showPhoneSignUp() {
        mobileNumLabel.setTextColor( getResources().getColor( R.color.purple_brown ) );
        emailLabel.setTextColor( getResources().getColor( R.color.warm_grey ) );
        phoneIcon.setImageResource( R.drawable.ic_mobile_number );
        emailIcon.setImageResource( R.drawable.ic_e_mail_gray );
        if (phoneFragment == null){
            phoneFragment = new PhoneSignUpFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace( R.id.frame, phoneFragment );
        transaction.commit();
    }

    /**
     * Asks the Facebook SDK for "email" and "public_profile" read permissions; the login result
     * comes back through onActivityResult.
     */
    public View.OnClickListener facebookClickListener = view -> LoginManager.getInstance().
            logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));

    private void registerFacebookCallback(){
        callbackManager = CallbackManager.Factory.create();

        // On success the token string and its expiry go to the host EnterActivity with a false
        // flag. A cancelled login does nothing, and an error shows a generic toast.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ((EnterActivity)getActivity()).handlePendingFbAction(loginResult.getAccessToken().getToken(),
                                loginResult.getAccessToken().getExpires(), false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        CustomToastFactory.createCustomToast( getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A "facebook" sign-in step is logged for every activity result, whatever the request code,
     * before the result is passed to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        HashMap<String, Object> properties = new HashMap<String, Object>();
        trackSignInStep(properties, "facebook");
        callbackManager.onActivityResult( requestCode, resultCode, data );
    }
}
