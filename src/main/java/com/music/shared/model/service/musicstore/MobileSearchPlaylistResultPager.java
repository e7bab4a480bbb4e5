/*
 * One page of playlist search results, holding MobilePlaylist items from the library package.
 * Items and HasMore have accessors; Type is only stored.
 */
package com.music.shared.model.service.musicstore;

import com.music.shared.model.service.library.MobilePlaylist;

import java.util.List;

public class MobileSearchPlaylistResultPager {

    private String Type;
    private List<MobilePlaylist> Items;
    /**
     * Boxed, so getHasMore may return null; check before unboxing.
     */
    private Boolean HasMore;

    public void setItems(List<MobilePlaylist> items) {
        Items = items;
    }

    public List<MobilePlaylist> getItems() {
        return Items;
    }


    public Boolean getHasMore() {
        return HasMore;
    }

    public void setHasMore(Boolean hasMore) {
        HasMore = hasMore;
    }
}
