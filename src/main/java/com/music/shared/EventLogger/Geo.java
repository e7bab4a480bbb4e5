package com.music.shared.EventLogger;

/**
 * Where the user is, as far as the settings or the location service tell.
 */
public class Geo {
    private String country;
    private String city;
    private String language;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
