/*
 * Generic page holder: a list of items of type T and a flag telling whether more pages exist.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileItemsPager<T> {
    private List<T> Items;
    private boolean HasMore;

}
