/*
 * Pager adapter that serves PagerTrackItem fragments by position from its own copy of the track
 * list taken at construction. Later changes to the caller's list do not reach the pager. A
 * position outside 0..size-1 throws IndexOutOfBoundsException.
 */
package com.fendavex.music.activities.player;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fendavex.music.activities.player.fragments.PagerTrackItem;

import java.util.LinkedList;

public class PlayerTrackAdapter extends FragmentStatePagerAdapter {
    private LinkedList<PagerTrackItem> queueTrackList;

    public PlayerTrackAdapter(FragmentManager fm, LinkedList<PagerTrackItem> pagerTrackItemList) {
        super(fm);
        // Copied so the pager's count and items stay fixed even if the caller's list changes.
        queueTrackList = new LinkedList<>(pagerTrackItemList);
    }

    public PagerTrackItem getItem(int position) {
            return queueTrackList.get(position);
    }

    @Override
    public int getCount() {
        return queueTrackList.size();
    }
}
