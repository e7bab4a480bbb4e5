/*
 * Holds one app build's configuration: name, OS, an int release type, a version and an array of
 * ConfigurationInfo entries. Name and OS have no getter.
 */
package com.music.shared.model.service.authentication;

public class ApplicationConfig
{
    private String AppName;
    private String Os;
    private int ReleaseType;
    private String AppVersion;
    private ConfigurationInfo[] Values;

    public String getAppVersion()
    {
        return AppVersion;
    }

    public int getReleaseType()
    {
        return ReleaseType;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public ConfigurationInfo[] getValues()
    {
        return Values;
    }
}
