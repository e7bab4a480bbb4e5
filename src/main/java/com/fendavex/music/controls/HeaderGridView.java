/*
 * Extends GridView so header views can sit above the grid items. addHeaderView and
 * removeHeaderView maintain the headers list, which the inner wrapper adapter reads on every call
 * to map positions: the first headers.size() times columns positions belong to headers, and later
 * positions are shifted down to the set adapter. Each header sits in a FullWidthLayout measured at
 * the grid's content width, and the rest of its row is filled with invisible cells of the header's
 * measured height. Header changes reach the grid through the wrapper's own observable.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items. Each header fills a whole row, so it takes
 * getNumColumns() positions: with two columns and one header, the first item is at position 2.
 * getAdapter returns the adapter that was set, not the wrapper that adds the header rows.
 */
public class HeaderGridView extends GridView {

	/**
	 * Headers in display order; the wrapper reads this list live, so add and remove each follow
	 * their change with notifyDataSetChanged.
	 */
	private final ArrayList<HeaderInfo> headers = new ArrayList<HeaderInfo>();
	private ListAdapter adapter;
	/**
	 * Null until setAdapter runs, so notifyDataSetChanged does nothing and getItemAtPosition
	 * returns null before then.
	 */
	private HeaderViewGridAdapter wrapper;

	private static class HeaderInfo {
		View view;
		FrameLayout container;
	}

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		HeaderInfo info = new HeaderInfo();
		info.view = v;
		info.container = new FullWidthLayout(getContext());
		// A header added before setAdapter still shows, because the wrapper reads the list when
		// asked for counts and views; the notify below then has no wrapper to reach.
		info.container.addView(v);
		headers.add(info);
		notifyDataSetChanged();
	}

	public boolean removeHeaderView(View v) {
		for (int i = 0; i < headers.size(); i++) {
			HeaderInfo info = headers.get(i);
			// Compares by reference, not equals, so only the entry holding this exact view
			// matches.
			if (info.view == v) {
				// Detaching the view from its container lets it be added again later, here or to
				// another parent.
				info.container.removeView(v);
				headers.remove(i);
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Each call builds a fresh wrapper; a null adapter still gets one, which shows only the
		// headers.
		wrapper = new HeaderViewGridAdapter(adapter);
		super.setAdapter(wrapper);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public Object getItemAtPosition(int position) {
		// Positions are the wrapper's, so header rows count: a header's first cell returns its
		// view and its filler cells return null.
		return (wrapper == null || position < 0) ? null : wrapper.getItem(position);
	}

	/**
	 * Redraws the grid after the items or their state changed.
	 */
	public void notifyDataSetChanged() {
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		// Keeps the count at one or more so the divisions and modulos on positions never divide by
		// zero.
		return Math.max(1, getNumColumns());
	}

	/**
	 * Lays a header out across the grid's full width instead of one column.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Forces the width to the grid's content width, ignoring the single-column width
			// GridView offers; the height spec passes through so the header picks its own height.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Puts numColumns positions per header (the header, then empty cells of its height) before
	 * the items of the adapter that was set.
	 */
	private class HeaderViewGridAdapter extends BaseAdapter {
		/**
		 * Its own observable lets header changes be announced without the set adapter changing.
		 */
		private final DataSetObservable observable = new DataSetObservable();
		private final ListAdapter adapter;

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int headerPositions() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerPositions() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			int headerPositions = headerPositions();
			if (position < headerPositions) {
				// With three columns and two headers, positions 0 and 3 return the views of
				// headers 0 and 1, and 1, 2, 4 and 5 return null.
				return position % columns() == 0 ? headers.get(position / columns()).view : null;
			}
			return adapter == null ? null : adapter.getItem(position - headerPositions);
		}

		@Override
		public long getItemId(int position) {
			int headerPositions = headerPositions();
			if (position < headerPositions || adapter == null) {
				return -1;
			}
			return adapter.getItemId(position - headerPositions);
		}

		@Override
		public boolean hasStableIds() {
			return adapter != null && adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any header makes this false, because header cells are never enabled.
			return headers.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
		}

		@Override
		public boolean isEnabled(int position) {
			int headerPositions = headerPositions();
			if (position < headerPositions) {
				return false;
			}
			return adapter != null && adapter.isEnabled(position - headerPositions);
		}

		@Override
		public int getViewTypeCount() {
			// Header cells report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which AbsListView does not
			// recycle, so only the set adapter's types are counted here.
			return adapter == null ? 1 : adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int headerPositions = headerPositions();
			if (position < headerPositions) {
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return adapter == null ? 0 : adapter.getItemViewType(position - headerPositions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerPositions = headerPositions();
			if (position < headerPositions) {
				HeaderInfo info = headers.get(position / columns());
				if (position % columns() == 0) {
					return info.container;
				}
				// Filler cells are made new on each call and copy the header's last measured
				// height so the row lines up.
				View filler = new View(parent.getContext());
				filler.setVisibility(View.INVISIBLE);
				filler.setMinimumHeight(info.container.getMeasuredHeight());
				return filler;
			}
			// Only reached with a non-null adapter, because with a null one getCount stops at
			// headerPositions.
			return adapter.getView(position - headerPositions, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
			if (adapter != null) {
				// Registering with both means changes from the set adapter or from the header list
				// each reach the grid.
				adapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			if (adapter != null) {
				adapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			observable.notifyChanged();
		}
	}
}
