/*
 * Listens for package-added or first-launch broadcasts and opens an install-referrer client
 * connection. When that connection reports success, it reads the referrer string and hands it to
 * handleReferrer. New, campaign-specific referrers are saved and split into deep-link settings on
 * a background thread, and they are reported once as a campaign event. Every other referrer only
 * produces an install tracking event. The referrerClient field is assigned in onReceive and read
 * in the setup callback, so the callback depends on onReceive having run first on the same
 * instance.
 */
package com.fendavex.music.AndroidServices.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.fendavex.music.common.MainApplication;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;

import java.util.HashMap;

public class CampaignTrackingReferrer extends BroadcastReceiver implements InstallReferrerStateListener {

    private InstallReferrerClient referrerClient;
    private String referrerValue;

    public CampaignTrackingReferrer(){
        // The settings instance is fetched but not kept.
        Factory.getInstance(IUserSettings.class);
    }

    /**
     * Saves the raw referrer as the install campaign, then splits it on '&' and copies matching
     * key=value pairs into deep-link settings. Matching is a case-insensitive substring test on
     * the whole pair, so "deeplink_type=album" sets the type to "album". A matching pair without
     * '=' throws on index 1, which stops the remaining pairs and lands in the catch.
     */
    public static void applyReferrerParams(String referrer){
        try {
            if(!Utils.isNullOrEmpty(referrer)) {
                IUserSettings us = Factory.getInstance(IUserSettings.class);
                us.setInstallCampaign(referrer);
                String[] referrerParams = referrer.split("\\&");
                if (referrerParams.length > 0) {
                    for (String param : referrerParams) {
                        // deeplink_type is tested first, so a pair containing it is never also
                        // checked for deeplink_id or autoplay.
                        if (param.toLowerCase().contains("deeplink_type")) {
                            us.setDeepLinkType(param.split("=")[1]);
                        } else {
                            if (param.toLowerCase().contains("deeplink_id")) {
                                us.setDeepLinkId(param.split("=")[1]);
                            }
                            if(param.toLowerCase().contains("autoplay")){
                                // parseBoolean gives true only for "true" in any case; any other
                                // value stores false.
                                us.setDeepLinkAutoPlay(Boolean.parseBoolean(param.split("=")[1]));
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Non-empty, non-organic referrers that differ from getReferrer are stored and parsed on a
     * background thread. Every other value only sends an install tracking event.
     */
    public static void handleReferrer(final String referrerValue) {
        final IUserSettings userSettings = Factory.getInstance(IUserSettings.class);
        // Holds the previously saved referrer, so a repeat of the same value is not saved, parsed
        // or reported again.
        String lastError = userSettings.getReferrer();
        // Empty values, the two literal organic and unset forms, and a repeat of the stored
        // referrer all take the else branch.
        if (!Utils.isNullOrEmpty(referrerValue) && !referrerValue.equals("utm_source=google-play&utm_medium=organic") && !referrerValue.equals("content utm_source=(not%20set)&utm_medium=(not%20set)") && !lastError.equals(referrerValue)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //save referrer value to user settings
                        userSettings.setReferrer(referrerValue);
                        applyReferrerParams(referrerValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
            // The campaign event is sent only while the tracked flag is unset, and the flag is
            // then set, so it fires once. This runs on the calling thread while the save proceeds
            // on the new thread.
            if (!userSettings.isCampaignInstallationTracked()) {
                reportCampaignReferrer(referrerValue);
                userSettings.setCampaignInstallationTracked(Boolean.TRUE);
            }
        } else {
            // Non-campaign referrers only reach the application's "install" event, under the label
            // "referrer", with value 1.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainApplication application = (MainApplication)MainApplication.getAppContext();
                        application.trackEvent("install", "referrer", referrerValue, 1L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Sends tracking event 1 with the referrer as "sid" plus the promo and deep-link-check flags
     * from settings. Empty referrers send nothing.
     */
    public static void reportCampaignReferrer(String referrer){
        try {
            IUserSettings lUserSettings = Factory.getInstance(IUserSettings.class);
            if(!Utils.isNullOrEmpty(referrer)){
                HashMap<String, Object> data = new HashMap<>();
                data.put("sid", referrer);
                data.put("isPromoVisible", lUserSettings.hasLoadedPromo());
                data.put("hasCheckedDeepLinking", lUserSettings.isDeepLinkingChecked());
                EventTracker.trackEvent(1, data, null);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The log texts tie 0 to a successful connection, 1 to a failed connection and 2 to an
        // unsupported Play Store API. Any other code falls through without logging.
        switch (responseCode) {
            case 0:
                Log.d("Fendavex CampaignTracking", "InstallReferrerClient.InstallReferrerResponse.OK");
                // Connection established.
                try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    Log.d("Fendavex CampaignTracking", response.getInstallReferrer());
                    this.referrerValue = response.getInstallReferrer();
                    handleReferrer(this.referrerValue);

                } catch (RemoteException e) {
                    Log.e("Fendavex CampaignTracking", "On  Remote Api: " + e.toString());
                    // On a RemoteException the connection is ended here and again after the catch.
                    referrerClient.endConnection();
                }
                referrerClient.endConnection();
                break;
            case 1:
                Log.e("Fendavex CampaignTracking", "Connection couldn't be established.");
                break;
            case 2:
                Log.e("Fendavex CampaignTracking", "API not available on the current Play Store app.");
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Fendavex CampaignTracking",  "onReceive");
        if (intent.getAction() != null) {
            Log.d("Fendavex CampaignTracking",  "actionNoNull");
            // Only these two actions start a connection. Each one builds a new client, replacing
            // the previous field value.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_FIRST_LAUNCH) || intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Log.d("Fendavex CampaignTracking", intent.getAction());
                referrerClient = InstallReferrerClient.newBuilder(context).build();
                referrerClient.startConnection(this);
            }
        }
    }
}
