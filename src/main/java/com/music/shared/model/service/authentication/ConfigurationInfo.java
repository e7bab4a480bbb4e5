/*
 * One configuration entry with a name, value, language and context. Only name and value can be
 * read.
 */
package com.music.shared.model.service.authentication;

public class ConfigurationInfo
{
    private String Name;
    private String Value;
    private String Language;
    private String Context;

    public String getName()
    {
        return Name;
    }

    public String getValue()
    {
        return Value;
    }
}
