/*
 * Keeps references to the widgets of one album entry in the feed list. They are looked up once
 * when the holder is built, so binding code reads them through getters instead of searching the
 * view tree on every bind. The holder reports view type 1.
 */
package app.feed.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavex.music.R;

public class AlbumFeedViewHolder extends BaseFeedViewHolder {
    private TextView actorNameText;
    private TextView fanOfText;
    private TextView hoursAgoText;
    private ImageView userPic;
    private ImageView albumCover;
    private ImageButton moreOptionsButton;
    private View shufflePlayView;
    private TextView artistTitleText;
    private TextView albumNameText;
    private LinearLayout parentLayout;

    /**
     * Each id must exist in the inflated row layout. findViewById returns null for an id it cannot
     * find, and the matching getter would then hand that null to the binding code.
     */
    public AlbumFeedViewHolder(View v) {
        super(v);
        parentLayout = v.findViewById(R.id.parentLayout);
        userPic = v.findViewById(R.id.userPic);
        albumCover = v.findViewById(R.id.picAlbumCover);
        fanOfText = v.findViewById(R.id.fanOf);
        hoursAgoText = v.findViewById(R.id.hoursAgo);
        artistTitleText = v.findViewById(R.id.txtArtistTitle);
        albumNameText = v.findViewById(R.id.albumName);
        moreOptionsButton = v.findViewById(R.id.moreOptions);
        shufflePlayView = v.findViewById(R.id.feedShuffleplay);
        actorNameText = v.findViewById(R.id.txtActorName);
    }

    public TextView getFanOfText() {
        return fanOfText;
    }

    public TextView getHoursAgoText() {
        return hoursAgoText;
    }

    public ImageView getUserPic() {
        return userPic;
    }

    public ImageView getAlbumCover() {
        return albumCover;
    }

    public TextView getAlbumNameText() {
        return albumNameText;
    }

    public TextView getArtistTitleText() {
        return artistTitleText;
    }

    public View getShufflePlayView() {
        return shufflePlayView;
    }

    public ImageButton getMoreOptionsButton() {
        return moreOptionsButton;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public TextView getActorNameText() {
        return actorNameText;
    }

    @Override
    protected int getViewType() {
        // This constant separates album rows from the other holders: track 0, artist 2, playlist
        // 3, user 4 and empty -1.
        return 1;
    }
}
