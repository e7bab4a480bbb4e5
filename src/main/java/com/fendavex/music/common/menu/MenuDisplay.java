/*
 * Contract for menus that are shown for an item at a position and report clicks.
 */
package com.fendavex.music.common.menu;

public interface MenuDisplay<T> {

    void show(int pos, T item);
    void setListener(OnMenuClickListener listener);
}
