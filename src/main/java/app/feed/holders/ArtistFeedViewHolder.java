/*
 * Keeps references to the widgets of one artist entry in the feed list, including a background
 * image, a mask view over it and a follow toggle. Everything is looked up once in the constructor
 * and exposed through plain getters. The holder reports view type 2.
 */
package app.feed.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendavex.music.R;

public class ArtistFeedViewHolder extends BaseFeedViewHolder {
    private TextView actorNameText;
    private TextView fanOfText;
    private TextView hoursAgoText;
    private ImageView userPic;
    private ImageView artistCover;
    private ImageView artistBackground;
    private ToggleButton followArtistButton;
    private View backgroundMask;
    private TextView artistTitleText;
    private LinearLayout parentLayout;

    public ArtistFeedViewHolder(View v) {
        super(v);
        // The fan-of label here uses id txtFanOf, while the album, playlist and track rows use
        // fanOf. A layout shared with those rows would leave fanOfText null.
        parentLayout = v.findViewById(R.id.parentLayout);
        artistBackground = v.findViewById(R.id.imgArtistBackground);
        userPic = v.findViewById(R.id.userPic);
        artistCover = v.findViewById(R.id.picArtistCover);
        fanOfText = v.findViewById(R.id.txtFanOf);
        hoursAgoText = v.findViewById(R.id.hoursAgo);
        artistTitleText = v.findViewById(R.id.txtArtistTitle);
        actorNameText = v.findViewById(R.id.txtActorName);
        followArtistButton = v.findViewById(R.id.btnFollowArtist);
        backgroundMask = v.findViewById(R.id.imgBackgroundMask);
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

    public ImageView getArtistCover() {
        return artistCover;
    }

    public TextView getArtistTitleText() {
        return artistTitleText;
    }

    public ImageView getArtistBackground() {
        return artistBackground;
    }

    public ToggleButton getFollowArtistButton() {
        return followArtistButton;
    }

    public View getBackgroundMask() {
        return backgroundMask;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public TextView getActorNameText() {
        return actorNameText;
    }

    @Override
    protected int getViewType() {
        // View type 2 marks artist rows; the other holders use 0, 1, 3, 4 and -1.
        return 2;
    }
}
