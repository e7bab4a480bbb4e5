/*
 * Composite layout inflated with a title, a FixedGridView, a FixedListView and a more button;
 * callers fill the grid or the list through the getters. Once registered on an Otto bus, the two
 * subscribe methods refresh the list's adapter when download progress or completion events arrive.
 * They hop to the main thread through a Handler created during inflation, so events from any
 * thread end up updating the UI thread.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.pager.BaseTrackAdapter;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.music.shared.model.application.TrackModel;

import com.squareup.otto.Subscribe;

/**
 * A view which groups related items in a grid and a list and provides a more button
 */
public class GroupedItemsView extends RelativeLayout {

    private FixedGridView itemsGrid;
    private FixedListView itemsList;
    private TextView groupTitleView;
    private Button moreButton;
    /**
     * Created on the context's main looper, so the runnables posted through postToUiThread run on
     * the UI thread whichever thread delivered the event.
     */
    private Handler handler = null;

    public GroupedItemsView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates into this layout, so the findViewById lookups below find the children of the
        // inflated layout.
        RelativeLayout.inflate(getContext(), R.layout.f_grouped_items_view, this);
        handler = new Handler(context.getMainLooper());
        groupTitleView = (TextView) findViewById(R.id.txtGroupTitle);
        itemsGrid = (FixedGridView) findViewById(R.id.relatedItemsGrid);
        itemsList = (FixedListView) findViewById(R.id.relatedItemsList);
        moreButton = (Button) findViewById(R.id.btnMore);
    }

    /**
     * Gets this view's grid view
     */
    public FixedGridView getItemsGrid() {
        // Fetching the grid has the side effect of making it visible, so a caller that only uses
        // the list leaves the grid hidden as the layout set it.
        if (itemsGrid.getVisibility() != View.VISIBLE)
            itemsGrid.setVisibility(View.VISIBLE);
        return itemsGrid;
    }

    /**
     * Gets this view's list view
     */
    public FixedListView getItemsList() {
        if (itemsList.getVisibility() != View.VISIBLE)
            itemsList.setVisibility(View.VISIBLE);
        return itemsList;
    }

    /**
     * Gets this view's more button
     */
    public Button getMoreButton() {
        return moreButton;
    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder holder) {
        if (itemsList.getAdapter() == null)
            return;
        // Assumes the list adapter is a BaseTrackAdapter; only the adapter is refreshed, not the
        // event's value.
        postToUiThread(() -> ((BaseTrackAdapter) itemsList.getAdapter()).notifyDataSetChanged());
    }

    @Subscribe
    public void onTrackProgressUpdated(DownloadHolder holder) {
        if (itemsList.getAdapter() == null)
            return;
        // A linear scan stops at the first item whose track id equals the download's track id.
        // Every item must be a TrackModel.
        for (int i = 0; i < itemsList.getAdapter().getCount(); i++) {
            TrackModel trackModel = (TrackModel) itemsList.getAdapter().getItem(i);
            if (trackModel.getTrackInfo().getTrackId() == holder.getDownload().getTrackId()) {
                trackModel.setDownloadInfo(holder.getDownload());
                break;
            }
        }
        // The adapter is refreshed even when no item matched, so rows redraw on every progress
        // event.
        postToUiThread(() -> ((BaseTrackAdapter) itemsList.getAdapter()).notifyDataSetChanged());
    }


    /**
     * Sets this view's title
     *
     * @param title - The group title to set
     */
    public void setGroupTitle(String title) {
        this.groupTitleView.setText(title);
    }

    public GroupedItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void postToUiThread(Runnable runnable) {
        this.handler.post(runnable);
    }
}
