/*
 * Shows the signed-in user's MTN Cyprus subscription on an account screen and lets them subscribe
 * by SMS or cancel through MtnService. refreshScreen loads the status off the main thread, either
 * through the base fragment's DoHeavyTask/FinishTask pair or through the refresh button's
 * FendavexAsynTask, and the resulting AjaxResult goes into fixUI. fixUI attaches the button
 * listeners, fills in the name and photo from the secure session, then turns the subscription
 * flags into texts. The action button either opens a confirmation dialog that prefills an SMS, or
 * cancels the subscription and then clicks the refresh button, so fixUI must have run first.
 */
package com.fendavex.music.activities.account_section.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.Mtn.MtnCyConfirmDialog;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.mtn.CancellationType;
import com.music.shared.model.service.mtn.MTNSubscriptionStatusDto;
import com.music.shared.services.MtnService;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.Normalizer;
import java.text.SimpleDateFormat;

/**
 * Account fragment for the Cyprus MTN subscription; every view it touches is looked up once in
 * onCreateView and then refilled on each status load.
 */
public class CyprusAccount extends PostLogedInFragment {

    private ImageView btnRefresh;
    private PorterShapeImageView imgUserImage;

    private TypefacedTextView tvUsername;
    private TypefacedTextView tvStatusTitle;
    private TypefacedTextView tvStatusName;
    private TypefacedTextView tvExpirationTitle;
    private TypefacedTextView tvExpirationSubtitle;
    private TypefacedTextView tvStatusDescription;
    private TypefacedTextView tvPrice;
    private TypefacedButton btnSubscriptionAction;
    /**
     * Holds the most recently shown activation dialog; a new one is created each time the action
     * button is pressed while there is no active subscription.
     */
    private MtnCyConfirmDialog mtnCyConfirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are only looked up and the action bar title set here; no data is loaded and no
        // listener is attached until fixUI runs.
        View view = inflater.inflate(R.layout.f_cy_account, container, false);

        btnRefresh = (ImageView) view.findViewById(R.id.btnRefresh);

        imgUserImage = (PorterShapeImageView) view.findViewById(R.id.account_ownerimage);
        tvUsername = (TypefacedTextView) view.findViewById(R.id.accountOwnerName);

