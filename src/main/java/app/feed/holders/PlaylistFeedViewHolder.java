/*
 * Keeps references to the widgets of one playlist entry in the feed list: cover photo, name, play
 * view and options button. They are looked up once in the constructor so binding code reaches them
 * through getters. The holder reports view type 3.
 */
package app.feed.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavex.music.R;

public class PlaylistFeedViewHolder extends BaseFeedViewHolder {
    private TextView actorNameText;
    private TextView fanOfText;
    private TextView hoursAgoText;
    private ImageView userPic;
    private ImageView playlistPhoto;
    private View feedPlaylistPlay;
    private ImageButton moreOptionsButton;
    private TextView playlistNameText;
    private LinearLayout parentLayout;

    /**
     * The play control is stored as a plain View under id feedPlaylistplay, so callers can attach
     * listeners but cannot use button-specific methods. A missing id leaves its field null.
     */
    public PlaylistFeedViewHolder(View v) {
        super(v);
        parentLayout = v.findViewById(R.id.parentLayout);
        userPic = v.findViewById(R.id.userPic);
        playlistPhoto = v.findViewById(R.id.picPlaylistPhoto);
        fanOfText = v.findViewById(R.id.fanOf);
        hoursAgoText = v.findViewById(R.id.hoursAgo);
        feedPlaylistPlay = v.findViewById(R.id.feedPlaylistplay);
        moreOptionsButton = v.findViewById(R.id.moreOptions);
        playlistNameText = v.findViewById(R.id.playlistName);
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

    public View getPlaylistPlay() {
        return feedPlaylistPlay;
    }

    public ImageButton getMoreOptionsButton() {
        return moreOptionsButton;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public ImageView getPlaylistPhoto() {
        return playlistPhoto;
    }

    public TextView getPlaylistNameText() {
        return playlistNameText;
    }

    public TextView getActorNameText() {
        return actorNameText;
    }

    @Override
    protected int getViewType() {
        // View type 3 marks playlist rows; the other holders use 0, 1, 2, 4 and -1.
        return 3;
    }
}
