/*
 * Builds the account screen for a signed-in user, showing the current subscription or the plans
 * that can be bought. A background step fetches subscription status and opt-in flow data, renews
 * the session from the stored security token and saves the results in userSettings. FinishTask
 * then fills the views and either shows subscription details with a way to unsubscribe, or lists
 * activation plans. Picking a plan either narrows the list to that plan for a second confirmation
 * or starts activation through a SubscriptionDispatcher, sometimes after a confirmation dialog
 * chosen by plan type. onCreateView must run before FinishTask, because it caches the views that
 * FinishTask writes to.
 */
package com.fendavex.music.activities.account_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.fendavex.music.R;
import com.fendavex.music.activities.IGoogleServicable;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.dialogs.SpinnerDialog;
import com.fendavex.music.dialogs.SubscriptionConfirmationDialog;
import com.fendavex.music.dialogs.SubscriptionConfirmationDialogMobiltek;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.fendavex.music.subscription.SubscriptionDispatcher;
import com.fendavex.music.subscription.SubscriptionHandler;
import com.google.gson.Gson;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.SubscriptionStatusModel;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.MobileSubscriptionType;
import com.music.shared.model.service.optin.OptinSmsInfo;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.SubscriptionService;

import app.ui.adapter.ActivationPlanAdapter;
import app.ui.adapter.PlanAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountFragment extends PostLogedInFragment implements IGoogleServicable {
	/**
	 * Set in FinishTask from the stored opt-in flow, and false when no flow is stored; it is
	 * passed to the carrier confirmation dialog.
	 */
	private boolean gdpr;
	private TextView statusMessageView;
	private LinearLayout autoRenewView_1, autoRenewView_2;
	private TwoActionsDialog dialogError;
	private TypefacedButton unusubscribeBtn;
	private TextView showPlansPromptView;
	protected ListView listOfPlans;
	protected LayoutInflater _inflater;
	/**
	 * Written by DoHeavyTask and read later by FinishTask and unsubscribe; it stays null until the
	 * first load and is not fetched while offline.
	 */
	private AjaxResult<SubscriptionStatusModel> subStatus;

	/**
	 * A new dispatcher is made on each activation, and callOnActivityResult forwards results to
	 * whichever one was made last.
	 */
	protected SubscriptionDispatcher manager;
	/**
	 * Holds the full plan list, rebuilt on each FinishTask, so that cancelling a single-plan
	 * confirmation can restore it.
	 */
	protected List<ActivationPlan> plans;

	/**
	 * A failed "gPlay" purchase shows the error toast at once; for any other sku a spinner is
	 * shown and the toast waits until the spinner is dismissed.
	 */
	private SubscriptionHandler.SubscriptionCallback onResultOfActivationListener = (result, sku, purchaseToken) -> {
		if (sku.equals("gPlay")) {
			if (!result)
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.errorGoogleSubscriptionPopupMsg), Toast.LENGTH_SHORT).show();
		} else {
			SpinnerDialog spinner = new SpinnerDialog(getActivity());
			spinner.setOnDismissSpinnerListener(() -> {
				if (!result)
					CustomToastFactory.createCustomToast(getActivity(), getString(R.string.errorGoogleSubscriptionPopupMsg), Toast.LENGTH_SHORT).show();
			});
			spinner.show();
		}
	};


	private PlanAdapter.OnPlanClickListener onPlanSelected = new PlanAdapter.OnPlanClickListener() {
		@Override
		public void onPlanClicked(ActivationPlan plan) {
			// plans needing a second confirmation are shown alone with activate/cancel buttons
			if (plan.getConfirmation().isRequired()) {
				// This local list hides the field of the same name and holds only the clicked
				// plan.
				List<ActivationPlan> plans = new ArrayList<ActivationPlan>();
				plans.add(plan);
				ActivationPlanAdapter adaptor = new ActivationPlanAdapter(getActivity(), plans, doubleUiAdapter);
				listOfPlans.setAdapter(adaptor);
				return;
			}
			// handle plan clicked
			startActivation(plan, onResultOfActivationListener);
		}
	};

	/**
	 * Routes activation by plan type, comparing against enum ordinals, so reordering
	 * MobileSubscriptionType would change the route. A Carrier plan waits for the SMS confirmation
	 * dialog, a MobilTek plan waits for its fragment dialog, and Fortumo and all other types go
	 * straight to continueWithActivation.
	 */
	protected void startActivation(ActivationPlan planToActivate, SubscriptionHandler.SubscriptionCallback listener) {

		manager = new SubscriptionDispatcher(getActivity(), this, planToActivate, listener);

		// The package-name test comes first, so for such builds every plan type skips its
		// confirmation dialog.
		if (getActivity().getPackageName().contains("mtn"))
			continueWithActivation();
		else if (planToActivate.getType() == MobileSubscriptionType.Carrier.ordinal()) {
			requestPermissionFromUserCarrier(getActivity(), planToActivate, gdpr);

		} else if (planToActivate.getType() == MobileSubscriptionType.Fortumo.ordinal())
			continueWithActivation();

		else if (planToActivate.getType() == MobileSubscriptionType.MobilTek.ordinal())
			createConfirmationDialogMobilTek(planToActivate);

		else
			continueWithActivation();
	}


	/**
	 * Used by the single-plan list: activate goes through the normal activation route, and cancel
	 * puts back the full list with the ordinary click listener.
	 */
	protected ActivationPlanAdapter.ActivationListener doubleUiAdapter = new ActivationPlanAdapter.ActivationListener() {
		@Override
		public void onActivateClick(ActivationPlan planToActivate) {
			startActivation(planToActivate, onResultOfActivationListener);
		}

		@Override
		public void onCancelClick() {
			PlanAdapter adaptor = new PlanAdapter(getActivity(), plans, onPlanSelected);
			listOfPlans.setAdapter(adaptor);
		}
	};

	/**
	 * Depends on startActivation having set manager; start must run before launch.
	 */
	private void continueWithActivation() {
		manager.start(getActivity());
		manager.launch();
	}

	private void createConfirmationDialogMobilTek(ActivationPlan plan) {
		SubscriptionConfirmationDialogMobiltek dialog = new
				SubscriptionConfirmationDialogMobiltek();
		Bundle args = new Bundle();
		args.putParcelable("plan", plan);

		dialog.setArguments(args);

		// The dialog goes into the activity's content container and onto the "subscription" back
		// stack, so Back removes it.
		FragmentTransaction fxTran = getFragmentManager().beginTransaction();

		fxTran.add(android.R.id.content, dialog);

		fxTran.addToBackStack("subscription");

		fxTran.commit();
		// The confirm action is set after commit and leads into the same dispatcher start and
		// launch as the other routes.
		dialog.configure(() -> continueWithActivation());
	}

	private void proceedToOptOut() {
		// The opt-out call runs off the main thread, and its result is shown on the UI thread; if
		// an exception is thrown, it is only printed and the user sees nothing.
		new Thread(() -> {
			try {
				final AjaxResult result = new SubscriptionService().optOut();
				runOnUiThread(() -> {
					if (!result.hasError())
						Toast.makeText(getActivity(), R.string.sub_canceled, Toast.LENGTH_LONG).show();
					else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setMessage(result.getErrorData());
						dialog.setPositiveButton(R.string.popOk_btn, null);
						dialog.setCancelable(true);
						dialog.show();

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();

	}


	private void requestPermissionFromUserCarrier(final Activity activity, final ActivationPlan plan, boolean gdpr) {

		// Fills the placeholders of the confirmation text from the plan. For example, "<price>"
		// becomes the plan's price and "<SMSshortcode>" becomes the service number of the first
		// SMS entry.
		String sms_subscribe_message = getString(R.string.sub_confiramtion_msg).replace("<duration>", plan.getTitle())
				.replace("<period>", plan.getPeriodWithoutArticle())
				.replace("<price>", plan.getPrice()).replace("<SMSshortcode>", ((OptinSmsInfo) plan.getSmsList().get(0)).getServiceNumber());
		// Stays null for plans that do not renew, and is passed on to the dialog as null in that
		// case.
		String canceling = null;
		if (plan.isRenewable()) {
			canceling = activity.getString(R.string.renew_automattically).replace("<SMSshortcode>", ((OptinSmsInfo) plan.getSmsList().get(0)).getServiceNumber()).replace("<keyword>", plan.getCancellationSms().getKeyword());
		}
		SubscriptionConfirmationDialog dialog = new SubscriptionConfirmationDialog(activity, gdpr);
		dialog.configure(sms_subscribe_message, null, canceling, () -> continueWithActivation());
		dialog.show();
	}


	private void unsubscribe() {
		SubscriptionStatusModel status = subStatus.getResult();
		// Flow names are matched without regard to case; a value that matches none of the three
		// branches does nothing.
		if (status.getOptOutFlow().equalsIgnoreCase("FlowOptOutTextInstruction")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(Html.fromHtml(status.getOptoutText()));
			dialog.setPositiveButton(R.string.popOk_btn, null);
			dialog.show();
		} else if (status.getOptOutFlow().equalsIgnoreCase("FlowOptOutUrl")) {
			NavigationHelper.startBrowserActivity(getActivity(), status.getOptOutUrl(), getString(R.string.cancel_subscription));
		} else if (status.getOptOutFlow().equalsIgnoreCase("FlowServerSide")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(R.string.cancel_title);
			dialog.setMessage(R.string.cancel_message);
			// Only this server-side flow calls the backend, and only after the user confirms.
			dialog.setPositiveButton(R.string.proceed, (dialog1, which) -> proceedToOptOut());
			dialog.setNegativeButton(R.string.cancelPassBtn, null);
			dialog.setCancelable(true);
			dialog.show();
		}
	}


	@Override
	protected Object DoHeavyTask() {
		try {
			// Returning null while offline leaves subStatus as it was, so FinishTask shows the
			// no-info toast on the first load.
			if (userSettings.isOffline())
				return null;
			// Status and opt-in flow are fetched before the token is checked, so they are
			// requested even when the user ends up logged out.
			subStatus = new SubscriptionService().getSubscriptionStatus();
			AjaxResult<OptinFlowInfoV2> optinFlow = new SubscriptionService().getOptinFlowInfoV2();
			if (!userSettings.getSecurityToken().equalsIgnoreCase("")) {
				AjaxResult<SecureSession> secureSession = new AuthenticationService().loginWithSecurityToken(userSettings.getSecurityToken());

				// The stored session changes only when token login succeeds; the result is
				// returned either way.
				if (!secureSession.hasError()) {
					userSettings.setSessionId(secureSession.getResult().getSessionId());
					userSettings.setSessionUpdatedDate(TimeUtils.currentTimestamp());
					userSettings.setSecureSession(secureSession.getResult());
				}
				if (!optinFlow.hasError()) {
					// The opt-in flow is kept as a JSON string in userSettings, and FinishTask
					// parses it back.
					userSettings.setOptInFlow(new Gson().toJson(optinFlow.getResult()));
				}

				return secureSession;
			} else
				NavigationHelper.logout(getActivity());
		} catch (Exception ex) {

		}
		return null;
	}

	@Override
	protected void FinishTask(Object o) {
		super.FinishTask(o);
		try {
			SecureSession session = userSettings.getSecureSession();
			// If the session or status is missing, a toast is shown and every view is left
			// unchanged.
			if (session == null || subStatus == null || subStatus.getResult() == null) {
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
				return;
			} else {
				((TextView) getActivity().findViewById(R.id.accountOwnerName)).setText(session.getDisplayName());
				ImageView account_owner_image = (ImageView) getActivity().findViewById(R.id.account_ownerimage);
				account_owner_image.setImageBitmap(ArtworkDefaults.getArtistBitmap(getActivity()));
				// The default artist bitmap is set first, so the image is not empty while the
				// photo loads; the placeholder covers the load too.
				ComponentLookup.getComponent(getActivity()).load(session.getUserMediumPhoto())
						.apply(new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getArtistPlaceholder(getActivity()))
								.diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform()).into(account_owner_image);
				SubscriptionStatusModel model = subStatus.getResult();
				String renew = model.getHasRecurringSubscription() ? getString(R.string.yes) : getString(R.string.No);
				((TextView) getView().findViewById(R.id.account_plan_value)).setText(model.getPlanName());
				((TextView) getView().findViewById(R.id.account_status_value)).setText(model.getStatusText());
				((TextView) getView().findViewById(R.id.auto_renew_value)).setText(renew);

				TimeUtils endDate = session.getSubscriptionDetails().getStreamingInfo().getWhenExpires();
				// end dates more than ten years ahead get the fixed expiration text
				String expiration = endDate.isAfter(new TimeUtils().addYears(10))
						? getString(R.string.fendavex_expiration_date_string) : TimeUtils.format(endDate, getString(R.string.datetimeformat));

				((TextView) getView().findViewById(R.id.expiration_value)).setText(expiration);
				String subscription_status_message = model.getStatusMessage();
				statusMessageView.setText(Html.fromHtml(subscription_status_message));
				// A role id of -1 hides both subscription info sections; any other id shows them.
				getView().findViewById(R.id.subscriptionInfo).setVisibility(session.getSubscriptionDetails().getStreamingInfo().getRoleId() == -1 ? View.GONE : View.VISIBLE);
				getView().findViewById(R.id.subscriptionInfo_2).setVisibility(session.getSubscriptionDetails().getStreamingInfo().getRoleId() == -1 ? View.GONE : View.VISIBLE);
				if (subStatus.getResult().getHasRecurringSubscription()) {
					autoRenewView_2.setVisibility(View.VISIBLE);
					autoRenewView_1.setVisibility(View.VISIBLE);
					// Two decimals in the device locale. For example, 4.5 becomes "4.50", or
					// "4,50" in a comma-decimal locale, and the currency is then appended with no
					// space.
					String formatedPrice = String.format(Locale.getDefault(), "%.02f", model.getReccuringPrice());
					((TextView) getView().findViewById(R.id.price_value)).setText(formatedPrice + model.getCurrency());
					((TextView) getView().findViewById(R.id.duration_value)).setText(model.getReccuringDurationText());
					((TextView) getView().findViewById(R.id.payment_value)).setText(model.getPaymentVia());
					if (subStatus.getResult().getMsisdnBilling()) {
						((TextView) getView().findViewById(R.id.charge_to_value)).setText(model.getMsisdn());
					} else
						getView().findViewById(R.id.charge_to_layout).setVisibility(View.GONE);

					// The unsubscribe button appears only when the account has a recurring
					// subscription and a non-empty opt-out flow.
					if (!Utils.isNullOrEmpty(subStatus.getResult().getOptOutFlow())) {
						unusubscribeBtn.setVisibility(View.VISIBLE);
						unusubscribeBtn.setOnClickListener(v -> {
							unsubscribe();
						});
					} else {
						unusubscribeBtn.setVisibility(View.GONE);
					}

				} else {
					unusubscribeBtn.setVisibility(View.GONE);
					autoRenewView_2.setVisibility(View.GONE);
					autoRenewView_1.setVisibility(View.GONE);
				}
				// Reads back the JSON that DoHeavyTask stored; optinFlow is null when nothing was
				// stored, and gdpr is then false.
				OptinFlowInfoV2 optinFlow = new Gson().fromJson(userSettings.getOptInFlow(), OptinFlowInfoV2.class);
				gdpr = optinFlow != null && optinFlow.isGdpr();
				plans = new ArrayList<ActivationPlan>();
				// Plans are offered only when the account has no recurring subscription, is not
				// active and has an opt-in flow.
				if (!subStatus.getResult().getHasRecurringSubscription() && !subStatus.getResult().getIsActive() && optinFlow != null) {
					showPlansPromptView.setVisibility(View.VISIBLE);
					List<ActivationPlan> planList = optinFlow.getPlansV2();
					if (planList != null && planList.size() > 0) {
						showPlansPromptView.setText(getString(R.string.noProviderActive));
						getActivity().findViewById(R.id.footerFromService).setVisibility(View.VISIBLE);
						((TextView) getActivity().findViewById(R.id.footerFromService)).setText(Html.fromHtml(optinFlow.getPlansPageOptions().getFooter()));
					} else {
						getActivity().findViewById(R.id.footerFromService).setVisibility(View.GONE);
						showPlansPromptView.setVisibility(View.GONE);
					}
					plans.addAll(optinFlow.getPlansV2());
				} else {
					showPlansPromptView.setVisibility(View.GONE);
					getActivity().findViewById(R.id.footerFromService).setVisibility(View.GONE);
				}

				// The adapter is replaced on every finish, even when plans is empty, which clears
				// any single-plan confirmation list.
				PlanAdapter adaptor = new PlanAdapter(getActivity(), plans, onPlanSelected);
				listOfPlans.setAdapter(adaptor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public boolean callOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Delegates activity results to the dispatcher of the last activation, which decides
		// whether it handles them.
		return manager.handleResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The refresh button reruns the load; any exception from refresh is printed, not shown.
		getActivity().findViewById(R.id.btnRefresh).setOnClickListener(v -> {
			try {
				refresh();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_account));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_inflater = inflater;
		View rootView = inflater.inflate(R.layout.f_account_fragment, container, false);
		listOfPlans = (ListView) rootView.findViewById(R.id.listOfPlans);
		// Header and footer layouts are added to the plan list, so account details scroll with the
		// plans.
		listOfPlans.addHeaderView(_inflater.inflate(R.layout.f_account_head, null));
		listOfPlans.addFooterView(_inflater.inflate(R.layout.f_plans_footer, null));
		statusMessageView = (TextView) rootView.findViewById(R.id.subscription_status_message_text);
		autoRenewView_1 = (LinearLayout) rootView.findViewById(R.id.optional_subscriptionInfo);
		autoRenewView_2 = (LinearLayout) rootView.findViewById(R.id.optional_subscriptionInfo_2);
		unusubscribeBtn = (TypefacedButton) rootView.findViewById(R.id.unsubscribe_btn);
		showPlansPromptView = (TextView) rootView.findViewById(R.id.show_plans_prompt);
		return rootView;
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with registering in onResume, so the fragment gets bus events
		// only while it is resumed.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
	}
}
