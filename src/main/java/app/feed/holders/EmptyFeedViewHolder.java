/*
 * Holder for a feed row that binds no widgets; it reports view type -1.
 */
package app.feed.holders;

import android.view.View;

public class EmptyFeedViewHolder extends BaseFeedViewHolder {
    public EmptyFeedViewHolder(View v) {
        super(v);
    }

    @Override
    protected int getViewType() {
        return -1;
    }
}
