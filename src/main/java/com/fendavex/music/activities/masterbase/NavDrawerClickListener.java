/*
 * Single callback that receives the position of the clicked drawer item; NavDrawerHelper
 * implements it.
 */
package com.fendavex.music.activities.masterbase;

public interface NavDrawerClickListener {
    public void onNavDrawerItemClick(int position);
}
