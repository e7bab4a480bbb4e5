/*
 * Keeps references to the widgets of one track entry in the feed list. Besides cover, track and
 * artist texts, the row carries a like toggle, a play button, an options button and a
 * RelativeLayout that groups the actions. All are looked up once in the constructor and exposed
 * through getters. The holder reports view type 0.
 */
package app.feed.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendavex.music.R;

public class TrackFeedViewHolder extends BaseFeedViewHolder {
    private TextView actorNameText;
    /**
     * Container for the row's action controls; binding code can get at it through getActionsView,
     * for example to show or hide the controls together.
     */
    private RelativeLayout actionsView;
    private TextView fanOfText;
    private TextView hoursAgoText;
    private ImageView userPic;
    private ImageView trackCover;
    private ToggleButton likeToggle;
    private ImageButton playButton;
    private ImageButton moreOptionsButton;
    private TextView artistTitleText;
    private TextView artistNameText;
    private TextView trackNameText;
    private LinearLayout parentLayout;

    /**
     * The like toggle uses id f_player_like_tgl and the play button feedtrackplay, so those ids
     * must also exist in the feed track layout. A missing id leaves the field null.
     */
    public TrackFeedViewHolder(View v) {
        super(v);
        parentLayout = v.findViewById(R.id.parentLayout);
        moreOptionsButton = v.findViewById(R.id.moreOptions);
        actionsView = v.findViewById(R.id.actionsView);
        playButton = v.findViewById(R.id.feedtrackplay);
        likeToggle = v.findViewById(R.id.f_player_like_tgl);
        userPic = v.findViewById(R.id.userPic);
        fanOfText = v.findViewById(R.id.fanOf);
        hoursAgoText = v.findViewById(R.id.hoursAgo);
        trackCover = v.findViewById(R.id.picTrackCover);
        artistTitleText = v.findViewById(R.id.txtArtistTitle);
        artistNameText = v.findViewById(R.id.artistName);
        trackNameText = v.findViewById(R.id.trackName);
        actorNameText = v.findViewById(R.id.txtActorName);
    }

    public TextView getFanOfText() {
        return fanOfText;
    }

    public RelativeLayout getActionsView() {
        return actionsView;
    }

    public TextView getHoursAgoText() {
        return hoursAgoText;
    }

    public ImageView getUserPic() {
        return userPic;
    }

    public TextView getArtistNameText() {
        return artistNameText;
    }

    public TextView getArtistTitleText() {
        return artistTitleText;
    }

    public ToggleButton getLikeToggle() {
        return likeToggle;
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    public ImageButton getMoreOptionsButton() {
        return moreOptionsButton;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }

    public ImageView getTrackCover() {
        return trackCover;
    }

    public TextView getTrackNameText() {
        return trackNameText;
    }

    public TextView getActorNameText() {
        return actorNameText;
    }

    @Override
    protected int getViewType() {
        // View type 0 marks track rows; the other holders use 1, 2, 3, 4 and -1.
        return 0;
    }
}
