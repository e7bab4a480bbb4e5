/*
 * Base class for the login-flow fragments, holding the plan list, inflater, list view and
 * SubscriptionDispatcher that subclasses share. startActivation builds a dispatcher for the chosen
 * plan, logs the choice, then picks a confirmation path by package name and plan type. Every path
 * ends in continueWithActivation, which starts and launches that dispatcher. The class also
 * provides fragment navigation, action bar setup and analytics helpers that tag events with an
 * auth type and the session id.
 */
package app.login.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.BaseFendavexFragment;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.dialogs.SubscriptionConfirmationDialog;
import com.fendavex.music.dialogs.SubscriptionConfirmationDialogMobiltek;
import com.fendavex.music.subscription.SubscriptionDispatcher;
import com.fendavex.music.subscription.SubscriptionHandler;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.service.optin.MobileSubscriptionType;
import com.music.shared.model.service.optin.OptinSmsInfo;

import app.analytics.EventTracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SubscriptionBaseFragment extends BaseFendavexFragment {

    /**
     * Filled and displayed by subclasses; this class only declares it.
     */
    protected List<ActivationPlan> plans;
    protected LayoutInflater inflater;
    /**
     * Replaced on each startActivation call; subclasses forward activity results to it.
     */
    protected SubscriptionDispatcher activator;
    protected ListView plansList;

    protected Calendar calendar = Calendar.getInstance();

    /**
     * start with the current activity runs before launch; both act on the dispatcher made in the
     * most recent startActivation.
     */
    private void continueWithActivation(){
        activator.start( getActivity() );
        activator.launch();
    }

    /**
     * The dialog is added as a fragment over android.R.id.content and put on the back stack under
     * the name "subscription"; its confirm action continues the activation.
     */
    private void createConfirmationDialogMobilTek(ActivationPlan plan){
        SubscriptionConfirmationDialogMobiltek dialog = new SubscriptionConfirmationDialogMobiltek();
        Bundle args = new Bundle(  );
        args.putParcelable( "plan", plan );
        dialog.setArguments( args );
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add( android.R.id.content,dialog );
        transaction.addToBackStack("subscription");
        transaction.commit();
        dialog.configure( () -> continueWithActivation() );
    }

    /**
     * These three reporters share one shape: they write "type" and "sid" into the caller's map and
     * send it under a different event id.
     */
    protected void reportRegistrationError(HashMap<String, Object> properties, String authType) {
        properties.put("type", authType);
        properties.put("sid", userSettings.getSessionId());
        EventTracker.trackEvent(47, properties, null);
    }

    protected void trackSignInStep(HashMap<String, Object> properties, String authType) {
        properties.put("type", authType);
        properties.put("sid", userSettings.getSessionId());
        EventTracker.trackEvent(45, properties, null);
    }

    protected void reportRegistrationSuccess(HashMap<String, Object> properties, String authType) {
        properties.put("type", authType);
        properties.put("sid", userSettings.getSessionId());
        EventTracker.trackEvent(46, properties, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 112 opens LoginFragment.newInstance(0) on the back stack; other codes are
        // left to subclasses.
        if( requestCode == 112) {
            showFragment( LoginFragment.newInstance( 0 ), true, false );
        }
    }

    protected void startActivation(ActivationPlan plan, boolean optinEnabled, SubscriptionHandler.SubscriptionCallback activationCallback){
        activator = new SubscriptionDispatcher( getActivity(), this, plan, activationCallback );
        trackPlanSelected(plan);
        // A package name containing "mtn" skips every type-specific confirmation. Otherwise plan
        // types are matched against enum ordinals.
        if (getActivity().getPackageName().contains("mtn")){
            continueWithActivation();
            // MOBILE SUBSCRIPTION
        } else if (plan.getType() == MobileSubscriptionType.Carrier.ordinal()){
            showCarrierConfirmation( getActivity(), plan, optinEnabled );
            //FORTUMO
        } else if (plan.getType() == MobileSubscriptionType.Fortumo.ordinal()){
            continueWithActivation();
            //MOBILTEK CONFIRMATION
        } else if (plan.getType() == MobileSubscriptionType.MobilTek.ordinal()){
            createConfirmationDialogMobilTek(plan);
        } else{
            continueWithActivation();
        }
    }

    /**
     * An empty or null value makes the view INVISIBLE, not GONE, so the layout keeps its space.
     */
    protected void setVisibleIfNotEmpty(View view, String value){
        if (Utils.isNullOrEmpty( value )){
            view.setVisibility( View.INVISIBLE );
        }else {
            view.setVisibility( View.VISIBLE );
        }
    }

    /**
     * A null plan logs nothing, and any exception while logging is printed and ignored, so this
     * never stops the activation that follows.
     */
    private void trackPlanSelected(ActivationPlan plan){
        if(plan!=null) {
            try {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("plan",plan.getTypeName());
                EventTracker.trackEvent(125, properties, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Does nothing once the activity is finishing. The new fragment replaces fragment_container
     * under the tag "MY_FRAGMENT", optionally on an unnamed back stack entry.
     */
    public void showFragment(Fragment fragment, boolean addToBackstack, boolean allowStateLoss) {
        if(!getActivity().isFinishing()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, "MY_FRAGMENT");
            if (addToBackstack) {
                ft.addToBackStack(null);
            }
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }

        }
    }
    /**
     * resId is used directly as a colour value, and callers pass an already resolved colour. With
     * show false the bar is hidden and the method returns before setting the title; with no action
     * bar the title is still set.
     */
    protected void setupActionBar(boolean show, int resId, String title) {
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            if (!show) {
                actionBar.hide();
                return;
            } else {
                actionBar.show();
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(resId));
            }
        }
        getHostActivity().getActionBarHelper().setTitle(title);
    }

    /**
     * Casts the host activity, so any host that is not a PreLogedInActivity throws
     * ClassCastException.
     */
    protected PreLogedInActivity getHostActivity(){
        return (PreLogedInActivity) getActivity();
    }

    /**
     * Fills the message template's placeholders from the plan: "<duration>" gets the title,
     * "<period>" the period text and "<price>" the price. For example, a price of "2.99" replaces
     * "<price>". A null value among these makes String.replace throw.
     */
    private void showCarrierConfirmation(final Activity activity, final ActivationPlan plan, boolean optinEnabled) {
        String confirmationMsg = getString( R.string.sub_confiramtion_msg )
                    .replace( "<duration>", plan.getTitle() )
                    .replace( "<period>", plan.getPeriodWithoutArticle() )
                    .replace( "<price>", plan.getPrice() );
        // "<SMSshortcode>" is filled from the first SMS entry only, and stays in the text when the
        // list is empty.
        if (!plan.getSmsList().isEmpty()){
            confirmationMsg = confirmationMsg.replace( "<SMSshortcode>", ((OptinSmsInfo) plan.getSmsList().get(0)).getServiceNumber());
        }

        String autoRenewMsg = null;
        // An auto-renew note is built only for renewable plans that have an SMS entry, filling in
        // the shortcode and the cancellation keyword; otherwise the dialog gets null.
        if (plan.isRenewable() && !plan.getSmsList().isEmpty()) {
            autoRenewMsg = activity.getString ( R.string.renew_automattically );
            autoRenewMsg = autoRenewMsg.replace( "<SMSshortcode>", ((OptinSmsInfo) plan.getSmsList().get( 0 )).getServiceNumber() );
            autoRenewMsg = autoRenewMsg.replace( "<keyword>", plan.getCancellationSms().getKeyword() );
        } else{
            autoRenewMsg = null;
        }

        SubscriptionConfirmationDialog dialog = new SubscriptionConfirmationDialog( activity, optinEnabled);
        // The dialog's second argument is always null here; confirming continues with the
        // activation.
        dialog.configure( confirmationMsg,null, autoRenewMsg, () -> continueWithActivation() );
        dialog.show();
    }

}
