/*
 * Feeds a list-style widget with radio entries, each row showing a name, a background image and an
 * optional icon. Rows are inflated once and reused through a ViewHolder kept in the row's tag. The
 * row's position is stored in the tags of the clickable views. A click reads that position back
 * and takes the first seed of that entry. It then passes the seed's type name and id to the
 * fragment listener's onStartRadio.
 */
package com.fendavex.music.activities.radio_section.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.application.radio.RadioSeedType;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GeneralRadioAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<RadioInfo> mList;
    private IBaseFragmentListener mListener;
    private LayoutInflater mInflater;

    /**
     * Built once in the constructor and reused for both images. dontTransform loads images without
     * applying any transformation.
     */
    private RequestOptions options;

    public GeneralRadioAdapter(Context context, List<RadioInfo> list, IBaseFragmentListener listen) {
        mContext = context;
        mList = list;
        mListener = listen;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getRadioPlaceholder(mContext)).diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();
    }

    private static class ViewHolder {
        private TypefacedTextView tvRadioName;
        private ImageView imgIcon;
        private ImageView imgMask;
        private RelativeLayout ltParent;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RadioInfo getItem(int arg0) {
        // A null list yields null here. getCount reports 0 in that case, so the widget asks for no
        // positions.
        return (mList != null) ? mList.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int idx, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            // Inflated without a parent, so the inflater does not apply the layout params declared
            // on the item layout's root.
            view = mInflater.inflate(R.layout.base_radio_adapter_item, null);
            holder = new ViewHolder();
            holder.tvRadioName = (TypefacedTextView)view.findViewById(R.id.txtRadioName);
            holder.imgIcon = (ImageView)view.findViewById(R.id.radio_adapter_icon_img);
            holder.imgMask = (ImageView)view.findViewById(R.id.radio_adapter_bg_img);
            holder.ltParent = (RelativeLayout)view.findViewById(R.id.radio_adapter_parent);
            // Listeners are attached only when a row is first created. The adapter itself handles
            // every click and tells rows apart by the position tag.
            holder.ltParent.setOnClickListener(this);
            holder.imgMask.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Position tags are refreshed on every call, because a reused row may now display a
        // different index.
        holder.ltParent.setTag(idx);
        holder.imgMask.setTag(idx);

        fixImages(holder, idx);

        holder.tvRadioName.setText(getItem(idx).getName());
        return view;
    }

    // Request larger renditions than the 75px paths the service returns
    private void fixImages(ViewHolder holder, int idx) {
        // String.replace swaps every occurrence, so a path segment /75/ becomes /200/. A URL
        // without that segment loads as given.
        ComponentLookup.getComponent(mContext).load(getItem(idx).getImageUrl().replace("/75/", "/200/")).apply(options).into(holder.imgMask);

        // Rows whose entry has no icon URL hide the icon view, so a reused row does not show the
        // icon of an entry it displayed before.
        if (Utils.isNullOrEmpty(getItem(idx).getIconUrl())) {
            holder.imgIcon.setVisibility(View.GONE);
        } else {
            holder.imgIcon.setVisibility(View.VISIBLE);
            ComponentLookup.getComponent(mContext).load(getItem(idx).getIconUrl().replace("/75/", "/140/")).apply(options).into(holder.imgIcon);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the first seed of the entry is used. Its type is mapped through
        // RadioSeedType.getValue and passed by constant name, with the seed id turned into a
        // string.
        int tag = (Integer)view.getTag();

        mListener.onStartRadio(RadioSeedType.getValue(getItem(tag).getSeeds()[0].getSeedType()).name(), String.valueOf(getItem(tag).getSeeds()[0].getSeedId()));
    }
}
