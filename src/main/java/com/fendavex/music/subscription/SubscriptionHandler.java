/*
 * Base class for subscription payment handlers. It keeps the plan, the host activity and the
 * result callback, and declares the start, launch and activity-result hooks that
 * SubscriptionDispatcher calls. The dispatcher runs validate before start, launch and onResult.
 */
package com.fendavex.music.subscription;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.ActivationPlan;
import com.music.shared.settings.IUserSettings;

public abstract class SubscriptionHandler {
    ActivationPlan plan;
    protected FragmentActivity activity;
    protected SubscriptionCallback callback;

    static {
        // Static initializers and field declarations run in textual order. The logger set here
        // survives only because the declaration below has no initializer; adding one would
        // overwrite it.
        IUserSettings userSettings = Factory.resolve(IUserSettings.class);
        logger = Factory.resolve(ILoggerFactory.class).createLogger(SubscriptionHandler.class);
    }

    protected static ILogger logger;

    SubscriptionHandler(FragmentActivity activity, ActivationPlan plan, Fragment fragment, SubscriptionCallback callback){
       this.plan = plan;
       this.activity = activity;
       this.callback = callback;
    }

    public abstract void start();

    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

    public abstract void onResult(int requestCode, int resultCode, Intent data);

    public abstract void launch();

    void validate() throws SubscriptionException {
        // The plan is checked first, so when both are null the message is Plan is null.
        if(plan == null){
            throw new SubscriptionException("Plan is null");
        }else if(activity == null){
            throw new SubscriptionException("Activity is null");
        }
    }

    public interface SubscriptionCallback {
        void onFinished(boolean success, String paymentType, String error);
    }
}
