/*
 * Runs periodic app jobs on a timer. It sends a launch event to the server, counting launches per
 * 24-hour window on the way, with the advertising id when Play services are available. It also
 * keeps running totals of this app's received and transmitted traffic that survive counter resets,
 * and reports them with device details about once a week. Launch counting happens inside
 * authenticateAdvertisingId, which only proceeds while no launch event has been recorded as sent
 * and the internet is available. Settings, logger and the tick counter are static, so all
 * instances share them.
 */
package com.fendavex.music.AndroidServices.actors;

import android.content.Context;
import android.net.TrafficStats;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.LaunchInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Timer actor that reports app launches and collects and reports traffic statistics.
 */
public class JobsActor extends TimerActorBase {
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    private static IPhoneSettings phoneSettings = Factory.resolve(IPhoneSettings.class);
    protected static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(JobsActor.class);

    /**
     * Counts ticks across all instances; createTimerTask uses it to decide how often
     * authenticateAdvertisingId is attempted.
     */
    private static int runCount = 0;

    /**
     * Preferences holding the traffic totals, in KB, that were collected before the current boot.
     */
    private static final String RECEIVED_AT_BOOT = "receivedTrafficAtBoot";
    private static final String TRANSMITTED_AT_BOOT = "transmittedTrafficAtBoot";

    private Context context;

    public JobsActor(Context context) {
        super("JobsActor");

        this.context = context;
    }

