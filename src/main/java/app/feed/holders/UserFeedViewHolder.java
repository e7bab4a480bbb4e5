/*
 * Keeps references to the widgets of one user entry in the feed list: picture, actor and user
 * texts, a time label, a follow label and a follow toggle. They are looked up once in the
 * constructor. The holder reports view type 4.
 */
package app.feed.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendavex.music.R;

public class UserFeedViewHolder extends BaseFeedViewHolder {
    private TextView actorNameText;
    private TextView followText;
    private TextView userText;
    private TextView timeText;
    private ToggleButton followUserButton;
    private ImageView userPic;
    private LinearLayout parentLayout;

    /**
     * The time label here uses id txtTime, not the hoursAgo id of the other rows, so it is read
     * through getTimeText.
     */
    public UserFeedViewHolder(View v) {
        super(v);
        parentLayout = v.findViewById(R.id.parentLayout);
        userPic = v.findViewById(R.id.userPic);
        actorNameText = v.findViewById(R.id.txtActorName);
        followText = v.findViewById(R.id.txtFollow);
        timeText = v.findViewById(R.id.txtTime);
        userText = v.findViewById(R.id.txtUser);
        followUserButton = v.findViewById(R.id.btnFollowUser);
    }

    public TextView getFollowText() { return followText; }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getUserPic() {
        return userPic;
    }

    public TextView getActorNameText() {
        return actorNameText;
    }

    public ToggleButton getFollowUserButton() { return followUserButton; }

    public LinearLayout getParentLayout() { return parentLayout; }

    public TextView getUserText() {
        return userText;
    }

    @Override
    protected int getViewType() {
        // View type 4 marks user rows.
        return 4;
    }
}
