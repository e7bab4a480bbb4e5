/*
 * Builds the activation dialog for an MtnLoginActivity host. The host's progress indicator, toasts
 * and animations are used throughout, and its open flag is cleared on dismiss. The activate button
 * either opens an SMS composer directly, or first validates a typed coupon in the background and
 * then opens it with a promo body. A ViewFlipper of pages and a RadioGroup are kept in step:
 * swipes update the checked radio, and radio clicks pick the page. Coupon and promo views are
 * shown only when the phone's SIM operator equals "28010".
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.MtnLoginActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.Common.BackPressedDialog;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.services.MtnService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;

import java.util.HashMap;

public class MtnActivateDialog extends DialogFragment {

    /**
     * Both settings objects are resolved once, when the class loads, and are shared by every
     * instance.
     */
    protected static IPhoneSettings _phoneSettings = Factory.resolve(IPhoneSettings.class);
    protected static IUserSettings settings = Factory.resolve(IUserSettings.class);


    /**
     * Set in onCreateDialog; every listener finds its views through this dialog, so none of them
     * can work before onCreateDialog has run.
     */
    private Dialog customDialog;
    private int result;

    /**
     * Assigned by casting the host in onCreateDialog; it is null until then, which is why
     * onDismiss checks it.
     */
    public MtnLoginActivity MainActivity;
    private ViewFlipper _flipper;
    private TextView couponBtn;
    private EditText couponEditText;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position to choose the
     * swipe direction.
     */
    private float _pos;

    /**
     * Prefills an ACTION_SENDTO intent with the smsto: URI and body, and starts it from the host
     * activity with request code 112, so any result goes to the activity rather than to this
     * fragment.
     */
    private void composeMmsMessage(String message, Uri attachment) {

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(attachment);
        smsIntent.putExtra("sms_body", message);
        getActivity().startActivityForResult(smsIntent,112);
    }

    public View.OnClickListener onActivateButtonPressed = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // When offline, a toast is shown and nothing is tracked or sent.
                if (settings.isOffline()) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.popConnectivity), Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText et = (EditText) getCustomDialog().findViewById(R.id.couponEditBx);
                final String couponCode = et.getText().toString();

                // additionalData stays null when no coupon is typed, so event 20 is tracked
                // without data in that case.
                HashMap<String, Object> additionalData = null;
                if(!Utils.isNullOrEmpty(couponCode)){
                    additionalData = new HashMap<>();
                    additionalData.put("coupon",couponCode);
                }
                EventTracker.trackEvent(20, additionalData, null);

                // An empty coupon goes straight to the plain SMS; a non-empty one must be
                // validated by the service first.
                if(Utils.isNullOrEmpty(couponCode)){
                    onActivateClick(0);
                } else {
                    try {
                        ((MtnLoginActivity) MainActivity).startIndeterminateProgress();
                        FendavexAsynTask<Boolean> asyncRequestTask = new FendavexAsynTask<>(new Func0<Boolean>() {
                            @Override
                            public Boolean call() {
                                // Asks MtnService to add the coupon and casts the response's
                                // result to Boolean, which is the validation outcome.
                                return (Boolean) new MtnService().addCoupon(couponCode).getResult();
                            }
                        }, new Action1<Boolean>() {
                            @Override
                            public void call(Boolean couponValidated) {

                                ((MtnLoginActivity) MainActivity).dismissIndeterminateProgress();
                                if (couponValidated) {
                                    // A valid coupon sends the promo variant of the SMS body.
                                    onActivateClick(1);
                                } else {
                                    // A rejected coupon clears the box, swaps the edit box back
                                    // for the coupon button, and shows an error dialog.
                                    EditText couponTextEdit = ((EditText) getCustomDialog().findViewById(R.id.couponEditBx));
                                    couponTextEdit.setText("");
                                    couponBtn.setVisibility(View.VISIBLE);
                                    couponEditText.setVisibility(View.GONE);
                                    GenericInformationDialogFragment dialog = new GenericInformationDialogFragment();
                                    dialog.configure("Validation",MtnActivateDialog.this.getString(R.string.NotValidCoupon));
                                    dialog.show(MtnActivateDialog.this.getActivity().getSupportFragmentManager(), "error");
                                }
                            }
                        }, new Action1<Exception>() {
                            @Override
                            public void call(Exception e) {

                                ((MtnLoginActivity) MainActivity).dismissIndeterminateProgress();
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                ((MtnLoginActivity) MainActivity).dismissIndeterminateProgress();
                            }
                        });
                        asyncRequestTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * couponCode is a flag rather than the coupon text: 1 means a coupon was validated, and any
     * other value means none.
     */
    private void onActivateClick(final int couponCode){
        openSmsComposer(couponCode);
    }

    private void openSmsComposer(int couponCode){
        try {
            // Example: flag 0 gives body "sub", flag 1 gives "sub promo"; every other flag also
            // gives "sub".
            String message = "sub";

            if (couponCode == 1) {
                message += " promo";
            }
            composeMmsMessage(message, Uri.parse("smsto:" + "889"));

            // Track the activation SMS
            HashMap<String, Object> smsData = new HashMap<>();
            smsData.put("smsDestination","889");
            smsData.put("smsBody",message);
            EventTracker.trackEvent(60,smsData,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    public int getResult() {
        return result;
    }

    private View.OnClickListener onRadioGroupClick = new View.OnClickListener(){
        public void onClick(View v){
            try {
                // The index of the checked button among the group's children is used as the
                // flipper page; for example, checking the third radio shows page 2.
                RadioGroup radioGroup = ((RadioGroup) getCustomDialog().findViewById(R.id.B2CRG));
                int selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();

                int position = radioGroup.indexOfChild(radioGroup.findViewById(selectedRadioButtonID));
                ((ViewFlipper) getCustomDialog().findViewById(R.id.B2CFlipper)).setDisplayedChild(position);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog has to be stored first, because the listeners and setCurrentFlipperChild look
        // up their views through getCustomDialog.
        setCustomDialog(new BackPressedDialog(getActivity()));
        // The host must be an MtnLoginActivity, or this cast throws.
        MainActivity = (MtnLoginActivity) getActivity();
        // The same flag controls both the coupon layout and the promo and footer text views.
        boolean visible = _phoneSettings.getSimOperator().equalsIgnoreCase("28010");
        Dialog dialog = getCustomDialog();
        // With no window, the bare dialog is returned with no layout or listeners attached.
        if (dialog.getWindow() != null) {
            // The title feature must be requested before setContentView, or Android throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_mtn_activation);

            // INVISIBLE keeps the coupon area's space in the layout, unlike the GONE used for the
            // promo views below.
            dialog.findViewById(R.id.couponLayout).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            dialog.findViewById(R.id.activatebtn).setOnClickListener(onActivateButtonPressed);
            // The coupon button swaps itself for the edit box, but refuses with a toast while
            // offline.
            dialog.findViewById(R.id.couponBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settings.isOffline()) {
                        CustomToastFactory.createCustomToast(MainActivity, getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dialog.findViewById(R.id.couponBtn).setVisibility(View.GONE);
                    dialog.findViewById(R.id.couponEditBx).setVisibility(View.VISIBLE);
                }
            });
            TextView footerTextView = (TextView) dialog.findViewById(R.id.PromoTextWithPrice);
            if (visible) {
                dialog.findViewById(R.id.AmonthFreeLayout).setVisibility(View.VISIBLE);
                footerTextView.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.footerTextId).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.AmonthFreeLayout).setVisibility(View.GONE);
                footerTextView.setVisibility(View.GONE);
                dialog.findViewById(R.id.footerTextId).setVisibility(View.GONE);
            }

            // Both footer texts replace the "@@@" placeholder with the configured MtnPrice; the
            // movement method makes links in this HTML text clickable.
            TextView subFooterText = (TextView) dialog.findViewById(R.id.footerTextId);
            subFooterText.setText(Html.fromHtml(getString(R.string.MtnFooterText).replace("@@@", ConfigurationActor.getConfigValue("MtnPrice"))));
            subFooterText.setMovementMethod(LinkMovementMethod.getInstance());

            footerTextView.setText(Html.fromHtml(getString(R.string.MtnPromoTextWithPrice).replace("@@@", ConfigurationActor.getConfigValue("MtnPrice"))));
            dialog.findViewById(R.id.B2CMain).setOnTouchListener(onTouchActivateDialogFragment);
            this._flipper = (ViewFlipper) dialog.findViewById(R.id.B2CFlipper);
            // Sign-in only tracks event 56 and dismisses; it starts nothing itself.
            dialog.findViewById(R.id.signInbtn).setOnClickListener(view -> {
                try {
                    EventTracker.trackEvent(56, null, null);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Cached so that the coupon-rejection callback can restore the button and hide the
            // edit box.
            couponBtn = (TextView)dialog.findViewById(R.id.couponBtn);
            couponEditText =  (EditText)dialog.findViewById(R.id.couponEditBx);
            // All five radio buttons share one listener, which maps the checked index to a flipper
            // page.
            dialog.findViewById(R.id.B2CRB0).setOnClickListener(onRadioGroupClick);
            dialog.findViewById(R.id.B2CRB1).setOnClickListener(onRadioGroupClick);
            dialog.findViewById(R.id.B2CRB2).setOnClickListener(onRadioGroupClick);
            dialog.findViewById(R.id.B2CRB3).setOnClickListener(onRadioGroupClick);
            dialog.findViewById(R.id.B2CRB4).setOnClickListener(onRadioGroupClick);
            // Checks the first radio so that it matches the flipper's initial page.
            setCurrentFlipperChild(0);

            EventTracker.trackEvent(19, null, null);
        }
        return dialog;
    }

    /**
     * Example: a press at x=300 released at x=120 gives _pos > newPos, so the next page slides in;
     * a release at the same x flips nothing but still resyncs the radio. Returning true on
     * ACTION_DOWN is what makes ACTION_UP arrive here.
     */
    private View.OnTouchListener onTouchActivateDialogFragment = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _pos = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float newPos = event.getX();
                    //swipe left shows the next page
                    if (_pos > newPos) {
                        _flipper.setInAnimation(MainActivity, R.anim.go_next_in);
                        _flipper.setOutAnimation(MainActivity, R.anim.go_next_out);
                        _flipper.showNext();
                    } else if (_pos < newPos) {
                        _flipper.setInAnimation(MainActivity, R.anim.go_prev_in);
                        _flipper.setOutAnimation(MainActivity, R.anim.go_prev_out);
                        _flipper.showPrevious();
                    }
                    // showNext and showPrevious wrap at the ends, so the radio is synced from the
                    // displayed index rather than by counting swipes.
                    setCurrentFlipperChild(_flipper.getDisplayedChild());
                    break;
            }
            return true;
        }
    };

    /**
     * An index with no child, or a child that is not a RadioButton, throws; the exception is only
     * printed.
     */
    void setCurrentFlipperChild(int childPosition) {
        try {
            RadioGroup group = ((RadioGroup) getCustomDialog().findViewById(R.id.B2CRG));
            ((RadioButton) group.getChildAt(childPosition)).setChecked(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the host that the activation dialog is no longer open, so it can be shown again.
        if(MainActivity!=null){
            MainActivity.setIsActivateFragmentOpen(false);
        }
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
