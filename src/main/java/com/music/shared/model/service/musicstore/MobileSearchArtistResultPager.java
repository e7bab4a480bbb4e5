/*
 * One page of artist search results with a HasMore flag. Items and HasMore have accessors; Type is
 * only stored.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileSearchArtistResultPager {

    private String Type;
    private List<MobileArtist> Items;
    /**
     * Boxed, so getHasMore may return null; check before treating it as a boolean.
     */
    private Boolean HasMore;

    public void setItems(List<MobileArtist> items) {
        Items = items;
    }

    public List<MobileArtist> getItems() {
        return Items;
    }


    public Boolean getHasMore() {
        return HasMore;
    }

    public void setHasMore(Boolean hasMore) {
        HasMore = hasMore;
    }
}
