/*
 * Supplies the pager base class with one fragment per album. The constructor stores the context,
 * display mode and listener, and createFragment passes them, with each tagged album and its
 * position, to AlbumItemFragment.instantiateWithArgs.
 */
package app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendavex.music.activities.browse_section.fragments.AlbumItemFragment;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.music.shared.model.application.AlbumModel;

import app.ui.pager.LoopingFragmentPagerAdapter;
import app.ui.pager.TaggedValue;

import java.util.List;

public class AlbumFragmentAdapter extends LoopingFragmentPagerAdapter<AlbumModel> {

    private int mode;
    private Context context;
    private IBaseFragmentListener listener;

    public AlbumFragmentAdapter(Context context, FragmentManager fm, List<AlbumModel> paths, int mode, IBaseFragmentListener listener) {
        super(fm, paths);
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected Fragment createFragment(TaggedValue<AlbumModel> item) {
        // Both the album and its position come from the tagged item that the base class passes in.
        return AlbumItemFragment.instantiateWithArgs(context, item.getValue(), item.getPosition(), mode, listener);
    }
}
