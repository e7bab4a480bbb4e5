/*
 * Keeps the application configuration in static state and answers lookups from it. The constructor
 * must run first: it stores the context and settings and loads the last saved configuration. After
 * that, each timer run refreshes the configuration from the authentication service when online and
 * saves it back to user settings. getConfigValue looks a name up case-insensitively and falls back
 * to a string resource. getRequiredVersion compares the configured app version with the installed
 * one.
 */
package com.fendavex.music.AndroidServices.actors;

import android.content.Context;

import com.music.shared.Utils.TimerActorBase;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.authentication.ApplicationConfig;
import com.music.shared.model.service.authentication.ConfigurationInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import java.util.Arrays;
import java.util.TimerTask;

public class ConfigurationActor extends TimerActorBase  {
    /**
     * These static fields are shared by every instance, and each constructor call overwrites them.
     * The static methods read them, so an instance must have been built before those methods are
     * called.
     */
    private static Context context;
    private static IUserSettings userSettings;
    private static IPhoneSettings phoneSettings;
    private static ApplicationConfig appConfig;

    // the list is built but not kept
    static {
        Arrays.asList(
            "email",
            "user_birthday",
            "user_location");
    }
    
    public ConfigurationActor(Context context) {
        super("ConfigurationActor");
        ConfigurationActor.context = context;
        phoneSettings = Factory.getInstance(IPhoneSettings.class);
        userSettings = Factory.getInstance(IUserSettings.class);
        appConfig = userSettings.getApplicationConfig();
    }
    
    /**
     * Returns the value of the first config entry whose name matches ignoring case, so "Foo"
     * matches an entry named "foo". When there is no config, no match, or the loop throws, the
     * resource lookup below is used instead.
     */
    public static synchronized String getConfigValue(String name)
    {
    	try {
    		if (appConfig != null) {
    			for (ConfigurationInfo cfg : appConfig.getValues()) {
    				if (cfg.getName().equalsIgnoreCase(name)) {
    					return cfg.getValue();
    				}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    	// fall back to the Android string resource of the same name
    	int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
    	String resStr = context.getString(resId);
        return resStr;    	
    }
    
    /**
     * Returns the configured release type only when the configured version string is greater under
     * String.compareTo, which compares character by character. For example, configured "2.1"
     * against installed "2.0" returns the release type. In every other case, including any
     * exception, it returns 0.
     */
    public static int getRequiredVersion()
    {
    	try {
    		if (appConfig != null && appConfig.getAppVersion().compareTo(phoneSettings.getAppVersion()) > 0) {
    			return appConfig.getReleaseType();    			    			
    		} 
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    	return 0;
    }
    
    public static void refreshConfig() {
    	try {
    		// The whole check-fetch-store sequence runs inside one synchronized block, so
    		// concurrent refreshes cannot interleave their writes.
    		synchronized ("lock") {
    			// With no internet available, the current config is left unchanged.
    			if (!userSettings.isInternetAvailable()) 
    				return;
    			AuthenticationService service = new AuthenticationService();
    			AjaxResult<ApplicationConfig> result = service.getApplicationConfig();
    			// Only a non-null config replaces both the in-memory copy and the saved copy, so a
    			// failed call keeps the previous values.
    			if (result != null && result.getResult() != null) {
    				appConfig = result.getResult();
    				userSettings.setApplicationConfig(result.getResult());
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                refreshConfig();
            }
        };
    }

}
