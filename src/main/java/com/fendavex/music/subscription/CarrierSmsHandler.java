/*
 * Sends carrier opt-in SMS messages for a plan by handing an SMS compose intent to the system.
 * launch sends the entry at index 0 of the plan's SMS list. sendOptinSms reads that entry's
 * service number and keyword, opens the messaging app through sendSmsIntent, and then records an
 * analytics event with the same two values. Result calls from the dispatcher are accepted but not
 * acted on.
 */
package com.fendavex.music.subscription;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.music.shared.delegates.Action0;
import com.music.shared.model.ActivationPlan;

import app.analytics.EventTracker;

import java.util.HashMap;

class CarrierSmsHandler extends SubscriptionHandler {

    CarrierSmsHandler(FragmentActivity activity, ActivationPlan plan, Fragment fragment, SubscriptionCallback callback) {
        super(activity, plan, fragment, callback);
        Action0 onSecondSmsSent = () -> {
            try {
                logger.info("send second sms");
                sendOptinSms(1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
        plan.getSmsList().size();
    }

    @Override
    public void start() {

    }

    /**
     * The smsto: URI picks the recipient and the sms_body extra pre-fills the text; the result
     * comes back to the hosting activity under request code 112.
     */
    private void sendSmsIntent(String message, Uri smsDestination) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(smsDestination);
        smsIntent.putExtra("sms_body", message);

        activity.startActivityForResult(smsIntent, 112);
    }

    private void sendFirstSms() {
        sendOptinSms(0);
    }

    @Override
    public void launch() {
        sendFirstSms();
    }

    /**
     * Any failure, such as an index past the end of the SMS list, is caught and printed, so
     * neither the intent nor the event goes out.
     */
    private void sendOptinSms(int smsNumber){
        try {
            String smsServiceNumber = plan.getSmsList().get(smsNumber).getServiceNumber();
            String smsBody = plan.getSmsList().get(smsNumber).getKeyword();
            sendSmsIntent(smsBody, Uri.parse("smsto:" + smsServiceNumber));
            HashMap<String, Object> params = new HashMap<>();
            params.put("smsDestination", smsServiceNumber);
            params.put("smsBody", smsBody);
            EventTracker.trackEvent(60, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
