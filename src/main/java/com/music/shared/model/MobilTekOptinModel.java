/*
 * Holds a URL and a correlation id, with getters and no setters.
 */
package com.music.shared.model;

public class MobilTekOptinModel {
    private String Url;
    private String CorrelationId;

    public String getCorrelationId() {
        return CorrelationId;
    }

    public String getUrl() {
        return Url;
    }
}
