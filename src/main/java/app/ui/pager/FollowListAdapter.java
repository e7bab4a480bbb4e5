/*
 * Binds a list of user profiles to rows with a name, photo and follow toggle for an Android list
 * view. Each row view and its follow button carry the row position as a tag. The shared row click
 * listener and each follow listener use that tag to find the user in the same list that getCount
 * and getItem read. Tapping a row opens that user's profile. Tapping the toggle flips the viewer's
 * fan flag locally, sends the change on a background thread, reports it to the follow listener and
 * shows a toast.
 */
package app.ui.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.profile_section.FollowActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.music.shared.ioc.Factory;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.services.SocialService;
import com.music.shared.settings.IUserSettings;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.UUID;

public class FollowListAdapter extends BaseAdapter {

    private Context 						context;
    private List<UserInfo> 					users;
    private FollowActivity.IFollowListener 	followListener;
    /**
     * Passed on to the profile screen when a row is opened, so that screen gets the same follow
     * setting.
     */
    private boolean 						followEnabled = true;
    /**
     * Read once when the class loads; its user id marks the signed-in viewer, whose own row gets a
     * disabled follow button.
     */
    private static IUserSettings 			settings = Factory.get(IUserSettings.class);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the position set by getView; a view without a tag is ignored.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    UserInfo user = users.get(position);
                    if (user != null) {
                        // The context must be a PostLogedInActivity; otherwise the cast throws and
                        // the error is only printed.
                        NavigationHelper.startProfileActivity((PostLogedInActivity) context, false, user, followEnabled);
	                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @param context The context
     * @param users The users
     * @param followListener The follow listener
     * @param followEnabled Whether follow is enabled
     */
    public FollowListAdapter(Context context, List<UserInfo> users, FollowActivity.IFollowListener followListener, boolean followEnabled) {
        this.context = context;
        this.users = users;
        this.followListener = followListener;
        this.followEnabled = followEnabled;
    }

	/**
	 * Returns the number of items in the adapter
	 */
	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	/**
	 * Returns the object at the given position
	 */
	@Override
	public UserInfo getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	/**
	 * Returns the position as an item ID
	 */
	@Override
	public long getItemId(int position) {
		// IDs are plain positions, so they change when the list is reordered.
		return position;
	}

	/**
	 * Returns the view for the item at the given position
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo user = getItem(position);
		
		if (convertView == null) {
			// The shared row click listener is attached only when a row is inflated, because a
			// recycled view already carries it.
			convertView = new SoftReference<>(View.inflate(context, R.layout.i_user_following, null)).get();
			convertView.setOnClickListener(clickListener);
		}

		// Re-tagged on every bind, since a recycled view may have shown another position.
		convertView.setTag(position);

		ToggleButton btnFollow = (ToggleButton) convertView.findViewById(R.id.btnFollow);
		btnFollow.setTag(position);

		TextView username = (TextView) convertView.findViewById(R.id.txtUsername);
		username.setText(user.getNickname());

		ImageView userPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);

		ComponentLookup.getComponent(this.context)
			.load(user.getImageUrl())
			// define placeholder image
			.apply(
					new com.bumptech.glide.request.RequestOptions()
					.dontAnimate()
					.placeholder(ArtworkDefaults.getArtistPlaceholder(this.context))
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
					.dontTransform()
			)
			// download into target ImageView
			.into(userPhoto);

		btnFollow.setChecked(user.getViewerIsFan());

		if(user.getCanBeFollowed()) {
			btnFollow.setVisibility(View.VISIBLE);
		} else {
			btnFollow.setVisibility(View.GONE);
		}

		// A new listener replaces the previous one on each bind. It reads the position from the
		// button tag rather than from the captured position.
		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// toggle follow
					Integer position = (Integer)v.getTag();
					final UserInfo user = users.get(position);
					
					// Example: a user with viewerIsFan true gives follow false, so the service
					// call unfollows and the toast uses the not-following text.
					final boolean follow = !user.getViewerIsFan();
					final UUID userId = user.getUserId();

					// The network call runs off the UI thread and its failure is only printed. The
					// local flag, the listener and the toast below do not wait for it.
					new Thread(new Runnable() {
						@Override
						public void run () {
							try {
								new SocialService().fanItem(userId, ModuleType.AC_Profiles.toString(), follow);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).start();

					user.setViewerIsFan(follow);
					
					followListener.onFollowAction(position, follow);
					
					// show message
					String message;
					if (follow) {
						message = context.getString(R.string.youAreFollowingMsg) + " " + user.getNickname();
					} else {
						message = context.getString(R.string.youAreNotFollowingMsg) + " " + user.getNickname();
					}
					
					Toast toast = CustomToastFactory.createCustomToast(context, message, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The viewer cannot follow themselves, so on their own row the toggle is disabled (its
		// visibility is still set by canBeFollowed above).
		if (user.getUserId().equals(settings.getUserId())) {
			btnFollow.setEnabled(false);
		} else {
			btnFollow.setEnabled(true);
		}
		
		return convertView;
	}
}
