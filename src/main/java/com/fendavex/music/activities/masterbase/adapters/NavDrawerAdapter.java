/*
 * ListView adapter for the navigation drawer, with one row per string in the nav_drawer_titles
 * array and fixed positions deciding each row's style. Position 6 is a section title, and position
 * 7 is a profile row with a circle-cropped avatar loaded from the given link. Every other position
 * is a text item with an icon, greyed for positions 0 to 3 while offline. Clickable views carry
 * their position as a tag, and onClick forwards that position to the NavDrawerClickListener.
 * setOffline changes only a flag, which rows pick up when they are next bound.
 */
package com.fendavex.music.activities.masterbase.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.NavDrawerClickListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class NavDrawerAdapter extends BaseAdapter implements View.OnClickListener {


    private Context mContext = null;
    private String[] mOptionStrings = null;
    /**
     * Icons indexed by position. The -1 entries at 6 and 7 are never read because those positions
     * use the title and profile layouts. A title array longer than this one would throw when a
     * text item past its end is bound.
     */
    private int[] mOptionImages = {R.drawable.ic_menu_feed, R.drawable.ic_menu_radio, R.drawable.ic_menu_browse, R.drawable.ic_menu_genres, R.drawable.ic_menu_collection, R.drawable.ic_menu_playlist, -1, -1, R.drawable.ic_menu_settings};

    /**
     * Offline variant, read only for positions 0 to 3.
     */
    private int[] mOfflineOptionImages = {R.drawable.ic_menu_feed_off, R.drawable.ic_menu_radio_off, R.drawable.ic_menu_browse_off, R.drawable.ic_menu_genres_off, R.drawable.ic_menu_collection, R.drawable.ic_menu_playlist, -1, -1, R.drawable.ic_menu_settings};

    private LayoutInflater mInflater = null;
    private NavDrawerClickListener mListener = null;
    private String mUserAvatarLink = null;
    private boolean isOffline = false;
    private RequestOptions options;


    /**
     * Titles are read once here, so getCount stays fixed for the adapter's lifetime.
     */
    public NavDrawerAdapter(final Context p_Context, final NavDrawerClickListener p_Listener, final String p_UserAvatarLink) {

        super();
        mContext = p_Context;
        mOptionStrings = p_Context.getResources().getStringArray(R.array.nav_drawer_titles);
        mUserAvatarLink = p_UserAvatarLink;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = p_Listener;

        options = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getArtistPlaceholder(mContext))
                .diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();
    }


    @Override
    public int getCount() {

        return mOptionStrings.length;
    }


    /**
     * Every row reports disabled, so the list itself ignores row taps; clicks arrive only through
     * the listeners set on inner views in getView.
     */
    @Override
    public boolean isEnabled(final int position) {

        return false;
    }


    @Override
    public Object getItem(final int position) {

        return null;
    }


    @Override
    public long getItemId(final int position) {

        return 0;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder _ViewHolder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nav_drawer_cell, null);
            _ViewHolder = new ViewHolder();
            _ViewHolder.tvElement = (TypefacedTextView) convertView.findViewById(R.id.nav_drawer_element);
            _ViewHolder.tvElement.setOnClickListener(this);
            _ViewHolder.tvTitle = (TypefacedTextView) convertView.findViewById(R.id.nav_drawer_title);
            _ViewHolder.ltUserParent = (LinearLayout) convertView.findViewById(R.id.nav_drawer_user_parent);
            _ViewHolder.imgUserAvatar = (PorterShapeImageView) convertView.findViewById(R.id.nav_drawer_user_avatar);
            _ViewHolder.tvUserTitle = (TypefacedTextView) convertView.findViewById(R.id.nav_drawer_user_title);
            _ViewHolder.ltUserParent.setOnClickListener(this);
            convertView.setTag(_ViewHolder);
        } else _ViewHolder = (ViewHolder) convertView.getTag();

        // Position 6 gets no tag because its title view has no listener. Example: position 2 tags
        // tvElement with 2, so a click calls onNavDrawerItemClick(2).
        if (position == 6) fixUIForTitle(_ViewHolder, position);
        else if (position == 7) {
            _ViewHolder.ltUserParent.setTag(Integer.valueOf(position));
            fixUIForProfile(_ViewHolder, position);
        } else {
            _ViewHolder.tvElement.setTag(Integer.valueOf(position));
            fixUIForElement(_ViewHolder, position);
        }

        return convertView;
    }


    /**
     * Each fixUI method sets the visibility of all three sections because a recycled cell may last
     * have been bound as a different row type.
     */
    private void fixUIForElement(ViewHolder p_ViewHolder, int p_Position) {

        p_ViewHolder.tvTitle.setVisibility(View.GONE);
        p_ViewHolder.ltUserParent.setVisibility(View.GONE);
        p_ViewHolder.tvElement.setVisibility(View.VISIBLE);
        p_ViewHolder.tvElement.setText(mOptionStrings[p_Position]);

        // Example: offline at position 1 gives offline text colour and mOfflineOptionImages[1],
        // while position 4 keeps the normal colour even offline.
        if (p_Position < 4 && isOffline) {
            p_ViewHolder.tvElement.setTextColor(mContext.getResources().getColor(R.color.menu_item_offline_text));
            p_ViewHolder.tvElement.setCompoundDrawablesWithIntrinsicBounds(mOfflineOptionImages[p_Position], 0, 0, 0);
        } else {
            p_ViewHolder.tvElement.setTextColor(mContext.getResources().getColor(R.color.nav_drawer_text_color));
            p_ViewHolder.tvElement.setCompoundDrawablesWithIntrinsicBounds(mOptionImages[p_Position], 0, 0, 0);
        }

    }


    private void fixUIForTitle(ViewHolder p_ViewHolder, int p_Position) {

        p_ViewHolder.tvTitle.setVisibility(View.VISIBLE);
        p_ViewHolder.ltUserParent.setVisibility(View.GONE);
        p_ViewHolder.tvElement.setVisibility(View.GONE);
        p_ViewHolder.tvTitle.setText(mOptionStrings[p_Position]);
    }


    private void fixUIForProfile(ViewHolder p_ViewHolder, int p_Position) {

        p_ViewHolder.tvTitle.setVisibility(View.GONE);
        p_ViewHolder.ltUserParent.setVisibility(View.VISIBLE);
        p_ViewHolder.tvElement.setVisibility(View.GONE);
        p_ViewHolder.tvUserTitle.setText(mOptionStrings[p_Position]);

        loadImage(p_ViewHolder);
    }


    /**
     * Loads the constructor's avatar link into the profile image through the ComponentLookup
     * request builder, with a placeholder, DATA disk caching and a circle crop.
     */
    private void loadImage(final ViewHolder p_ViewHolder) {

        ImageRequestBuilder<Drawable> requestBuilder = ComponentLookup.getComponent(mContext).load(mUserAvatarLink);
        requestBuilder.dontAnimate();
        requestBuilder.placeholder(ArtworkDefaults.getArtistPlaceholder(mContext));
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
        requestBuilder.circleCrop();
        requestBuilder.into(p_ViewHolder.imgUserAvatar);

    }


    /**
     * v is the element text or the profile container, whose tag getView set to the bound position.
     */
    @Override
    public void onClick(final View v) {
        mListener.onNavDrawerItemClick((Integer) v.getTag());
    }

    /**
     * Rows already on screen keep their look until the list rebinds them, for example after
     * notifyDataSetChanged.
     */
    public void setOffline(boolean p_IsOffline) {
        isOffline = p_IsOffline;

    }


    /**
     * A simple holder to reduce the number of 'findViewById' calls.
     */
    public static class ViewHolder {

        private TypefacedTextView tvElement;
        private TypefacedTextView tvTitle;
        private TypefacedTextView tvUserTitle;
        private LinearLayout ltUserParent;

        private PorterShapeImageView imgUserAvatar;

    }

}
