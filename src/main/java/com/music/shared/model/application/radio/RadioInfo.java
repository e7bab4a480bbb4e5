/*
 * Holds a radio's id, name, image and icon URLs, its seeds and its tracks, along with position,
 * type, counts, flags and two TimeUtils values. Only the id, name, URLs, seeds and tracks have
 * getters, and the class declares no setters.
 */
package com.music.shared.model.application.radio;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import java.util.List;
import java.util.UUID;

public class RadioInfo {

    private String ImageUrl;
    private String IconUrl;
    private long RadioId;

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up here.
     */
    public SeedInfo[] getSeeds() {
        return Seeds;
    }

    private SeedInfo[] Seeds;

    private String Name;

    private UUID UserId;

    private boolean Action;

    private int TrackPosition;

    private int RadioType;

    private boolean HasMoreTracks;

    private TimeUtils Created;

    private TimeUtils Listened;

    private int TrackCount;

    private List<MobileFullTrack> Tracks;

    public long getRadioId() {
        return RadioId;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getName() {
        return Name;
    }

    public RadioInfo() {
    }

    public List<MobileFullTrack> getTracks() {
        return Tracks;
    }
}
