/*
 * Holds ISO2, ISO3, Tld and City strings behind getters. The getters are named getIso2 and
 * getIso3, while the fields are ISO2 and ISO3.
 */
package com.music.shared.model.service.authentication;

public class LocationInfo
{
    private String ISO2;
    private String ISO3;
    private String Tld;
    private String City;

    public String getIso2()
    {
        return ISO2;
    }

    public String getIso3()
    {
        return ISO3;
    }

    public String getTld()
    {
        return Tld;
    }

    public String getCity()
    {
        return City;
    }
}
