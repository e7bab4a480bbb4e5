/*
 * Shows the subscription plans page from the host activity's opt-in flow and drives plan
 * activation. onActivityCreated fills the header and footer texts from the flow's page options and
 * lists its plans through a PlanAdapter. Clicking a plan either calls the base class's
 * startActivation at once or, when the plan needs confirmation, swaps the list to an
 * ActivationPlanAdapter holding only that plan, whose cancel action restores the full list. The
 * activation outcome reaches activationCallback, which on success shows a spinner, then a success
 * dialog that either auto-logs in or opens the login screen.
 */
package app.login.flow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.GenericLoginDialog;
import com.fendavex.music.dialogs.SpinnerDialog;
import com.fendavex.music.subscription.SubscriptionHandler;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.UserDTO;

import app.analytics.EventTracker;
import app.ui.adapter.ActivationPlanAdapter;
import app.ui.adapter.PlanAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlansFragment extends SubscriptionBaseFragment {

    /**
     * Starts true and is overwritten from the flow's isGdpr() only when an opt-in flow exists;
     * every startActivation call from this class passes it on.
     */
    private boolean optinEnabled = true;

    /**
     * True only when stored SMS credentials exist with a non-empty user name and password; any
     * exception thrown while reading them is printed and counts as false.
     */
    private boolean hasValidUser(){
        boolean hasValidUser = false;
        try{
            UserDTO user = userSettings.getReceivedSmsCredentials();
            if (user != null &&
                    !Utils.isNullOrEmpty(user.getUserName())
                    && !Utils.isNullOrEmpty(user.getPassword())){
                hasValidUser = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return hasValidUser;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the base-class field because onActivityCreated later inflates the list header
        // and footer with it.
        this.inflater =inflater;
        return inflater.inflate( R.layout.f_plans, container, false );
    }

    /**
     * On success the success dialog is not shown right away: it opens only when the SpinnerDialog
     * is dismissed. On failure a generic error toast is shown.
     */
    private SubscriptionHandler.SubscriptionCallback activationCallback = new SubscriptionHandler.SubscriptionCallback() {
        @Override
        public void onFinished( boolean success, String message, String details) {
            if (success){
                SpinnerDialog dialog = new SpinnerDialog( getActivity() );
                dialog.setOnDismissSpinnerListener( new SpinnerDialog.IDismissSpinnerListener() {
                    @Override
                    public void onDismissSpinner() {
                        showActivationSuccess();
                    }
                } );
                dialog.show();

            } else {
                CustomToastFactory.createCustomToast( getActivity(), getString( R.string.generalError ), Toast.LENGTH_SHORT ).show();
            }

        }
    };


    /**
     * The dialog's login button reuses stored credentials through the host EnterActivity's
     * autoLogin when hasValidUser is true. Otherwise it opens LoginFragment.newInstance(1), added
     * to the back stack with state loss allowed.
     */
    public void showActivationSuccess(){
        GenericLoginDialog dialog = new GenericLoginDialog( getActivity() );
        dialog.configure( getActivity().getString( R.string.txtSuccessfulActivation )
                , getActivity().getString( R.string.successfulActivationMsg )
                , getActivity().getString( R.string.txtLogin ), new Action0() {
                    @Override
                    public void call() {
                        if (hasValidUser()){
                            ((EnterActivity)getActivity()).autoLogin();
                        } else {
                            showFragment(LoginFragment.newInstance(1), true, true);
                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        // Casts the host to EnterActivity, so a different host activity throws ClassCastException
        // here.
        OptinFlowInfoV2 optinFlow = ((EnterActivity)getActivity()).getOptinFlow();
        setupActionBar( true, getResources().getColor( R.color.full_transparent ), getString( R.string.akzPlans) );
        // Without a flow only the action bar is set and a toast shown: the list gets no adapter
        // and plans stays null.
        if (optinFlow != null){
            optinEnabled = optinFlow.isGdpr();
            // Looked up in the activity's view hierarchy rather than this fragment's root view.
            plansList = getActivity().findViewById( R.id.listOfPlans );

            // Header and footer are added before setAdapter; the footer is passed as not
            // selectable.
            plansList.addHeaderView( inflater.inflate( R.layout.f_plans_header, null ) );
            plansList.addFooterView( inflater.inflate( R.layout.f_plans_footer, null ),null, false );
            ((TextView)getActivity().findViewById( R.id.text1FromService )).setText( !Utils.isNullOrEmpty( optinFlow.getPlansPageOptions().getTitle() ) ? Html.fromHtml( optinFlow.getPlansPageOptions().getTitle() ) : "" );
            ((TextView)getActivity().findViewById( R.id.text2FromService )).setText( !Utils.isNullOrEmpty( optinFlow.getPlansPageOptions().getSubtitle() ) ? Html.fromHtml( optinFlow.getPlansPageOptions().getSubtitle() ) : "" );
            // An empty subtitle makes its view INVISIBLE, which still takes up its space; the
            // title has no such check.
            setVisibleIfNotEmpty( getActivity().findViewById( R.id.text2FromService ),optinFlow.getPlansPageOptions().getSubtitle() );
            TextView footer = ((TextView)getActivity().findViewById( R.id.footerFromService ));
            // The footer HTML is rendered with its link underlines removed; the movement method on
            // the next line makes those links respond to taps.
            footer.setText( !Utils.isNullOrEmpty( optinFlow.getPlansPageOptions().getFooter() ) ? PreLogedInActivity.removeUnderlines( new SpannableString( Html.fromHtml( optinFlow.getPlansPageOptions().getFooter() ) ) )  : "" );
            footer.setMovementMethod( LinkMovementMethod.getInstance() );
            // Copied into the shared plans field so onCancelClick can rebuild the full list later.
            plans = new ArrayList<>(  );
            for (ActivationPlan plan : optinFlow.getPlansV2()){
                plans.add( plan );
            }
            PlanAdapter adapter = new PlanAdapter( getActivity(), plans, planClickListener);
            plansList.setAdapter( adapter );
            EventTracker.trackEvent(124, null,null);

        } else{
            CustomToastFactory.createCustomToast( getActivity(), getResources().getString( R.string.generalError ), Toast.LENGTH_SHORT ).show();
        }

    }

    /**
     * A plan that needs confirmation replaces the whole list with a one-plan confirmation adapter;
     * any other plan goes straight to startActivation.
     */
    protected PlanAdapter.OnPlanClickListener planClickListener = new PlanAdapter.OnPlanClickListener() {
        @Override
        public void onPlanClicked(ActivationPlan plan) {
            if (plan.getConfirmation().isRequired()){
                List<ActivationPlan> content = new ArrayList<>(  );
                content.add( plan );
                ActivationPlanAdapter adapter = new ActivationPlanAdapter( getActivity(), content, planActionListener);
                plansList.setAdapter( adapter );
            } else {
                startActivation( plan, optinEnabled, activationCallback );
            }
        }
    };

    /**
     * Activate runs the same activation path as a plan that needs no confirmation; cancel rebuilds
     * a PlanAdapter from the saved plans list.
     */
    protected ActivationPlanAdapter.ActivationListener planActionListener = new ActivationPlanAdapter.ActivationListener() {
        @Override
        public void onActivateClick(ActivationPlan plan) {
            startActivation( plan, optinEnabled, activationCallback );
        }

        @Override
        public void onCancelClick() {
            PlanAdapter adapter = new PlanAdapter( getActivity(), plans, planClickListener);
            plansList.setAdapter( adapter );
        }
    };

    /**
     * The base handler runs first, then the result goes to the dispatcher; this relies on
     * startActivation having already created activator.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        activator.onResult( requestCode, resultCode, data );
    }
}