    /**
     * Returns true when a launch was counted, and false once 100 launches fall inside the current
     * window or on an exception. The window is 24 hours from the stored countStartDate; past it
     * the window restarts now with a count of 1. Example: at count 99 the call stores 100 and
     * returns true; the next call in the window returns false, so no launch event is sent.
     */
    private boolean updateLaunchInfo(){
        try {
            LaunchInfo li = userSettings.getLaunchInfo();
            if (li == null) {
                userSettings.setLaunchInfo(new LaunchInfo(TimeUtils.getCurrentDate(), 1));
                return true;
            } else {
                int hours = TimeUtils.toHours(TimeUtils.getDifference(li.getCountStartDate(), TimeUtils.getCurrentDate()));
                // Are we on a new day?
                 if (hours >= 24) {
                     userSettings.setLaunchInfo(new LaunchInfo(TimeUtils.getCurrentDate(), 1));
                     return true;
                } else {
                    // if we already have launched 100 times on this day, no need to inform the server
                    int launches = li.getCount();
                    if (launches < 100) {
                        li.setCount(++launches);
                        userSettings.setLaunchInfo(li);

                        logger.debug("LAUNCH INFO: StartDate = " + li.getCountStartDate().toString() +
                                " Launches Count = " + String.valueOf(li.getCount()));

                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private void runScheduledTasks() {
        try {
            // Traffic is collected on any run more than 12 hours after getLastTrafficCollectedDate. It is
            // collected and reported on any run more than 6 days after getLastTrafficInfoSentDate.
            int hours = TimeUtils.toHours(TimeUtils.getDifference(userSettings.getLastTrafficCollectedDate(), TimeUtils.getCurrentDate()));
            if (hours > 12 ) {
                collectTrafficStats(context);
            }
            long days = TimeUtils.toDays(TimeUtils.getDifference(userSettings.getLastTrafficInfoSentDate(),TimeUtils.getCurrentDate()));
            if (days > 6) {
                // Collecting again just before reporting makes the report use totals from this
                // run.
                collectTrafficStats(context);
                reportTrafficStats(context);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The short-circuit order matters: updateLaunchInfo, which changes the stored launch count, is
     * only called when the event is unsent and the internet is available.
     */
    private void authenticateAdvertisingId() {
        if (userSettings.isLaunchEventSent()
                || !userSettings.isInternetAvailable()
                || !updateLaunchInfo())
            return;

        // The advertising id is optional. Without Play services, or if fetching it throws, the
        // event is still logged with a null id and a null limited flag.
        AdvertisingIdClient.Info adInfo = null;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String adId = adInfo != null ? adInfo.getId() : null;
            Boolean isLimitedOn = adInfo != null ? adInfo.isLimitAdTrackingEnabled() : null;

            AuthenticationService authenticationService = new AuthenticationService();
            AjaxResult reply = authenticationService.logLaunchEvent(adId, isLimitedOn);
            // Only a reply without error marks the event sent and raises the launch count; while
            // that flag stays true, later calls return at the first check.
            if (!reply.hasError()) {
                userSettings.setLaunchEventSent(true);
                userSettings.setLaunchCount(userSettings.getLaunchCount() + 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads this app's byte counters by its uid and stores running totals in KB. Nothing is
     * stored, the collected date included, unless both values are above 0 after dividing by 1024.
     * Readings under 1 KB, or the -1 TrafficStats gives when unsupported, leave the job to run
     * again on the next tick.
     */
    private void collectTrafficStats(Context context) {
        try {
            int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
            long receivedKBytes = TrafficStats.getUidRxBytes(uid) / 1024;
            long transmittedKBytes = TrafficStats.getUidTxBytes(uid) / 1024;
            if (receivedKBytes > 0 && transmittedKBytes > 0) {
                long previousReceived = userSettings.getReceivedTraffic();
                long previousSent = userSettings.getTransmittedTraffic();
                // The pre-boot totals are kept as strings; a non-numeric value throws, and the
                // catch leaves all totals unchanged.
                long receivedAtBoot = Long.parseLong(userSettings.getPreference(RECEIVED_AT_BOOT, "0"));
                long sentAtBoot = Long.parseLong(userSettings.getPreference(TRANSMITTED_AT_BOOT, "0"));

                // A stored total is the total before this boot plus the counter since it. A value
                // below the counter's part is taken to mean the counters restarted, so the stored
                // total becomes the total before this boot. For example, 50 now against 800 stored
                // gives 850, and 60 at the next collection gives 860.
                if (receivedKBytes < previousReceived - receivedAtBoot) {
                    receivedAtBoot = previousReceived;
                    userSettings.setPreference(RECEIVED_AT_BOOT, String.valueOf(receivedAtBoot));
                }
                if (transmittedKBytes < previousSent - sentAtBoot) {
                    sentAtBoot = previousSent;
                    userSettings.setPreference(TRANSMITTED_AT_BOOT, String.valueOf(sentAtBoot));
                }
                receivedKBytes += receivedAtBoot;
                transmittedKBytes += sentAtBoot;

                userSettings.setReceivedTraffic(receivedKBytes);
                userSettings.setTransmittedTraffic(transmittedKBytes);
                userSettings.setLastTrafficCollectedDate(TimeUtils.getCurrentDate());

                logger.debug("Traffic info collected : \nReceive KBytes : " + String.valueOf(receivedKBytes) +"\n" +
                        "Transmitted KBytes : " + String.valueOf(transmittedKBytes));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only when both stored totals are above 0; otherwise the sent date stays old and the
     * report is tried again on the next tick. The sent date is updated once logEvent returns
     * without throwing, whatever its reply.
     */
    private void reportTrafficStats(Context context) {
        try {
            if ( userSettings.getReceivedTraffic() > 0 && userSettings.getTransmittedTraffic() > 0) {
                AdvertisingIdClient.Info adInfo = null;

                try {
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("deviceId", phoneSettings.getDeviceId());
                data.put("model", phoneSettings.getModel());
                data.put("os", phoneSettings.getOs());
                data.put("osVersion", phoneSettings.getOsVersion());
                data.put("appName", phoneSettings.getAppName());
                data.put("appVersion", phoneSettings.getAppVersion());
                data.put("mcc", phoneSettings.getMcc());
                data.put("mnc", phoneSettings.getMnc());
                data.put("imsi", phoneSettings.getImsi());
                data.put("deviceId2", phoneSettings.getSecondaryDeviceId());

                data.put("receivedKbytes", userSettings.getReceivedTraffic());
                data.put("transmittedKbytes", userSettings.getTransmittedTraffic());

                if (adInfo != null) {
                    data.put("adId", adInfo.getId());
                    data.put("adLimited", String.valueOf(adInfo.isLimitAdTrackingEnabled()));
                }

                new AuthenticationService().logEvent("traffic","report",data);

                userSettings.setLastTrafficInfoSentDate(TimeUtils.getCurrentDate());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * runCount is raised first, so ticks 1 to 10 each try the launch event, including tick 10
     * through the first branch. After that only ticks 20, 30 and so on try it. The traffic jobs
     * run on every tick.
     */
    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runCount++;
                if (runCount > 10)
                {
                    if (runCount % 10 == 0)
                        Helpers.runSafe( new Action0() {
                            @Override
                            public void call() {authenticateAdvertisingId();}}, _logger);
                }
                else
                {
                    Helpers.runSafe( new Action0() {
                        @Override
                        public void call() {authenticateAdvertisingId();}}, _logger);
                }
                runScheduledTasks();
            }
        };
    }
}
