/*
 * Forwards SIM state change broadcasts to the phone settings object, which carries out the
 * handling. The logger and settings are looked up once at class load and shared by all receiver
 * instances. Errors are logged, not rethrown.
 */
package com.fendavex.music.AndroidServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IPhoneSettings;

public class SimStateListener extends BroadcastReceiver {

    protected static ILogger logger;
    protected static IPhoneSettings phoneSettings;

    static{
        logger = Factory.getInstance(ILoggerFactory.class).createLogger(SimStateListener.class);
        phoneSettings=Factory.getInstance(IPhoneSettings.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            logger.info("On Receive - SimState Listener");
            logger.debug("----------------------------------------------SimStateListener OnReceive entered!--------------------------------------------------");

            // The action is matched as a literal string; any other action does nothing.
            if(intent!=null && intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
                phoneSettings.onSimStateChanged();
            }
        }
        catch(Exception ex){
            logger.error("BroadcastReceiver error ", ex);
        }
    }
}
