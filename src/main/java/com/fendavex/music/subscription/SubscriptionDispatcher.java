/*
 * Picks one subscription handler from a plan's type and forwards lifecycle calls to it. The
 * constructor compares the plan type with MobileSubscriptionType ordinals. Carrier gets SMS
 * handling, GooglePlay gets the Play purchase handler, and MobilTek or Fortumo share the web
 * handler. start, launch and onResult validate the handler first, so a missing plan or activity
 * only prints the SubscriptionException and skips the call.
 */
package com.fendavex.music.subscription;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.music.shared.model.ActivationPlan;
import com.music.shared.model.service.optin.MobileSubscriptionType;

public class SubscriptionDispatcher {

    private SubscriptionHandler handler;

    public SubscriptionDispatcher(FragmentActivity activity, Fragment fragment, ActivationPlan plan, SubscriptionHandler.SubscriptionCallback callback) {
        // Matching is by ordinal, so reordering the enum changes which handler a stored type
        // selects. A type that matches none of these branches leaves handler null.
        if(plan.getType() == MobileSubscriptionType.Carrier.ordinal()){
            handler = new CarrierSmsHandler(activity, plan, fragment, callback);
        } else if(plan.getType() == MobileSubscriptionType.GooglePlay.ordinal()) {
            handler = new GooglePlayHandler(activity, plan, fragment, callback);
        } else if(plan.getType() == MobileSubscriptionType.MobilTek.ordinal() || plan.getType() == MobileSubscriptionType.Fortumo.ordinal()) {
            handler = new WebSubscriptionHandler(activity, plan, fragment, callback);
        }
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Unlike the other forwarding methods, this one does not call validate first.
        return handler.handleResult(requestCode, resultCode, data);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        try {
            handler.validate();
            handler.onResult(requestCode, resultCode, data);
        } catch (SubscriptionException e) {
            e.printStackTrace();
        }

    }

    public void start(Activity activity){
        try {
            handler.validate();
            handler.start();
        } catch (SubscriptionException e) {
            e.printStackTrace();
        }
    }

    public void launch(){
        try {
            handler.validate();
            handler.launch();
        } catch (SubscriptionException e) {
            e.printStackTrace();
        }
    }

}
