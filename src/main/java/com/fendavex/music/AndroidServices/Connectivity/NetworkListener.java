/*
 * Reacts to connectivity-change broadcasts by refreshing the connectivity actor's network status
 * on a new thread. When the active network is connected, it may record a connection-type analytics
 * event and then flushes queued analytics events on another thread. The static trackNetworkEvents
 * flag gates only the connection-type event; the flush runs on every connected change. Exceptions
 * are logged, not rethrown.
 */
package com.fendavex.music.AndroidServices.Connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendavex.music.AndroidServices.actors.ConnectivityActor;
import com.fendavex.music.common.MainApplication;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import app.analytics.EventTracker;

public class NetworkListener extends BroadcastReceiver {

    /**
     * Public mutable flag read on each broadcast; while false, no mobile or Wi-Fi event is
     * recorded.
     */
    public static boolean trackNetworkEvents = false;

    protected static ILogger logger;
    static{
        // Created once at class load and shared by every receiver instance.
        logger = Factory.getInstance(ILoggerFactory.class).createLogger(NetworkListener.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            logger.info("On Receive - Network Listener");
            logger.debug("----------------------------------------------NetworkListener OnReceive entered!--------------------------------------------------");


            // A null action makes equals throw inside the try, so the broadcast ends in the logged
            // error path.
            if(intent!=null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                new Thread(){
                    @Override
                    public void run() {
                         // Status refresh runs off the receiver's thread and is not awaited before
                         // the checks below.
                         ConnectivityActor.updateNetworkStatus();
                    }
                }.start();

                ConnectivityManager cm =
                        (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (activeNetwork!=null) {
                    if (isConnected) {
                        if (trackNetworkEvents) {
                            int type = activeNetwork.getType();
                            // analytics event id for the connection type
                            int event = -1;
                            // Mobile maps to event 15 and Wi-Fi to 14. The Wi-Fi case falls into
                            // default, which only breaks, so it still yields 14. Other types keep
                            // -1 and are skipped by the check below.
                            switch (type) {
                                case ConnectivityManager.TYPE_MOBILE:
                                    event = 15;
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    event = 14;
                                default:
                                    break;
                            }
                            if (event > 0 ) {
                                EventTracker.trackEvent(event, null, null);
                            }
                        }

                        // Queued events are flushed only when a connected network is present.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        EventTracker.sendPendingEvents();
                                    }
                                }
                        ).start();

                    }
                }
            }
        }
        catch(Exception ex){
            logger.error("BroadcastReceiver error ", ex);
        }
    }
}
