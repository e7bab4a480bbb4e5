/*
 * Pager adapter that serves pre-built fragments from a list of ContentElement entries. getItem
 * returns the stored fragment after setting its arguments, the page count is the list size, and
 * page titles are the upper-cased tab titles. The list is held by reference and can be replaced
 * with set_items.
 */
package com.fendavex.music.activities.masterbase.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fendavex.music.activities.masterbase.PostLogedInFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private List<ContentElement> _items;

    public List<ContentElement> get_items() {
        return _items;
    }

    public void set_items(List<ContentElement> _items) {
        this._items = _items;
    }


    public TabFragmentAdapter(FragmentManager fm, List<ContentElement> p_Items) {
        super(fm);
        this.set_items(p_Items);

    }


    /**
     * Returns null for positions past the end of the list. Otherwise it sets the element's Args on
     * the stored fragment, or an empty Bundle when Args is null, and returns that fragment.
     */
    @Override
    public Fragment getItem(int position) {

        Bundle b = new Bundle();
        if (position >= this.get_items().size())
            return null;

        ContentElement content = this.get_items().get(position);

        Fragment fragment = content.Content;
        fragment.setArguments((content.Args != null) ? content.Args : b);

        return fragment;
    }

    /**
     * Returns null for a null or empty list; an out-of-range index on a non-empty list still
     * throws from List.get.
     */
    public PostLogedInFragment getFragment(int index) {
        if (_items != null && _items.size() > 0) {
            return _items.get(index).Content;
        }
        return null;
    }


    @Override
    public int getCount() {

        return this.get_items().size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (_items != null && _items.size() > 0) {
            return _items.get(position).TabTitle.toUpperCase();
        }
        return "";
    }
}
