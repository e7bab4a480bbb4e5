/*
 * Holds three int values, weight, type and id, with getters only for type and id and no setters.
 */
package com.music.shared.model.application.radio;

public class SeedInfo {

    private int SeedWeight;
    private int SeedType;
    private int SeedId;

    public int getSeedId() {
        return SeedId;
    }

    public int getSeedType() {
        return SeedType;
    }

    public SeedInfo() {
    }
}
