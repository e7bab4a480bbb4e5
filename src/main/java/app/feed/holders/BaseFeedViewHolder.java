/*
 * Base for every feed list holder; each subclass returns a fixed integer that names its row kind.
 */
package app.feed.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseFeedViewHolder extends RecyclerView.ViewHolder {
    BaseFeedViewHolder(View v) {
        super(v);
        // The returned value is discarded.
        getViewType();
    }

    protected abstract int getViewType();
}
