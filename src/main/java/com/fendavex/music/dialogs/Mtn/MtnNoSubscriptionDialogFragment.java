/*
 * Subscription prompt whose activate button either opens the SMS composer directly or first
 * validates a coupon code. With no code, it composes the plain subscription message. With a code
 * and a connection, it calls MtnService.addCoupon in a FendavexAsynTask behind a progress
 * indicator. On success it then composes the promo message; on failure it resets the coupon field
 * and shows a validation dialog. Cancel closes the dialog and may offer a Facebook prompt, while
 * back press closes it and finishes the host activity through BackPressedDialog.
 */
package com.fendavex.music.dialogs.Mtn;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.Common.BackPressedDialog;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.ShowFacebookDialogFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.services.MtnService;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;

import java.util.HashMap;

public class MtnNoSubscriptionDialogFragment extends BaseDialogFragment {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(MtnNoSubscriptionDialogFragment.class);
    private IUserSettings _settings;
    private Dialog customDialog;
    /**
     * Set in onCreateDialog by casting the host, so the host must be a PostLogedInActivity; the
     * click handlers use it for progress and toasts.
     */
    private PostLogedInActivity _mainActivity;

    public MtnNoSubscriptionDialogFragment() {
        super();
        _settings = Factory.resolve(IUserSettings.class);
    }

    private View.OnClickListener onActivateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The empty check comes before the connectivity check, so an empty code opens the SMS
            // composer even when offline.
            String couponCode = ((EditText) getCustomDialog().findViewById(R.id.couponEditBx)).getText().toString();
            // open sms composer
            if (Utils.isNullOrEmpty(couponCode)) {
                openSmsComposer(0);
                return;
            }
            if (_settings.isOffline()) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.popConnectivity), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The progress indicator opened here is closed by each of the three callbacks
                // below.
                _mainActivity.startIndeterminateProgress("loading");
                new FendavexAsynTask<Boolean>(new Func0<Boolean>() {

                    @Override
                    public Boolean call() {
                        return new MtnService().addCoupon(couponCode).getResult();
                    }

                }, new Action1<Boolean>() {

                    @Override
                    public void call(Boolean validation) {
                        _mainActivity.dismissIndeterminateProgress();
                        // A true result leads to the promo SMS through index 1; false falls
                        // through to reset the coupon field and show the error dialog.
                        if (validation) {
                            openSmsComposer(1);
                            return;

                        }
                        ((EditText) getCustomDialog().findViewById(R.id.couponEditBx)).setText("");
                        getCustomDialog().findViewById(R.id.couponBtn).setVisibility(View.VISIBLE);
                        getCustomDialog().findViewById(R.id.couponEditBx).setVisibility(View.GONE);
                        // show validation error dialog
                        GenericInformationDialogFragment fragment = new GenericInformationDialogFragment();
                        fragment.configure("Validation", getString(R.string.NotValidCoupon));
                        fragment.show(getActivity().getSupportFragmentManager(), "error");
                    }
                }, new Action1<Exception>() {

                    @Override
                    public void call(Exception e) {
                        // On error the progress is closed and a connectivity message is shown.
                        _mainActivity.dismissIndeterminateProgress();
                        CustomToastFactory.createCustomToast(_mainActivity, getString(R.string.popConnectivity), Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {

                    @Override
                    public void call() {
                        _mainActivity.dismissIndeterminateProgress();

                    }
                }).execute();
            } catch (Exception e) {
                // Exceptions thrown while building or starting the task are printed and swallowed.
                e.printStackTrace();
            }

        }
    };

    private void composeMmsMessage(String message, Uri uri) {
        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to that number, with
        // sms_body prefilled. It is started on the activity with request code 112, so any result
        // is delivered to the activity rather than to this fragment.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(uri);
        smsIntent.putExtra("sms_body", message);
        getActivity().startActivityForResult(smsIntent, 112);

    }

    /**
     * Index 1 selects the coupon body "sub promo"; 0 or any other value sends "sub".
     */
    private void openSmsComposer(int clickedBtnIndex) {
        try {
            String smsBody = "sub";
            if (clickedBtnIndex == 1) {
                // coupon sms
                smsBody = "sub promo";
            }
            composeMmsMessage(smsBody, Uri.parse("smsto:" + "889"));

            // Tracking runs after the composer starts and inside the same try, so if starting the
            // intent throws, for instance with no app to handle it, no event is recorded.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("smsDestination", "889");
            properties.put("smsBody", smsBody);
            EventTracker.trackEvent(60, properties, null);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showResult() {
        _mainActivity.dismissIndeterminateProgress();
        dismiss();
        GenericInformationDialogFragment resultFragment = new GenericInformationDialogFragment();
        resultFragment.configure(getString(R.string.successBtn), getString(R.string.MtnSuccessMoInLogin), getString(R.string.Close));
        resultFragment.show(_mainActivity.getSupportFragmentManager(), "MO-continue");
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With BackPressedDialog, a back press here dismisses the dialog and finishes the host
        // activity; 100 is passed as its theme argument.
        setCustomDialog(new BackPressedDialog(getActivity(), 100));
        _mainActivity = (PostLogedInActivity) getActivity();
        Dialog dlg = getCustomDialog();
        if (dlg.getWindow() != null) {

            dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.d_mtn_subscribe);

            ((View) dlg.findViewById(R.id.activatebtn)).setOnClickListener(onActivateClick);
            ((View) dlg.findViewById(R.id.cancel_btn)).setOnClickListener(v -> {
                dismiss();
                // The Facebook prompt follows a cancel only when getLoginCount() is 3 or less.
                if (_settings.getLoginCount() <= 3)
                    new ShowFacebookDialogFragment().configure(null).show(getActivity().getSupportFragmentManager(), "facebook-connect");

            });

            ((View) dlg.findViewById(R.id.couponBtn)).setOnClickListener(v -> {
                // When offline, the coupon field stays hidden and a toast is shown instead.
                if (_settings.isOffline()) {
                    CustomToastFactory.createCustomToast(_mainActivity, getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                dlg.findViewById(R.id.couponBtn).setVisibility(View.GONE);
                dlg.findViewById(R.id.couponEditBx).setVisibility(View.VISIBLE);
            });

            TextView txtMtnPrice = ((TextView) dlg.findViewById(R.id.txtMtnPrice));
            // The @@@ placeholder in the price string is replaced by the MtnPrice configuration
            // value.
            txtMtnPrice.setText(getString(R.string.MtnPriceTxt).replace("@@@", ConfigurationActor.getConfigValue("MtnPrice")));
        }
        return dlg;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }
}
