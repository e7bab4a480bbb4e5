/*
 * A dialog fragment that shows the user's subscription status and a button leading to the account
 * screen. onCreateDialog inflates the layout, wires the button and keeps the three text views.
 * Then initialiseUI fills them from the secure session kept in the user settings. An event is
 * tracked when the dialog is built (72), when the button is pressed (73) and when it is cancelled
 * (74). The result field is only stored and returned here.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;

import java.util.HashMap;

public class GenericSubscriptionInternalDialog extends BaseDialogFragment {
    /**
     * Resolved once, when the class loads, and shared by all instances; initialiseUI reads the
     * session from it on each creation.
     */
    protected static IUserSettings _settings = Factory.resolve(IUserSettings.class);
    private Dialog customDialog;
    private int result;
    private TextView txtAccountAction;
    private TextView txtAccountStatus;
    private TextView txtActivate;
    /**
     * This tracks the press, opens the account screen and closes the dialog. If navigation throws,
     * the exception is printed and the dialog stays open.
     */
    View.OnClickListener activatePressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("type", "n/a");
                EventTracker.trackEvent(73, event, null);

                NavigationHelper.gotoActivity(GenericSubscriptionInternalDialog.this.getActivity(), AccountActivity.class, Boolean.valueOf(false), 0);
                GenericSubscriptionInternalDialog.this.customDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This must run after onCreateDialog has looked up the three text views. With no session or no
     * subscription details, the layout's own texts stay. Role id 3 selects the upgrade wording,
     * and any other role selects the preview-mode activation wording.
     */
    private void initialiseUI() {
        try {

            SecureSession ss = _settings.getSecureSession();

            if (ss != null && ss.getSubscriptionDetails() != null) {
                if (ss.getSubscriptionDetails().getStreamingInfo().getRoleId() == 3) {
                    this.txtActivate.setText(getString(R.string.popUpgrade_btn));
                    this.txtAccountStatus.setText(getString(R.string.StandardStatusText));
                    // The string is upper-cased before HTML parsing; links in it are tappable
                    // through the LinkMovementMethod set on this view.
                    this.txtAccountAction.setText(Html.fromHtml(getString(R.string.StandardUpgradeText).toUpperCase()));
                } else {

                    // The button label is the activation text followed by "!".
                    String activate = this.getString(R.string.B2CActivationText9) + "!";
                    this.txtActivate.setText(activate);
                    this.txtAccountStatus.setText(getString(R.string.PreviewModeStatusText));
                    this.txtAccountAction.setText(Html.fromHtml(getString(R.string.PreviewModeActivateText).toUpperCase()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getResult() {
        return this.result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancelling by back or an outside tap only tracks an event. A tracking failure is printed
        // and swallowed.
        try {
            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("type", "n/a");
            EventTracker.trackEvent(74, event, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        this.customDialog = new Dialog(getActivity());

        // Views, the listener and the shown event are set up only when the dialog has a window;
        // otherwise the bare dialog is returned.
        if (customDialog.getWindow() != null)
        {
            customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.d_generic_subscription_internal);

            this.customDialog.findViewById(R.id.activatebtn).setOnClickListener(this.activatePressedListener);
            this.txtActivate = (TextView) customDialog.findViewById(R.id.txtActivate);
            this.txtAccountStatus = (TextView) customDialog.findViewById(R.id.txtAccountStatus);

            // setAllCaps exists only from API 14, hence the version check.
            if (Build.VERSION.SDK_INT >= 14) {
                this.txtAccountStatus.setAllCaps(true);
            }

            this.txtAccountAction = (TextView) customDialog.findViewById(R.id.txtAccountAction);
            this.txtAccountAction.setMovementMethod(LinkMovementMethod.getInstance());
            initialiseUI();

            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("type", "n/a");
            // onCreateDialog runs again when the fragment is recreated, so the shown event is
            // tracked each time.
            EventTracker.trackEvent(72, event, null);
        }

        return customDialog;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
