/*
 * Shared base for subscription fragments. Its background task reads the advertising ID when Google
 * Play services report success, then asks SubscriptionService for opt-in flow info and stores it
 * in _optinFlowInfo for subclasses. Lifecycle callbacks set _isactive while the fragment is
 * started and reset _state to 0 on create and stop. refresh also starts a thread that reloads
 * session information. getPeriodType maps a period code to a localized label, using an application
 * context resolved through Factory when the class is initialised.
 */
package com.fendavex.music.activities.subsccription_section.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.OptinFlowInfo;
import com.music.shared.services.SubscriptionService;

public abstract class BaseSubscription extends PostLogedInFragment {

    protected OptinFlowInfo _optinFlowInfo;
    protected boolean _smsBroadcastRegistered;
    protected ProgressDialog _secsProgressDialog;
    protected boolean _isactive;
    protected int _state;
    /**
     * Resolved once during class initialisation, which lets the static getPeriodType reach string
     * resources without a fragment.
     */
    protected static Context context = Factory.resolve(ApplicationContextFactory.class).appContext;


    /**
     * Sets progress to whole seconds of a 15000 ms window; a value of 9000 gives (15000 - 9000) /
     * 1000 = 6.
     */
    private Action1<Long> onTick = new Action1<Long>() {
        @Override
        public void call(Long value) {
            log.debug("tick--->");
            _secsProgressDialog.setProgress((int) (15000 - value) / 1000);
        }
    };

    /**
     * daily, weekly and 30days get their own labels; any other code falls through to the monthly
     * label, and a null code throws from the string switch.
     */
    public static String getPeriodType(String type){
        switch(type){
            case "daily":
                return context.getString(R.string.subscriptionPeriodDaily);
            case "weekly":
                return context.getString(R.string.subscriptionPeriodWeekly);
            case "30days" :
                return context.getString(R.string.subscriptionPeriod30Days);
        }

        return context.getString(R.string.subscriptionPeriodMonth);
    }

    @Override
    protected Object DoHeavyTask() {
        // Stays empty when Play services are unavailable or the lookup fails, and is still passed
        // to the service.
        String gadid = "";

        try {
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                // getAdvertisingIdInfo is a blocking call that must not run on the main thread.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
                gadid = info != null ? info.getId() : "";
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            SubscriptionService s = new SubscriptionService();
            AjaxResult<OptinFlowInfo> infoResult = s.getOptinFlowInfo(gadid);
            // On a null or error result _optinFlowInfo keeps its earlier value, which may be null.
            if (infoResult != null && !infoResult.hasError())
                _optinFlowInfo = infoResult.getResult();

        }catch (Exception ex){
            ex.printStackTrace();
        }


        // Always returns true; failures show only as a missing _optinFlowInfo.
        return true;
    }


    /**
     * Progress dialog shared by subclasses through the getter and setter; they treat null as no
     * dialog open.
     */
    private ProgressDialog progressDialog;
    protected ProgressDialog getCurrentProgressDialog(){
        return progressDialog;
    }
    protected void setCurrentProgressDialog(ProgressDialog p){
        progressDialog = p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _state = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        _isactive = true;
    }

    @Override
    public void onStop(){
        _isactive = false;
        // Resetting here makes a restarted fragment begin again from state 0.
        _state = 0;
        super.onStop();
    }

    @Override
    public void refresh(boolean... params){
        super.refresh();

        //refresh user settings
        try{
            // Runs on a new thread so the caller is not blocked; exceptions thrown inside that
            // thread are not caught by this try.
            new Thread(() -> userSettings.refreshSessionInformation()).start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
