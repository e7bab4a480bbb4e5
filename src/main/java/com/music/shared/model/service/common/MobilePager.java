/*
 * Generic page of results: a list of items, a server time value and a flag for whether more pages
 * follow.
 */
package com.music.shared.model.service.common;

import com.music.shared.Utils.TimeUtils;

import java.util.List;

public class MobilePager<T> {

    private List<T> Items;

    private TimeUtils ServerTime;

    private boolean HasMore;

    public MobilePager() {

    }

    public void setItems(List<T> items) {
        this.Items = items;
    }

    public List<T> getItems() {
        return this.Items;
    }

    public TimeUtils getServerTime() {
        return ServerTime;
    }

    public Boolean getHasMore() {
        return HasMore;
    }

    /**
     * Stores the argument directly into the primitive HasMore, so a null argument throws
     * NullPointerException when it is unboxed.
     */
    public void setHasMore(Boolean isReachedLastPage) {
        this.HasMore = isReachedLastPage;
    }

}
