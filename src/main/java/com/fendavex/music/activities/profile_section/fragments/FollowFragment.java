/*
 * Lists the followers of a user or an artist, or the accounts a user follows, in pages of 20
 * fetched from ProfileService or ArtistService. onCreateView keeps the inflater. onActivityCreated
 * reads the intent extras that pick the subject and mode and fills a scrolling header with a title
 * and count. DoHeavyTask then fetches the first page in the background, and FinishTask binds it to
 * a FollowListAdapter and loads a blurred header image. Scrolling fades the action bar over the
 * header. Reaching the end while idle starts a FendavexAsynTask that appends the next page, using
 * users.size() as the offset.
 */
package com.fendavex.music.activities.profile_section.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.profile_section.FollowActivity;
import com.fendavex.music.common.ComponentLookup;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.images.ImageUtility;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.services.ProfileService;
import com.music.shared.services.utils.ArtistService;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.ui.pager.FollowListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FollowFragment extends PostLogedInFragment implements AbsListView.OnScrollListener, FollowActivity.IFollowListener {

    private LayoutInflater _inflater;
    private ListView followList;
    /**
     * Backs the adapter; loadMore appends to it, so its size is always the offset of the next
     * page.
     */
    private List<UserInfo> users;
    private boolean showFollowers;
    private UserInfo currentUser;
    private ArtistModel currentArtist;
    private FollowListAdapter _adapter;
    private View topView;
    int alpha = 0;
    /**
     * Set from each valid server page; an error or a no-argument callback from the paging task
     * clears it, and that stops further paging.
     */
    private boolean HasMore;
    /**
     * Keeps a second page request from starting while one is still running.
     */
    private boolean _loadingInProgress = false;

    /**
     * Asks for 20 items starting at users.size(), so with 40 loaded it requests items 40 to 59. An
     * exception, an error result or an empty page yields an empty list. HasMore changes only when
     * a result was parsed.
     */
    private List<UserInfo> loadMore() {
        try {
            AjaxResult<MobilePager<UserInfo>> result = null;
            // In followers mode the user wins over the artist when both are given; following mode
            // always uses the user.
            if (showFollowers) {
                if (currentUser != null)
                    result = new ProfileService().getFollowers(currentUser.getUserId(), users.size(), 20);
                else if (currentArtist != null)
                    result = new ArtistService().getFollowers(currentArtist.getArtistInfo().getModuleId(), users.size(), 20);
            } else {
                result = new ProfileService().getFollowing(currentUser.getUserId(), users.size(), 20);
            }
            if (result != null && !result.hasError() && result.getResult() != null) {
                List<UserInfo> items = result.getResult().getItems();
                HasMore = result.getResult().getHasMore();
                if (items != null && items.size() > 0)
                    return items;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<UserInfo>();
    }

    private void showListLoadingMore(boolean show) {
        getView().findViewById(R.id.loadMoreProgressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Object DoHeavyTask() {
        try {
            AjaxResult<MobilePager<UserInfo>> result = null;
            if (showFollowers) {
                if (currentUser != null)
                    result = new ProfileService().getFollowers(currentUser.getUserId(), 0, 20);
                else if (currentArtist != null)
                    result = new ArtistService().getFollowers(currentArtist.getArtistInfo().getModuleId(), 0, 20);
            } else {
                result = new ProfileService().getFollowing(currentUser.getUserId(), 0, 20);
            }
            if (result != null && !result.hasError() && result.getResult() != null) {
                users = result.getResult().getItems();
                HasMore = result.getResult().getHasMore();
                return users;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.DoHeavyTask();
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        try {
            String url = null;
            // The user's image takes priority over the artist photo for the header background.
            if (currentUser != null)
                url = currentUser.getImageUrl();
            else if (currentArtist != null)
                url = currentArtist.getArtistInfo().getArtistPhoto();
            // Blurred image as header background
            if (!Utils.isNullOrEmpty(url))
                ComponentLookup.getComponent(getActivity()).asBitmap().load(url)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    ((ImageView) getActivity().findViewById(R.id.imgHeaderBackground)).setImageBitmap(ImageUtility.stackBlur(resource, 10));
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            // The adapter is only created for a non-empty first page; otherwise the list shows
            // just the header.
            if (users != null && users.size() > 0) {
                // True only when no artist is given and the user is missing or is not the
                // signed-in account. An artist's list or your own list keeps the button.
                boolean hideUnfollowButton = currentArtist == null
                        && (currentUser == null || !currentUser.getUserId().equals(userSettings.getUserId()));
                _adapter = new FollowListAdapter(getActivity(), users, this, hideUnfollowButton);
                followList.setAdapter(_adapter);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            currentUser = (UserInfo)getActivity().getIntent().getParcelableExtra(FollowActivity.EXTRA_SELECTED_USER);
            currentArtist = (ArtistModel) getActivity().getIntent().getParcelableExtra(FollowActivity.EXTRA_SELECTED_ARTIST);
            showFollowers = getActivity().getIntent().getBooleanExtra(FollowActivity.EXTRA_SHOW_FOLLOWERS, false);
            followList = (ListView)getActivity().findViewById(R.id.followList);
            followList.setOnScrollListener(this);
            // The header is added as a list header, so it scrolls with the rows and can be spotted
            // in onScroll.
            topView = _inflater.inflate(R.layout.f_follow_list_header, null);
            followList.addHeaderView(topView);
            View headerView = topView.findViewById(R.id.headerView);
            // The header takes 30% of the screen height; for example, a 1920 px screen gives a 576
            // px header.
            headerView.getLayoutParams().height = Math.round(Helpers.getScreenHeight(getActivity()) * 0.3f);

            String title = "";
            int number = 0;
            // A user shows fans or following to match the mode, while an artist always shows its
            // fans count.
            if (currentUser != null) {
                title = currentUser.getNickname();
                if (showFollowers)
                    number = currentUser.getNumberOfFans();
                else
                    number = currentUser.getNumberOfFollowing();
            }
            else if (currentArtist != null) {
                title = currentArtist.getArtistInfo().getArtistName();
                number = currentArtist.getArtistInfo().getFansCount();
            }
            ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(title);

            ((TextView)topView.findViewById(R.id.txtFollowStatusNumber)).setText(String.valueOf(number));
            String prompt = "";
            // The singular label is used only when the count is exactly 1, so 0 and 2 both get the
            // plural.
            if (showFollowers)
                prompt = number == 1 ? getString(R.string.followersSingular) : getString(R.string.followersPlural) ;
            else
                prompt = getString(R.string.followingLabel);
            ((TextView)topView.findViewById(R.id.txtFollowStatusPrompt)).setText(prompt);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because onActivityCreated inflates the list header with it.
        _inflater = inflater;
        return inflater.inflate(R.layout.f_following_layout, null);
    }

    @Override
    public void onDestroy() {
        try {
            users = null;
            _inflater = null;
            topView = null;
            followList = null;
            userSettings = null;
            packageSettings = null;
            log = null;
            currentUser = null;
            currentArtist = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onFollowAction(int position, boolean isFollowing) {
        try {
            if (currentUser == null || !currentUser.getUserId().equals(userSettings.getUserId()))
                return;
            // Unfollowing from the own "following" list removes the entry
            if (!showFollowers && !isFollowing) {
                users.remove(position);
                _adapter.notifyDataSetChanged();
                currentUser.setNumberOfFollowing(currentUser.getNumberOfFollowing() - 1);
                ((TextView)topView.findViewById(R.id.txtFollowStatusNumber)).setText(String.valueOf(currentUser.getNumberOfFollowing()));
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        try {
            View c = followList.getChildAt(0);
            int toolbarHeight = topView.getHeight();
            if (c == null || c.getId() != R.id.headerContainer)
                ((BaseFendavexActivity)getActivity()).getActionBarHelper().showActionBar();
            else {
                int scrollY = Math.abs(c.getTop());
                ((BaseFendavexActivity)getActivity()).getActionBarHelper().fadeActionBar(toolbarHeight, scrollY, true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        try {
            if (!HasMore)
                return;
            if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                return;
            // _inUse is static, so the guard is shared by every FollowFragment instance; the load
            // check runs only when the count was zero before this call.
            if (_inUse.getAndIncrement() > 0)
                return;
            // With 20 users loaded, this fires once position 19 or later is the last visible one.
            if (followList.getLastVisiblePosition() >= users.size() - 1)
                if (!_loadingInProgress) {
                    _loadingInProgress = true;
                    log.info("start loading more ... ");
                    showListLoadingMore(true);
                    // The task runs loadMore in the background. The list callback appends the
                    // rows. The exception callback and the no-argument callback both hide the
                    // spinner, release the lock and stop paging.
                    new FendavexAsynTask<>(new Func0<List<UserInfo>>() {
                        @Override
                        public List<UserInfo> call() {
                            return loadMore();
                        }
                    }, new Action1<List<UserInfo>>() {
                        @Override
                        public void call(List<UserInfo> newItems) {
                            // An empty page leaves the list unchanged; the HasMore value set by
                            // loadMore decides whether another attempt can happen.
                            if (users != null && newItems.size() > 0) {
                                users.addAll(newItems);
                                _adapter.notifyDataSetChanged();
                            }
                            showListLoadingMore(false);
                            _loadingInProgress = false;
                        }
                    }, new Action1<Exception>() {
                        @Override
                        public void call(Exception exception) {
                            showListLoadingMore(false);
                            _loadingInProgress = false;
                            HasMore = false;
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            showListLoadingMore(false);
                            _loadingInProgress = false;
                            HasMore = false;
                        }
                    }).execute();
            }
            // Released right after the task is scheduled, not when it finishes; _loadingInProgress
            // covers the time the task is running.
            _inUse.getAndDecrement();
        }
        catch (Exception ex) {
            _inUse.getAndDecrement();
            ex.printStackTrace();
        }
    }

    private static AtomicInteger _inUse = new AtomicInteger(0);

}
