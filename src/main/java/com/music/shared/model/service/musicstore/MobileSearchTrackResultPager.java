/*
 * One page of track search results holding full tracks, plus a HasMore flag. Items and HasMore
 * have accessors.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileSearchTrackResultPager {

    private String Type;
    private List<MobileFullTrack> Items;
    /**
     * Boxed, so getHasMore may return null; check before unboxing.
     */
    private Boolean HasMore;

    public void setItems(List<MobileFullTrack> items) {
        Items = items;
    }

    public List<MobileFullTrack> getItems() {
        return Items;
    }


    public Boolean getHasMore() {
        return HasMore;
    }

    public void setHasMore(Boolean hasMore) {
        HasMore = hasMore;
    }
}
