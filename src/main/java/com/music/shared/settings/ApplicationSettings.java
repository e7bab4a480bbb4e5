/*
 * Supplies the server base URLs and the languages. Constructor arguments override the built-in
 * default URLs, and both URL getters return one fixed override URL whenever the environment name
 * from IUserSettings matches either of two names, ignoring case.
 */
package com.music.shared.settings;

import com.music.shared.auxilliary.Utils;

import java.util.Locale;

public class ApplicationSettings {

    /**
     * Final and false, so it never short-circuits the getters; only the environment name decides.
     */
    private final boolean TestOnlyDev =  false;
    private IUserSettings userSettings;
    private String baseURL = "http://tunebox.example";
    private String secureBaseURL = "https://secure.tunebox.example";
    private String appLanguage;

    /**
     * A URL argument replaces its default only when Utils.isNullOrEmpty returns false for it;
     * appLanguage is stored as given, even when null.
     */
    public ApplicationSettings(IUserSettings userSettings,String baseUrl,String secureBaseUrl,String appLanguage) {

        this.userSettings = userSettings;
        this.appLanguage = appLanguage;
        if(!Utils.isNullOrEmpty(baseUrl))
            baseURL = baseUrl;
        if(!Utils.isNullOrEmpty(secureBaseUrl))
            secureBaseURL = secureBaseUrl;
    }

    private String getEnvironment() {
        return userSettings.getEnvironmentName();
    }

    public String getAppLanguage() { return appLanguage; }

    /**
     * Reads the environment name on each call, so later setEnvironmentName changes take effect; a
     * null userSettings or a null name makes this call throw NullPointerException.
     */
    public  String getBaseUrl()
    {
        return (TestOnlyDev || getEnvironment().equalsIgnoreCase("mtndev") || getEnvironment().equalsIgnoreCase("akazoodev"))  ? "http://community-dev.tunebox.example" : baseURL;
    }

    public  String getSystemLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public  String getSecureBaseUrl()
    {        
        return (TestOnlyDev || getEnvironment().equalsIgnoreCase("mtndev") || getEnvironment().equalsIgnoreCase("akazoodev")) ? "http://community-dev.tunebox.example" : secureBaseURL;
    }


    /**
     * Assigns directly, skipping the null-or-empty check the constructor applies, and the
     * environment override still wins in getBaseUrl.
     */
    public void setBaseUrl(String baseUrl )
    {
        baseURL = baseUrl;
    }

    public void setSecureBaseUrl(String baseUrl )
    {
        secureBaseURL = baseUrl;
    }

    public  String getBuildVersion()
    {

        return "202004241346";
    }

    public  String getGoUrl()
    {
        return "https://go.tunebox.example";
    }
}
