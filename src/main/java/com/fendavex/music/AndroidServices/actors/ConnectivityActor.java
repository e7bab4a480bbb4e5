/*
 * Polls the active network on each timer run and writes connection flags and a network subtype
 * name into user settings. It then broadcasts the resulting online state inside the app.
 * updateNetworkStatus relies on the ConnectivityManager passed to the constructor, while
 * getActiveNetwork returns null when no manager was given. The other actors here read these shared
 * settings through isOffline and isInternetAvailable.
 */
package com.fendavex.music.AndroidServices.actors;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendavex.music.common.MainApplication;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IUserSettings;

import java.util.TimerTask;

public class ConnectivityActor extends TimerActorBase
{
	/**
	 * The logger is shared statically and records failures of updateNetworkStatus.
	 */
	protected static ILogger logger = Factory.getInstance(ILoggerFactory.class).createLogger(ConnectivityActor.class);
	private static IUserSettings userSettings = Factory.getInstance(IUserSettings.class);
    /**
     * The constructor sets this field, and it is shared statically. updateNetworkStatus
     * dereferences it without a null check, so a run before construction throws, and the exception
     * is logged by that method's catch.
     */
    private static ConnectivityManager connectivityManager;


	public ConnectivityActor(ConnectivityManager connectManager) {
		super("ConnectivityActor");
        connectivityManager = connectManager;
	}

	/**
	 * Maps a TelephonyManager network subtype constant to its constant name. Any unlisted value,
	 * such as NETWORK_TYPE_UNKNOWN (0), leaves the default "UNKNOWN".
	 */
	private static String networkTypeName(int nType)
	{
		String networkType = "UNKNOWN";
		try {
			switch (nType)
			{
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkType = "NETWORK_TYPE_UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkType = "NETWORK_TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkType = "NETWORK_TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkType = "NETWORK_TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkType = "NETWORK_TYPE_HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkType = "NETWORK_TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkType = "NETWORK_TYPE_CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkType = "NETWORK_TYPE_1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkType = "NETWORK_TYPE_EHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkType = "NETWORK_TYPE_EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkType = "NETWORK_TYPE_EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkType = "NETWORK_TYPE_EVDO_B";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "NETWORK_TYPE_LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkType = "NETWORK_TYPE_IDEN";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkType = "NETWORK_TYPE_HSPAP";
					break;
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return networkType;
	}

	/**
	 * Returns null when no manager was set. Otherwise it returns the platform's current default
	 * network, which can itself be null when nothing is connected.
	 */
	public static NetworkInfo getActiveNetwork()
	{
	    	if (connectivityManager != null)
	    		return connectivityManager.getActiveNetworkInfo();
	    	
			return null;
	}

	public static void updateNetworkStatus()
	{
		try {
			// The block is synchronized on an interned string literal, so two runs cannot
			// interleave their settings writes and broadcasts.
			synchronized("CR") {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// A connected network of any type except TYPE_DUMMY takes the first branch. A
				// null, disconnected or dummy network clears all three flags in the else branch.
				if (info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_DUMMY )
	    		{
		    		// Wi-Fi, WiMAX and Ethernet networks take this branch, which always marks
		    		// internet as available. Every other connected type, such as mobile, takes the
		    		// else branch.
		    		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX || info.getType() == ConnectivityManager.TYPE_ETHERNET)
					{

		    			userSettings.setWifiConnected(false);
		    			userSettings.setMobileConnected(true);
		    			userSettings.setInternetAvailable(true);
		    			userSettings.setMobileConnectionType(networkTypeName(info.getSubtype()));
					}
					else
					{

						userSettings.setWifiConnected(true);
						userSettings.setMobileConnected(false);
			    		// In this branch availability follows isMobileStreamingAllowed. For
			    		// example, a connected mobile network with mobile streaming disallowed is
			    		// reported as having no internet.
			    		userSettings.setInternetAvailable(userSettings.isMobileStreamingAllowed());
			    		userSettings.setMobileConnectionType(networkTypeName(info.getSubtype()));
					}
	    		}
				else
				{
		    			userSettings.setMobileConnected(false);
		    			userSettings.setWifiConnected(false);
		    			userSettings.setInternetAvailable(false);
				}

				// The broadcast is sent on every run, whether or not anything changed.
				// LocalBroadcastManager delivers it only to receivers registered inside this app's
				// process.
				Intent connectivityDetect = new Intent("local-intent-connectivity-changed");
				// The "online" extra is the negation of isOffline(), read after the writes above.
				boolean isChecked = userSettings.isOffline() == false;
				connectivityDetect.putExtra("online", isChecked);
				LocalBroadcastManager.getInstance(MainApplication.getAppContext()).sendBroadcast(connectivityDetect);

			}
		} catch (Exception ex)
		{
			logger.error("UpdateNetworkStatus ", ex);
		} 

	}

	@Override
	public TimerTask createTimerTask()
	{
		return new TimerTask() {
			@Override
			public void run() {
				updateNetworkStatus();
			}
		};
	}
}
