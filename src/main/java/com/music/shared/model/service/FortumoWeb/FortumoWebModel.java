/*
 * Holds a URL, a service id and a Cuid, and exposes only the URL through a getter.
 */
package com.music.shared.model.service.FortumoWeb;

public class FortumoWebModel
{
    private String Url;
    private String ServiceId;
    private String Cuid;

    public String getUrl()
    {
        return Url;
    }
}
