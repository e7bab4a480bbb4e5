/*
 * Options screen that sells a Google Play subscription. The background task runs the base opt-in
 * lookup and refreshes the session when the last top-tracks request is more than 15 away from now.
 * It then picks a country code: the MSISDN's country if an availability record matches it, else
 * the SIM country if one matches, else the phone or session country. FinishTask shows the account
 * name and photo and the first matching price, and may swap in the opt-in flow's first Google Play
 * product. It then builds a PurchaseManager wired to the success and error callbacks. The hosting
 * activity passes results and destruction through callOnActivityResult and callOnActivityDestroy.
 */
package com.fendavex.music.activities.subsccription_section.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseLoginActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PurchaseManager;
import com.fendavex.music.common.SubscriptionProductIds;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.GenericWithActionGotoAccountDialogFragment;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.model.GoogleSubscriptionInfo;
import com.music.shared.model.service.authentication.MobileSubscriptionAvailabilityRecord;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.authentication.UserSubscriptionDetails;
import com.music.shared.model.service.optin.MobileSubscriptionType;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;

import app.analytics.EventTracker;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionOptions extends BaseSubscription {

    private TextView _subscriptionCost;
    private TextView _subscriptionPeriod;
    private List<MobileSubscriptionAvailabilityRecord> _availability;
    private int _countryCode;
    private PurchaseManager _service;
    /**
     * Set in FinishTask; false only when a positive country code has no matching availability
     * record.
     */
    private boolean _isAvailableInCountry = true;
    protected static IPackageSettings packageSettings = Factory.resolve(IPackageSettings.class);
    /**
     * Starts as the configured premium id and may be replaced in FinishTask before the
     * PurchaseManager is built; purchases and tracking events use whatever value it holds at the
     * time.
     */
    private String _googleInAppProduct;

    public SubscriptionOptions() {
        super();
        _googleInAppProduct = SubscriptionProductIds.getPremiumProductId();
    }

    @Override
    protected Object DoHeavyTask() {
        // Runs first so _optinFlowInfo is ready when FinishTask reads it.
        super.DoHeavyTask();
        try {

            if(userSettings.isOffline()){
                return null;
            }
            // Because of the absolute value, a stored time more than 15 away on either side of now
            // triggers the refresh.
            if(Math.abs(TimeUtils.difference(TimeUtils.now(), userSettings.getLastTopTracksRequest())) > 15) {
                // refresh the session when it is stale
                userSettings.refreshSessionInformation();
            }
            SecureSession session = userSettings.getSecureSession();
            UserSubscriptionDetails details = session.getSubscriptionDetails();
            _availability = details.getSubscriptionAvailabitlity();

            // First choice is the account's MSISDN country, used only if the number is non-blank
            // and a record has the same country.
            if(Utils.isNullOrBlank(details.getMsisdn()) == false && _availability != null) {

                boolean ourSubscribed = false;
                for(MobileSubscriptionAvailabilityRecord a: _availability){
                    if(a.getCountryCode() == details.getCountryCode()){
                        ourSubscribed = true;
                    }
                }
                if(ourSubscribed) {
                    _countryCode = details.getCountryCode();
                    return _countryCode;
                }
            }

            // Second choice is the SIM country, considered only when a SIM operator is reported.
            if(!Utils.isNullOrBlank(Factory.resolve(IPhoneSettings.class).getSimOperator())) {
                int phoneCountryCode = Factory.resolve(IPhoneSettings.class).getCountryCode();
                boolean ourSimCodeFound = false;
                if(_availability != null) {
                    for (MobileSubscriptionAvailabilityRecord a : _availability) {
                        if (a.getCountryCode() == phoneCountryCode) {
                            ourSimCodeFound = true;
                        }
                    }
                }
                if(ourSimCodeFound) {
                    _countryCode = phoneCountryCode;
                    return _countryCode;
                }
            }


                // Fallback is the phone country, or the session country when the phone gives zero
                // or less. For example, phone 0 and session 44 gives 44. This code may have no
                // record, which FinishTask then shows as unavailable.
                _countryCode = Factory.resolve(IPhoneSettings.class).getCountryCode();
                if(_countryCode <= 0)
                    _countryCode = details.getCountryCode();

                return _countryCode;
            } catch (Exception ex){

            }
        // Reached when an exception was thrown; _countryCode keeps whatever it held before.
        return null;
    }

    @Override
    protected void FinishTask(Object result){
        super.FinishTask(result);

        try {

            SecureSession session = userSettings.getSecureSession();
            // A missing session or missing details returns before any view is filled or any
            // purchase manager is built, so _service stays null.
            if(session == null || session.getSubscriptionDetails() == null){
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
                return;
            }

            TextView uname = (TextView)getActivity().findViewById(R.id.accountOwnerName);
            uname.setText(session.getDisplayName());

            ImageView v = (ImageView)getActivity().findViewById(R.id.account_ownerimage);

			// Loads the medium photo without animation or transformation, shows the artist
			// placeholder meanwhile, and caches the fetched source data on disk.
			ComponentLookup.getComponent(this).load(session.getUserMediumPhoto()).apply(new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getArtistPlaceholder(getActivity())).diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform()).into(v);
			

            // A code of 44 with no record for 44 clears both labels and marks the country
            // unavailable; a non-positive code also clears them but counts as available.
            if(_countryCode > 0) {
                List<MobileSubscriptionAvailabilityRecord> curraval = new ArrayList();
                if(_availability != null) {
                    for (MobileSubscriptionAvailabilityRecord a : _availability) {
                        if (a.getCountryCode() == _countryCode)
                            curraval.add(a);
                    }
                }
                if(curraval.size() > 0){
                    MobileSubscriptionAvailabilityRecord aval = curraval.get(0);
                    _subscriptionCost.setText(aval.getPriceTag());
                    _subscriptionPeriod.setText(getPeriodType(aval.getPeriodType()));
                    _isAvailableInCountry = true;
                } else {
                    _isAvailableInCountry = false;
                    _subscriptionCost.setText("");
                    _subscriptionPeriod.setText("");
                }
            } else {
                _isAvailableInCountry = true;
                _subscriptionCost.setText("");
                _subscriptionPeriod.setText("");
            }

            // Only the first product of the Google Play flow is checked. It is used only when the
            // flow type equals the GooglePlay ordinal and its name is non-empty.
            if(_optinFlowInfo != null && _optinFlowInfo.getType() == MobileSubscriptionType.GooglePlay.ordinal()
                && _optinFlowInfo.getGooglePlay() != null && !Utils.isNullOrEmpty(_optinFlowInfo.getGooglePlay().getProducts()[0].getProductName())) {
                _googleInAppProduct = _optinFlowInfo.getGooglePlay().getProducts()[0].getProductName();
            }

            // A new manager is built each time the task finishes, using the product chosen above,
            // and its setup starts at once.
            _service = new PurchaseManager(openSuccessDialog, openErrorDialog, getActivity(), _googleInAppProduct);
            _service.startSetup();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Failures during disposal, including when no manager has been built yet, are caught and
     * printed.
     */
    public void callOnActivityDestroy(){
        try{
            _service.dispose();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean callOnActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false when no manager exists, so the activity falls back to its default
        // handling.
        return _service != null && _service.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on purchase success. It tracks an event and a campaign event with the product id,
     * dismisses any progress dialog and shows the success dialog.
     */
    private Action0 openSuccessDialog = new Action0() {
        @Override
        public void call() {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("productId",_googleInAppProduct);
                EventTracker.trackEvent(65, params, null);

                BaseLoginActivity.sendCampaignSubscriptionEvent("GooglePlay", _googleInAppProduct);

                if(getCurrentProgressDialog() != null)
                    getCurrentProgressDialog().dismiss();
                GenericWithActionGotoAccountDialogFragment dialogBody = new GenericWithActionGotoAccountDialogFragment();
                dialogBody.configure(getString(R.string.successGoogleSubscriptionPopupTitle), getString(R.string.successGoogleSubscriptionPopupMsg))
                        .show(getActivity().getSupportFragmentManager(), "google-success");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Called on purchase failure. Only null or false runs the error path; true does nothing. When
     * a Google subscription is already stored, the already-purchased message replaces the generic
     * error text.
     */
    private Action1<Boolean> openErrorDialog = new Action1<Boolean>() {
        @Override
        public void call(Boolean value) {
            try {
                if(value == null || !value) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("productId",_googleInAppProduct);
                    EventTracker.trackEvent(66, params, null);

                    if (getCurrentProgressDialog() != null)
                        getCurrentProgressDialog().dismiss();

                    GoogleSubscriptionInfo details = userSettings.getGoogleSubscription();
                    String message = getString(R.string.errorGoogleSubscriptionPopupMsg);
                    if(details != null){
                        message = getString(R.string.googleSubscriptionAlreadyPurchasedPopupMsg);
                        // Fills the @@username@@ and @@when@@ placeholders; the time comes from
                        // the stored ticks, formatted with the datetimeformat resource.
                        message = message.replace("@@username@@", details.getUsername());
                        message = message.replace("@@when@@", TimeUtils.format(new TimeUtils(details.getTicksWhen()), getString(R.string.datetimeformat)));
                    }

                    GenericInformationDialogFragment dialogBody = new GenericInformationDialogFragment();
                    dialogBody.configure(getString(R.string.errorGoogleSubscriptionPopupTitle), message)
                            .show(getActivity().getSupportFragmentManager(), "google-error");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _subscriptionCost =(TextView)getActivity().findViewById(R.id.subscription_cost);
        _subscriptionPeriod =(TextView)getActivity().findViewById(R.id.subscription_period);

        View googleButton = getActivity().findViewById(R.id.optiongoogleBtn);
        googleButton.setOnClickListener(onGooglePlayClick);
    }

    private View.OnClickListener onGooglePlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Offline mode stops the purchase with a toast before the manager is touched.
                if(userSettings.isOffline()){
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Purchases the product id current at click time, which FinishTask may have
                // replaced.
                _service.purchase(_googleInAppProduct);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.f_subscription_options, null);
    }

}
