/*
 * Renders the start screen in one of two states, chosen by whether the host activity already holds
 * opt-in flow info when the fragment is created. With flow info, the screen shows a get-started
 * button, a title and subtitle from the server, and a login link. Without it, the screen shows
 * only a login button. Get started leads to SignUpFragment; if the flow is not cached yet, it is
 * fetched first and stored on the activity. After layout, onStart splits the title into one white
 * TextView per rendered line, stacked in mainLayout, and places the subtitle below the last of
 * them. The background bitmap comes from an activity-scoped SplashViewModel, which is refreshed in
 * onCreateView and released in onDestroyView.
 */
package app.login.flow;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.MobileSubscriptionType;
import com.music.shared.services.SubscriptionService;

import app.analytics.EventTracker;
import app.splash.SplashViewModel;

public class GetStartedFragment extends SubscriptionBaseFragment {

    private RelativeLayout mainLayout;
    private TypefacedTextView infoText;
    private TypefacedTextView info2Text;
    private TypefacedTextView getStartedButton;
    private TypefacedTextView alreadyHaveText;
    private TypefacedTextView loginLinkText;
    private TypefacedTextView loginButton;
    private LinearLayout flowExistsLayout;
    private LinearLayout flowNotExistsLayout;
    private SplashViewModel viewModel;

    /**
     * Id of the last line view created by addInfoLines; onStart anchors info2Text below it.
     */
    private int lastInfoLineId;

