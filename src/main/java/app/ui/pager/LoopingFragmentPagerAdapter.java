/*
 * Wraps a list so a pager can loop. When there are at least two items, it adds a copy of the last
 * item before the first and a copy of the first after the last. Subclasses build each page from a
 * TaggedValue holding the item and its list index.
 */
package app.ui.pager;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.reflect.Field;
import java.util.List;

public abstract class LoopingFragmentPagerAdapter<Item> extends FragmentStatePagerAdapter {
    private List<Item> items;

    public LoopingFragmentPagerAdapter(FragmentManager fm, List<Item> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        // loop over only if size more than 1
        if (items.size() > 1) {
            return items.size() + 2;
        } else {
            return items.size();
        }
    }

    @Override
    public Fragment getItem(int i) {
        TaggedValue<Item> taggedValue;

        // For 3 items, pages 0 to 4 map to indexes 2, 0, 1, 2, 0; with one item, page 0 maps to
        // index 0.
        if (i == 0) {
            i = items.size() - 1;
            taggedValue = new TaggedValue<>(items.get(i), i);

        } else if (i == (items.size() + 1)) {
            taggedValue = new TaggedValue<>(items.get(0), 0);
        } else {
            taggedValue = new TaggedValue<>(items.get(i - 1), i - 1);
        }

        return createFragment(taggedValue);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Object object = super.instantiateItem(viewGroup, i);

        // give the fragment's saved state bundle the class loader of Fragment
        Field f = null;
        // Reads a private Fragment field by reflection; any failure is printed and the fragment is
        // returned unchanged.
        try {
            f = Fragment.class.getDeclaredField("mSavedFragmentState");
            f.setAccessible(true);
            Bundle savedFragmentState = (Bundle) f.get(object);
            if (savedFragmentState != null) {
                savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    protected abstract Fragment createFragment(TaggedValue<Item> item);
}