        tvStatusTitle = (TypefacedTextView) view.findViewById(R.id.fendavex_current_status);
        tvStatusName = (TypefacedTextView) view.findViewById(R.id.fendavex_current_status_name);
        tvStatusDescription = (TypefacedTextView) view.findViewById(R.id.statusDesc);
        tvExpirationTitle = (TypefacedTextView) view.findViewById(R.id.fendavex_expiration);
        tvExpirationSubtitle = (TypefacedTextView) view.findViewById(R.id.fendavex_expiration_date);
        tvPrice = (TypefacedTextView) view.findViewById(R.id.txtMtnPrice);
        btnSubscriptionAction = (TypefacedButton) view.findViewById(R.id.actionBtn);

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_account));



        return view;
    }


    @Override
    public void onPause() {
        // Unregistering here and registering in onResume keeps the bus registration paired, so the
        // fragment only gets bus events while it is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected Object DoHeavyTask() {
        // Returns an AjaxResult or null, which matches the AjaxResult cast that FinishTask applies
        // to its argument.
        return refreshScreen();
    }

    @Override
    protected void FinishTask(Object result) {
         super.FinishTask(result);
         // A null result means refreshScreen failed or found no secure session, and the user gets
         // the general error toast instead of a UI update.
         AjaxResult ajaxResult = (AjaxResult) result;
        if (ajaxResult != null) {
            fixUI((MTNSubscriptionStatusDto) ajaxResult.getResult());
        } else {
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
        }
    }

    final void fixUI(MTNSubscriptionStatusDto subscriptionStatusDto) {
        // The listeners are wired before the texts are filled; setOnClickListener replaces any
        // earlier listener, so repeated refreshes do not stack click handlers.
        fixRefreshButton();
        fixActionButton();
        fixUserInfo();
        fixRestOfUI(subscriptionStatusDto);
    }

    private void continueWithActivation() {
        // The choice uses the session's hasActiveSubscription flag rather than the status DTO, so
        // it can differ from the button label fixRestOfUI last set.
        if (!userSettings.hasActiveSubscription()) {
            mtnCyConfirmDialog = new MtnCyConfirmDialog(getActivity(), activationDialogCallback);
            mtnCyConfirmDialog.show();
        } else {
            cancelSubscription();
        }
    }

    private void cancelSubscription() {
        // The progress indicator shown here is dismissed in the result callback on both the
        // success path and the failure path.
        startIndeterminateProgress();
        new FendavexAsynTask<Boolean>(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                MtnService mtnService = new MtnService();
                // Runs in the task's background function; the Boolean inside the service's
                // AjaxResult decides between a refresh and an error toast.
                return mtnService.cancelSubscription().getResult();
            }
        }, new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                dismissIndeterminateProgress();
                if (result) {
                    // Reuses the refresh button's listener to reload the status, which only works
                    // after fixRefreshButton has attached it through fixUI.
                    btnRefresh.performClick();
                } else {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }
            }
        }, null, null).execute();

    }

    private MtnCyConfirmDialog.MtnCyConfirmDialogListener activationDialogCallback = new MtnCyConfirmDialog.MtnCyConfirmDialogListener() {
        @Override
        public void onActivateClicked(String promoCode) {
            // When SMS is unavailable the callback returns without building any message, so the
            // dialog's activate action does nothing.
            if (userSettings.isSmsUnavailable()) return;

            // The body starts as "sub", so a null or non-empty promo code produces "sub promo".
            // The entered code itself is never added to the message.
            String mmsDetails = "sub";

            // Only a present but empty promo code sends the plain subscription keyword
            if (promoCode == null || !promoCode.equalsIgnoreCase("")) {
                mmsDetails += " promo";
            }
            composeMmsMessage(mmsDetails, Uri.parse("smsto:889"));
        }
    };

    private void composeMmsMessage(String message, Uri smsTo) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the number and the sms_body
        // extra prefilled; the user still has to send the message.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(smsTo);
        smsIntent.putExtra("sms_body", message);
        getActivity().startActivity(smsIntent);
    }

    private void fixActionButton() {
        btnSubscriptionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithActivation();
            }
        });
    }

    private void fixRefreshButton() {
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIndeterminateProgress();
                // Fetches the status in the background and then passes the DTO inside the result
                // to fixUI. A null result shows the general error toast instead.
                new FendavexAsynTask<AjaxResult<MTNSubscriptionStatusDto>>(new Func0<AjaxResult<MTNSubscriptionStatusDto>>() {
                    @Override
                    public AjaxResult<MTNSubscriptionStatusDto> call() {
                        return refreshScreen();
                    }
                }, new Action1<AjaxResult<MTNSubscriptionStatusDto>>() {
                    @Override
                    public void call(AjaxResult<MTNSubscriptionStatusDto> result) {
                        dismissIndeterminateProgress();
                        if (result != null) {
                            fixUI(result.getResult());
                        } else {
                            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null, null).execute();
            }
        });
    }

    final AjaxResult<MTNSubscriptionStatusDto> refreshScreen() {
        try {
            // The session is refreshed before it is read, so the null check below sees the current
            // session state.
            userSettings.refreshSessionInformation();
            if (userSettings.getSecureSession() != null) {
                return new MtnService().getSubscriptionStatus();
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, so callers only ever see a status result or
            // null.
            ex.printStackTrace();
        }

        return null;
    }

    private void fixUserInfo() {
        String userDisplayName;

        // An "Anonymous" display name, compared ignoring case, is replaced by the subscriber
        // number with a leading 357 removed, e.g. "35712345678" becomes "12345678".
        if (userSettings.getSecureSession().getDisplayName().equalsIgnoreCase("Anonymous")) {
            userDisplayName = userSettings.getSecureSession().getSubscriptionDetails().getMsisdn();
            // Strip the Cyprus country code
            if (userDisplayName.startsWith("357")) {
                userDisplayName = userDisplayName.substring(3);
            }
        } else {
            userDisplayName = userSettings.getSecureSession().getDisplayName();
        }

        tvUsername.setText(userDisplayName);

        // Loads the medium photo into the masked image view, with animation turned off, the raw
        // data kept in the disk cache and a cross-fade transition.
        ComponentLookup.getComponent(getActivity())
            .load(userSettings.getSecureSession().getUserMediumPhoto())
            .apply(new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA))
            .transition(DrawableTransitionOptions.withCrossFade()).into(imgUserImage);
    }

    private void fixRestOfUI(MTNSubscriptionStatusDto subscriptionStatusDto) {
        String status, statusName, statusDescription, btnLabel, expDate, expTitle;
        status = getString(R.string.fendavex_current_status_string);
        // Every text defaults to empty, so any field a branch leaves unset clears whatever the
        // view showed before.
        statusName = expTitle = expDate = "";
        btnLabel = "";

        // Without a DTO the screen shows preview mode and a subscribe label; the button's
        // visibility is only set in the non-null branch, so here it stays as it was.
        if (subscriptionStatusDto == null) {
            statusDescription = getString(R.string.MtnPreviewModeDesc);
            status = getString(R.string.MtnStatusNoSubscriptionTitleText);
            btnLabel = getString(R.string.MtnSubscribeTitle);
        } else {
            btnSubscriptionAction.setVisibility(View.VISIBLE);
            // Every state that follows comes from two flags: whether there is any cancellation
            // type other than NotCancelled, and whether the end date is before a freshly created
            // TimeUtils value.
            boolean cancelled = subscriptionStatusDto.getCancellationType() != CancellationType.NotCancelled;
            boolean expired = subscriptionStatusDto.getEndDateUtc().isBefore(new TimeUtils());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String bundleName = subscriptionStatusDto.getBundleName();

            // The branches are checked in order and the first match wins. For example, a cancelled
            // subscription that has not expired skips the two cancelled-and-expired branches and
            // reaches the plain cancelled branch, whatever its free-period flag.
            if (!cancelled && !expired && subscriptionStatusDto.isInFreePeriod()) {
                statusName = getString(R.string.MtnFreeTrialActiveTitle);
                statusDescription = getString(R.string.MtnFreeTrialActiveDesc);
                statusDescription = statusDescription.replace("@@@", ConfigurationActor.getConfigValue("MtnPrice"));
                // The months placeholder becomes the count plus a singular or plural word, e.g. 1
                // gives "1 " with monthSingle and 3 gives "3 " with monthsPlural.
                statusDescription = statusDescription.replace("@@months@@", subscriptionStatusDto.getMonthsOfFreeTrial() + " " + getString(subscriptionStatusDto.getMonthsOfFreeTrial() == 1 ? R.string.monthSingle : R.string.monthsPlural));
                // For an active free trial the end date is shown as the "free until" date in
                // day/month/year form.
                expDate = simpleDateFormat.format(subscriptionStatusDto.getEndDateUtc().getTime());
                expTitle = getString(R.string.MtnFreeUntilText);
                status = getString(R.string.MtnStatusActiveTitleText);
                btnLabel = getString(R.string.MtnUnSubscribeTitle);
            } else if (!cancelled && !expired && !subscriptionStatusDto.isInFreePeriod()) {
                status = getString(R.string.MtnStatusActiveTitleText);
                statusName = getString(R.string.MtnPremiumActiveTitle);
                statusDescription = getString(R.string.MtnPremiumActiveDesc);
                // For an active paid subscription the same end date is labelled as the next
                // payment date.
                expDate = simpleDateFormat.format(subscriptionStatusDto.getEndDateUtc().getTime());
                expTitle = getString(R.string.MtnNextPaymentText);
                btnLabel = getString(R.string.MtnUnSubscribeTitle);
            } else if (!cancelled && expired) {
                status = getString(R.string.MtnStatusNonActiveTitleText);
                // An expired subscription that was never cancelled shows the bundle name with an
                // "(expired)" suffix and no date.
                statusName = bundleName + " (expired)";
                statusDescription = "You do not have access to the service. No payments for the current subscription.";
                btnLabel = getString(R.string.MtnSubscribeTitle);
            } else if (cancelled && expired && subscriptionStatusDto.isInFreePeriod()) {
                status = getString(R.string.MtnStatusNonActiveTitleText);
                statusName = getString(R.string.MtnFreeTrialCancelledTitle);
                statusDescription = getString(R.string.MtnFreeTrialCancelledDesc);
                statusDescription = statusDescription.replace("@@@", ConfigurationActor.getConfigValue("MtnPrice"));
                btnLabel = getString(R.string.MtnSubscribeTitle);
            } else if (cancelled && expired) {
                status = getString(R.string.MtnStatusNonActiveTitleText);
                statusName = getString(R.string.MtnPremiumCancelledTitle);
                statusDescription = getString(R.string.MtnPremiumCancelledandExpiredDesc);
                btnLabel = getString(R.string.MtnSubscribeTitle);
            } else if (cancelled) {
                status = getString(R.string.MtnStatusNonActiveTitleText);
                statusName = getString(R.string.MtnPremiumCancelledTitle);
                statusDescription = getString(R.string.MtnPremiumCancelledDesc);
                // A cancelled subscription that is still within its end date shows that date as
                // its expiration, unlike the expired cancelled states, which show no date.
                expDate = simpleDateFormat.format(subscriptionStatusDto.getEndDateUtc().getTime());
                expTitle = getString(R.string.MtnExpirationText);
                btnLabel = getString(R.string.MtnSubscribeTitle);
            } else {
                statusDescription = "";
            }

        }

        // The title is NFD-normalised before uppercasing, so accented letters are split into a
        // base letter plus a combining mark and the base letter is uppercased.
        tvStatusTitle.setText(Normalizer.normalize(status, Normalizer.Form.NFD).toUpperCase());
        tvStatusName.setText(statusName);
        tvExpirationTitle.setText(Normalizer.normalize(expTitle, Normalizer.Form.NFD).toUpperCase());
        tvExpirationSubtitle.setText(expDate);
        tvStatusDescription.setText(statusDescription);
        btnSubscriptionAction.setText(btnLabel);
        String mtnPrice = getString(R.string.MtnPriceTxt);
        // The price template's "@@@" is replaced by the configured MtnPrice value and an asterisk
        // is appended, whatever the subscription state.
        mtnPrice = mtnPrice.replace("@@@", ConfigurationActor.getConfigValue("MtnPrice")) + "*";
        tvPrice.setText(mtnPrice);
    }
}
