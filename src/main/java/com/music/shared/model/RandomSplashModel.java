/*
 * Holds strings that describe a splash entry, and exposes its URL, id and color scheme through
 * getters.
 */
package com.music.shared.model;

public class RandomSplashModel {
    private String Url;
    private String Id;
    private String ColorScheme;
    private String Density;

    public String getColorScheme() {
        return ColorScheme;
    }

    public String getId() {
        return Id;
    }

    public String getUrl() {
        return Url;
    }
}
