/*
 * Handles web-based plans by opening SubscriptionWebViewActivity; only launch does anything, and
 * the other hooks do nothing.
 */
package com.fendavex.music.subscription;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.music.shared.model.ActivationPlan;

public class WebSubscriptionHandler extends SubscriptionHandler {
    WebSubscriptionHandler(FragmentActivity activity, ActivationPlan plan, Fragment fragment, SubscriptionCallback callback){
        super(activity, plan, fragment, callback);
    }
    @Override
    public void start() {

    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void launch() {
        Intent mobilTekIntent = new Intent(activity, SubscriptionWebViewActivity.class);
        mobilTekIntent.putExtra("plan", plan);
        // Passes the caller's fully qualified class name, which the web activity checks for
        // EnterActivity when the Fortumo flow returns.
        mobilTekIntent.putExtra("activityName", activity.getClass().getName());
        activity.startActivity(mobilTekIntent);
    }
}
