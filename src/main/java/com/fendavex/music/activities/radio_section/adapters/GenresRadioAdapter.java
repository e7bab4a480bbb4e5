/*
 * Feeds a list-style widget with genres shown as radio rows, each with a name, a background image
 * and an icon. Rows are reused through a ViewHolder stored in the row's tag. The clickable views
 * carry the row position as their tag. A tap turns the genre at that position into a radio start
 * request of seed type Tag, with the genre id as the seed.
 */
package com.fendavex.music.activities.radio_section.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.radio.RadioSeedType;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GenresRadioAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context mContext;
	private List<GenreInfo> mList;
	private IBaseFragmentListener mListener;
	private LayoutInflater mInflater;
	
	public GenresRadioAdapter (Context context, List<GenreInfo> list, IBaseFragmentListener listen) {
		mContext = context;
		mList = list;
		mListener = listen;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private static class ViewHolder {
		private TypefacedTextView tvRadioName;
		private ImageView imgIcon;
		private ImageView imgMask;
		private RelativeLayout ltParent;
	}
	
	@Override
	public int getCount() {
		// A null list reports no rows, so getView and getItem are never asked for a position.
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public GenreInfo getItem(int arg0) {
		return (mList != null) ? mList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		ViewHolder holder;
		
		// Only a newly inflated row looks up its children and registers this adapter for clicks;
		// later calls take the holder back from the row's tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.base_radio_adapter_item, null);
			holder = new ViewHolder();
			holder.tvRadioName = (TypefacedTextView)view.findViewById(R.id.txtRadioName);
			holder.imgIcon = (ImageView)view.findViewById(R.id.radio_adapter_icon_img);
			holder.imgMask = (ImageView)view.findViewById(R.id.radio_adapter_bg_img);
			holder.ltParent = (RelativeLayout)view.findViewById(R.id.radio_adapter_parent);
			holder.ltParent.setOnClickListener(this);
			holder.imgMask.setOnClickListener(this);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Images load first, then the position tags are refreshed. Both happen on every call, so a
		// reused row ends up tagged with its current index.
		fixImages(holder, idx);
		
		holder.ltParent.setTag(idx);
		holder.imgMask.setTag(idx);

		holder.tvRadioName.setText(getItem(idx).getName());
		return view;
	}
	
	// Request larger renditions than the 75px paths the service returns
	private void fixImages(ViewHolder holder, int idx) {
		// New options are built on every bind and carry no placeholder. The background request
		// gets the radio placeholder explicitly, while the icon request gets none.
		RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();
		ImageRequestBuilder<Drawable> requestBuilder = ComponentLookup.getComponent(mContext).load(getItem(idx).getImageUrl().replace("/75/", "/200/")).apply(options);
		requestBuilder.placeholder(ArtworkDefaults.getRadioPlaceholder(mContext));
		requestBuilder.into(holder.imgMask);

        // The icon is always shown and loaded, with /75/ rewritten to /140/ in the URL.
        ComponentLookup.getComponent(mContext).load(getItem(idx).getIconUrl().replace("/75/", "/140/")).apply(options).into(holder.imgIcon);
	}
	
	@Override
	public void onClick(View view) {
		int idx = (Integer)view.getTag();
		// Every genre starts a radio seeded by type Tag, with the genre id converted to a string.
		mListener.onStartRadio(RadioSeedType.Tag.name(), String.valueOf(getItem(idx).getGenreId()));
	}
}
