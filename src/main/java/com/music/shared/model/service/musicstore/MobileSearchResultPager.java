/*
 * Holds only a result type and a boxed HasMore flag.
 */
package com.music.shared.model.service.musicstore;

public class MobileSearchResultPager {

    private String Type;
    private Boolean HasMore;

    public MobileSearchResultPager() {

    }
}
