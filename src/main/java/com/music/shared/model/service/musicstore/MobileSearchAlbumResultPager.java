/*
 * One page of album search results with a HasMore flag. Items and HasMore have accessors; Type is
 * only stored.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileSearchAlbumResultPager {

    private String Type;
    private List<MobileAlbum> Items;
    /**
     * Boxed, so getHasMore can return null when unset; unboxing it directly would throw.
     */
    private Boolean HasMore;

    public void setItems(List<MobileAlbum> items) {
        Items = items;
    }

    public List<MobileAlbum> getItems() {
        return Items;
    }


    public Boolean getHasMore() {
        return HasMore;
    }

    public void setHasMore(Boolean hasMore) {
        HasMore = hasMore;
    }
}