    /**
     * Clearing the arguments removes the SIMULATE_GET_STARTED_CLICK flag, so a recreated fragment
     * does not open the flow by itself again.
     */
    private void openOptinFlow() {
        if(getArguments() != null) {
            getArguments().clear();
        }

        final EnterActivity activity = ((EnterActivity) getActivity());
        OptinFlowInfoV2 optinFlowV2 = activity.getOptinFlow();

        // No cached flow: the flow is fetched from the subscription service behind a progress
        // indicator. The async task gets null error and timeout delegates.
        if (optinFlowV2 == null) {
            startIndeterminateProgress();

            new FendavexAsynTask<AjaxResult>(new Func0<AjaxResult>() {

                @Override
                public AjaxResult call() {
                    AjaxResult<OptinFlowInfoV2> flow = new SubscriptionService().getOptinFlowInfoV2();
                    return flow != null ? flow : null;
                }
            }, new Action1<AjaxResult>() {

                @Override
                public void call(AjaxResult ajaxResult) {
                    // The progress indicator is dismissed first, so it also disappears when the
                    // result is null. A non-null flow is cached on the activity, so later calls
                    // take the cached branch below. Whatever type the first plan has, and also
                    // when there are no plans, SignUpFragment is shown with the same arguments.
                    dismissIndeterminateProgress();
                    OptinFlowInfoV2 flow = (ajaxResult != null) ? (OptinFlowInfoV2) ajaxResult.getResult() : null;

                    if(flow != null) {
                        ((EnterActivity) getActivity()).setOptinFlowInfoV2(flow);

                        if(flow.getPlansV2() != null && flow.getPlansV2().size() > 0) {
                            if (((ActivationPlan) flow.getPlansV2().get(0)).getType() == MobileSubscriptionType.GooglePlay.ordinal()) {
                                showFragment(new SignUpFragment(), true, false);
                            } else {
                                showFragment(new SignUpFragment(), true, false);
                            }
                        } else
                            showFragment(new SignUpFragment(), true, false);
                    } else {
                        // A null result or an error result shows a toast. A non-error result that
                        // carries no flow shows nothing.
                        if(ajaxResult == null || ajaxResult.hasError()) {
                            Toast.makeText(getActivity(), R.string.generalError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, null, null).execute();
        } else {
            // Cached flow: SignUpFragment opens at once, with no request and no progress
            // indicator.
            if(optinFlowV2.getPlansV2() != null && optinFlowV2.getPlansV2().size() > 0) {
                if (((ActivationPlan) optinFlowV2.getPlansV2().get(0)).getType() == MobileSubscriptionType.GooglePlay.ordinal()) {
                    showFragment(new SignUpFragment(), true, false);
                } else {
                    showFragment(new SignUpFragment(), true, false);
                }
            } else
                showFragment(new SignUpFragment(), true, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flow is read once, before any automatic open below, so which layout block is visible
        // depends on the cached state at creation time.
        final OptinFlowInfoV2 optinFlow = ((EnterActivity) getActivity()).getOptinFlow();

        // The flow opens automatically only when the flag is present and true.
        if(getArguments() != null && getArguments().containsKey("SIMULATE_GET_STARTED_CLICK") && getArguments().getBoolean("SIMULATE_GET_STARTED_CLICK")) {
            openOptinFlow();
        }

        setupActionBar(false, 0, null);

        // Fallback state: the subtitle is hidden and the login button opens LoginFragment in mode
        // 0.
        if (optinFlow == null) {
            flowExistsLayout.setVisibility(View.GONE);
            flowNotExistsLayout.setVisibility(View.VISIBLE);
            info2Text.setVisibility(View.GONE);

            loginButton.setOnClickListener(view -> {
                LoginFragment loginFragment = LoginFragment.newInstance(0);
                showFragment(loginFragment, true, false);
            });
        } else {
            flowExistsLayout.setVisibility(View.VISIBLE);
            flowNotExistsLayout.setVisibility(View.GONE);

            getStartedButton.setOnClickListener(view -> openOptinFlow());

            // This branch reads the title and subtitle from getStartPageOptions without a null
            // check, so flow info that reaches this point must carry start page options.
            infoText.setText(optinFlow.getStartPageOptions().getTitle());

            info2Text.setText(optinFlow.getStartPageOptions().getSubtitle());
            setVisibleIfNotEmpty(info2Text, info2Text.getText().toString());

            loginLinkText.setOnClickListener(view -> {
                LoginFragment loginFragment = LoginFragment.newInstance(0);
                showFragment(loginFragment, true, false);
            });
        }

        // Only when the colour scheme string equals "0" does the visible button get the main
        // colour with white text. The flow branch also turns its two texts black.
        if (userSettings.getColorScheme().equals("0")) {
            if (optinFlow != null) {
                getStartedButton.setBackgroundColor(getResources().getColor(R.color.main));
                getStartedButton.setTextColor(getResources().getColor(R.color.white));
                alreadyHaveText.setTextColor(Color.BLACK);
                loginLinkText.setTextColor(Color.BLACK);
            } else {
                loginButton.setBackgroundColor(getResources().getColor(R.color.main));
                loginButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Event 19 is tracked each time onActivityCreated runs.
        EventTracker.trackEvent(19, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.f_get_started, container, false);

        mainLayout = layout.findViewById(R.id.main_layout);
        infoText = layout.findViewById(R.id.infoTxt);
        info2Text = layout.findViewById(R.id.info2Txt);
        getStartedButton = layout.findViewById(R.id.get_started_btn_white);
        loginButton = layout.findViewById(R.id.loginBtn);
        loginLinkText = layout.findViewById(R.id.login_btn);
        alreadyHaveText = layout.findViewById(R.id.already_have);
        flowExistsLayout = layout.findViewById(R.id.flowExists);
        flowNotExistsLayout = layout.findViewById(R.id.flowNotExists);

        ImageView loginBackground = layout.findViewById(R.id.login_bg);
        // The view model is scoped to the activity, not the fragment, so this screen shares it and
        // its bitmap with other users of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(SplashViewModel.class);
        loginBackground.setImageBitmap(viewModel.getSplashBitmap());
        // The current bitmap is shown first, then a refresh is requested.
        viewModel.refreshSplash();
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The bitmap is released before the base class tears down the view.
        viewModel.releaseBitmap();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting defers the work until infoText has been laid out; before layout, getLayout can
        // be null and getLineCount does not yet reflect the real wrapping.
        infoText.post(() -> {
            // Show the info text one line per view
            addInfoLines();
            // The original title is hidden because the per-line views now show the same text.
            infoText.setVisibility(View.GONE);

            RelativeLayout.LayoutParams info2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When the title has no lines, no line views are added and lastInfoLineId keeps its
            // earlier value, 0 on the first run.
            info2Params.addRule(RelativeLayout.BELOW, lastInfoLineId);
            info2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            info2Params.setMargins(0, Utils.scaleRound(getResources().getDisplayMetrics().density, 5), 0, 0);

            info2Text.setLayoutParams(info2Params);

            // Hide the second text block if it is empty
            setVisibleIfNotEmpty(info2Text, info2Text.getText().toString());
        });
    }

    /**
     * Each rendered line i becomes its own TextView with id 500 + i, placed below the view with id
     * 500 + (i - 1). The first line has no BELOW rule, so it sits at the top of mainLayout. For a
     * title that wraps into three lines, the ids are 500, 501 and 502, and lastInfoLineId ends at
     * 502. Other views in mainLayout must not use ids from 500 upward, or these rules would anchor
     * to them.
     */
    private void addInfoLines() {
        Layout layout = infoText.getLayout();

        for(int i = 0; i < infoText.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            // The line spans getLineStart to getLineEnd, so any trailing space or newline at the
            // wrap point stays in the text.
            String line = infoText.getText().subSequence(start, end).toString();

            int padding_in_dp = 4;
            final float scale = getResources().getDisplayMetrics().density;
            int padding_in_px = Utils.scaleRound(scale, padding_in_dp);

            TextView lineTxt = new TextView(getActivity());
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12 sp.
            lineTxt.setTextSize(2, 12);
            lineTxt.setTypeface(Utils.loadTypeface(getActivity(), "light"));
            lineTxt.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
            lineTxt.setTextColor(Color.BLACK);
            lineTxt.setText(line);
            lineTxt.setBackgroundColor(Color.WHITE);

            lineTxt.setId(500 + i);
            lastInfoLineId = 500 + i;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(i != 0)
                params.addRule(RelativeLayout.BELOW, (500 + (i - 1)));

            // A bottom margin of 5 dp, scaled by screen density, separates each line from the
            // next.
            params.setMargins(0, 0, 0, Utils.scaleRound(getResources().getDisplayMetrics().density, 5));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lineTxt.setLayoutParams(params);

            mainLayout.addView(lineTxt);
        }
    }
}
