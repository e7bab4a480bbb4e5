/*
 * Shows the signed-in user's profile: a scrolling header with photo, blurred background, follower
 * counts, recent radio stations and password fields, above a paged list of recently played tracks.
 * DoHeavyTask gathers the first track page, the recent stations and the profile into fields.
 * FinishTask reads those fields, binds them to the views and attaches a scroll listener that fades
 * the action bar, hides or shows the mini player and appends further 40-track pages through
 * loadMore. Menu items open the edit-profile or change-password screens or request a password
 * reminder, each refused in offline mode. While resumed, the fragment takes download events from
 * the bus and refreshes the track adapter.
 */
package com.fendavex.music.activities.profile_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.change_password.ChangePasswordActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.profile_edit.EditProfileActivity;
import com.fendavex.music.activities.radio_section.adapters.GeneralRadioAdapter;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.ProfileService;
import com.music.shared.services.QueueService;
import com.music.shared.services.RadioService;

import app.ui.adapter.TrackListAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditor extends PostLogedInFragment {

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before it reads a photo
     * from the returned intent.
     */
    public final static int REQUEST_TAKE_USER_PHOTO = 4444;

    /**
     * Backing list for the track adapter; DoHeavyTask sets it and later pages from loadMore are
     * appended to it, so its size is also the offset of the next page.
     */
    private List<TrackModel> mRecentlyPlayedTracks;

    private List<RadioInfo> mRecentStationsList;

    /**
     * Holds one of the EditState constants; it starts at 0, which is STATE_VIEW. setForEdit writes
     * it and FinishTask reads it to pick the title.
     */
    private int mCurrentEditState;

    /**
     * Set once a photo comes back in onActivityResult, so a later FinishTask does not overwrite
     * that photo and its blurred background with the server image.
     */
    boolean photoEdited;

    private UserInfo myUser;

    /**
     * Null until DoHeavyTask or loadMore sets it. The scroll listener stops paging once it is
     * false.
     */
    private Boolean mHasMore;

    private View mTopView;
    private RelativeLayout mRecentStationsGroup;

    private TextView mTxtFollowers;
    private TextView mTxtFollowing;
    private TextView mTxtFollowersLabel;
    private TextView mRecentlyPlayedNoItems;

    private View mFollowLayout;
    private View mEditButtonsLayout;
    private View mChangePasswordLayout;

    private EditText mEditCurrentPassword;
    private EditText mEditNewPassword;
    private EditText mEditNewPasswordAgain;

    private ImageButton mBtnClearCurrentPass;
    private ImageButton mBtnClearNewPass;
    private ImageButton mBtnClearRetypedPass;
    private View mBtnFollowersLayout;
    private View mBtnFollowingLayout;

    private ImageView mImgProfileBackground;

    private PorterShapeImageView mImgUserPhoto;

    private ProgressBar mLoadMoreProgressBar;

    private ListView mRecentSongsListView;

    private GridView mRecentStationsGroupGrid;

    private View mMiniPlayer;

    private TrackListAdapter mAdapter;

    /**
     * First visible row seen on the previous onScroll call; comparing against it tells the scroll
     * direction.
     */
    private int mLastVisibleIndex = 0;

    /**
     * Guards against starting a second page request while one is running; all three callbacks of
     * the paging task clear it.
     */
    private boolean mLoadingInProgress = false;

    /**
     * GONE rather than INVISIBLE, so the progress bar takes no space while hidden.
     */
    private void showListLoadingMore(boolean show) {
        mLoadMoreProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the next page of recent tracks, up to 40, and maps each item to a TrackModel. If the
     * response is null, has an error or has no result, or if any mapping throws, it returns an
     * empty list and leaves mHasMore unchanged.
     */
    private List<TrackModel> loadMore() {
        try {
            // The offset is the number of tracks already held. For example, after the first page
            // of 40 the next request asks for items from offset 40.
            AjaxResult<MobilePager<MobileFullTrack>> response = new QueueService().getRecentTracks(mRecentlyPlayedTracks.size(), 40);
            if (response != null && !response.hasError() && response.getResult() != null) {
                mHasMore = response.getResult().getHasMore();
                return new Utils<MobileFullTrack, TrackModel>().map(response.getResult().getItems(), new Func1<MobileFullTrack, TrackModel>() {
                    @Override
                    public TrackModel call(MobileFullTrack model) {
                        try {
                            return _musicDal.createTrackModel(model, null);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            // Rethrowing makes one bad item fail the whole page; the outer catch
                            // then turns the failure into an empty list.
                            throw ex;
                        }

                    }
                });
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Integer codes for the three header modes that setForEdit switches between. Only STATE_VIEW
     * is public.
     */
    public class EditState {
        public static final int STATE_VIEW = 0;
        static final int STATE_EDIT_DETAILS = 1;
        static final int STATE_CHANGE_PASSWORD = 2;
    }

    /**
     * Opens the profile edit screen, or in offline mode shows a short toast and returns without
     * navigating.
     */
    private void openEditProfile() {

        try {

            if (userSettings.isOffline()) {
                //Not available for offline mode
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the change-password screen, with the same offline guard as openEditProfile.
     */
    private void openPasswordChangeLayout() {
        try {

            if (userSettings.isOffline()) {
                //Not available for offline mode
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }

            NavigationHelper.gotoActivity(getActivity(), ChangePasswordActivity.class,  false , 0);

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the authentication service to send a reminder for the stored username and shows the
     * outcome in a dialog. The network call runs inside FendavexAsynTask while the indeterminate
     * progress is shown. The success, exception and timeout callbacks each dismiss the progress,
     * directly or through onTimeout.
     */
    private void retrievePassword() {
        try {

            if (userSettings.isOffline()) {
                //Not available for offline mode
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }


            // Started before the task runs. Each of the three callbacks below must dismiss it, or
            // the spinner stays up.
            startIndeterminateProgress();
            new FendavexAsynTask<>(new Func0<AjaxResult<String>>() {
                @Override
                public AjaxResult<String> call() {
                    // Runs on the worker side of FendavexAsynTask. The later callbacks handle the
                    // result, an exception and a timeout, in that order.
                    return new AuthenticationService().remindPassword(userSettings.getUsername().toString());
                }
            }, new Action1<AjaxResult<String>>() {
                @Override
                public void call(AjaxResult<String> result) {
                    try{
                        dismissIndeterminateProgress();
                        String popTitle = getString(R.string.passwordTitle);
                        String popMessage = null;
                        if (!result.hasError()) {
                            // The reply text is compared case-insensitively. "email" and "sms"
                            // pick their own messages, and any other text gets the default sent
                            // message.
                            if (result.getResult().toLowerCase().equals("email"))
                                popMessage = getString(R.string.passSentToEmail);
                            else if (result.getResult().toLowerCase().equals("sms"))
                                popMessage = getString(R.string.passSentToMobile);
                            else
                                popMessage = getString(R.string.passSentDefault);
                        } else {
                            // Error ids 21 and 16 each select a specific message, and every other
                            // error id falls back to the general error text.
                            if (result.getErrorId() == 21)
                                popMessage = getString(R.string.passNoemailormsisdn);
                            else if (result.getErrorId() == 16)
                                popMessage = getString(R.string.exceedLimit);
                            else
                                popMessage = getString(R.string.generalError);
                        }

                        GenericInformationDialogFragment dialogFragment = new GenericInformationDialogFragment()
                                .configure(popTitle, popMessage, "Ok");
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "retrieve-password");
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception ex) {
                    // An exception from the call shows a general error under a fixed "Password"
                    // title and tags the dialog with an empty string.
                    dismissIndeterminateProgress();
                    GenericInformationDialogFragment dialog = new GenericInformationDialogFragment()
                            .configure("Password", getString(R.string.generalError), "Ok");
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                }
            }, new Action0() {
                @Override
                public void call() {
                    // Timeout handling is shared with the fragment-level onTimeout, which
                    // dismisses the progress through the activity and shows a general error.
                    onTimeout();
                }
            }).execute();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills mRecentlyPlayedTracks, mHasMore, mRecentStationsList and myUser for FinishTask, and
     * returns myUser. If anything throws, including one track mapping, the remaining steps are
     * skipped and the base class result is returned.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            // First page: offset 0, up to 40 tracks. If the server reports an error or returns no
            // result, up to 30 locally stored tracks are used instead and paging is turned off.
            AjaxResult<MobilePager<MobileFullTrack>> recentFullTracksResult = new QueueService().getRecentTracks(0, 40);
            if(recentFullTracksResult.hasError()) {
                mRecentlyPlayedTracks = _musicDal.getLocalRecentTracks(30);
                mHasMore = false;
            }
            else if(recentFullTracksResult.getResult() != null) {
                mRecentlyPlayedTracks = new Utils<MobileFullTrack, TrackModel>()
                        .map(recentFullTracksResult.getResult().getItems(), new Func1<MobileFullTrack, TrackModel>() {
                            @Override
                            public TrackModel call(MobileFullTrack model) {
                                try {
                                    TrackModel trackModel =
                                            _musicDal.createTrackModel(model, null);
                                    return trackModel;
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                    throw ex;
                                }

                            }
                        });
                mHasMore = recentFullTracksResult.getResult().getHasMore();
            }
            else {
                mRecentlyPlayedTracks = _musicDal.getLocalRecentTracks(30);
                mHasMore = false;
            }

            // Stations and the fresh profile are only requested online. Stations are limited to 4,
            // which is also the count the More button below checks for.
            if(!userSettings.isOffline()) {
                AjaxResult<List<RadioInfo>> response = new RadioService().getRecentRadios( 4, null);
                if(response != null && response.getResult() != null)
                    mRecentStationsList = response.getResult();

                AjaxResult<UserInfo> node = new ProfileService().getProfile(userSettings.getUserId());
                if(node != null && !node.hasError())
                    myUser = node.getResult();
            }
            // Falls back to the user info held in settings when offline or when the profile
            // request failed, so FinishTask still has a user to show.
            if(myUser == null)
                myUser = userSettings.getUserInfo();

            return myUser;
        }
        catch(Exception ex) {ex.printStackTrace();}

        return super.DoHeavyTask();
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        try {
            if(myUser != null) {

                ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(myUser.getNickname());

                if(!photoEdited) {
                    // Glide loads the same URL twice: once straight into the round photo view, and
                    // once as a bitmap that is blurred for the background.
                    ComponentLookup.getComponent(getActivity()).load(myUser.getImageUrl())
                            .apply(new RequestOptions().dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(mImgUserPhoto);
                    ComponentLookup.getComponent(getActivity()).asBitmap()
                            .load(myUser.getImageUrl())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                            .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                // The downloaded bitmap is passed to stackBlur with 10 as its
                                // second argument, and the blurred copy becomes the header
                                // background.
                                mImgProfileBackground.setImageBitmap(ImageUtility.stackBlur(bitmap, 10));
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
                }


                mTxtFollowers.setText(String.valueOf(myUser.getNumberOfFans()));
                mTxtFollowing.setText(String.valueOf(myUser.getNumberOfFollowing()));

                // Only an exact count of 1 switches the label to the singular text; any other
                // count keeps the label set by the layout.
                if(myUser.getNumberOfFans() == 1)
                    mTxtFollowersLabel.setText(getString(R.string.followersSingular));

                if(mRecentlyPlayedTracks != null ) {
                    // The listener is attached before the adapter, so it is in place by the time
                    // rows first appear.
                    mRecentSongsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            try {
                                // Child 0 is the profile header only while the header is still on
                                // screen. Its negative top is how far the user has scrolled, which
                                // is passed with the top view height to fade the action bar. Once
                                // the header scrolls off, the action bar is shown fully.
                                View headerView = mRecentSongsListView.getChildAt(0);
                                if(headerView != null && headerView.getId() == R.id.profileHeader) {
                                    ((BaseFendavexActivity)getActivity()).getActionBarHelper().fadeActionBar(mTopView.getHeight(), Math.abs(headerView.getTop()), true);
                                }
                                else
                                    ((BaseFendavexActivity)getActivity()).getActionBarHelper().showActionBar();

                                // A growing first-visible index means scrolling down, which hides
                                // the mini player. A shrinking one brings the mini player back,
                                // but only if something is currently playing.
                                if(firstVisibleItem > mLastVisibleIndex) {
                                    //going down
                                    if (mMiniPlayer.getVisibility() == View.VISIBLE) {
                                        mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_out_bottom));
                                        mMiniPlayer.setVisibility(View.GONE);
                                    }
                                } else if (firstVisibleItem < mLastVisibleIndex) {
                                    //going up
                                    if (mMiniPlayer.getVisibility() == View.GONE && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                                        mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.pull_in_bottom));
                                        mMiniPlayer.setVisibility(View.VISIBLE);
                                    }
                                }

                                mLastVisibleIndex = firstVisibleItem;
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            try {
                                // Unboxes mHasMore. Once a short page, a local fallback, an error
                                // or a timeout sets it false, no further pages are requested.
                                if (!mHasMore)
                                    return;

                                if (scrollState == SCROLL_STATE_IDLE) {
                                    // A page is only requested when scrolling has stopped, the
                                    // last visible row has reached the end of the loaded tracks,
                                    // and no other request is running.
                                    if (mRecentSongsListView != null && mRecentSongsListView.getLastVisiblePosition() >= mRecentlyPlayedTracks.size() - 1 && !mLoadingInProgress) {
                                        mLoadingInProgress = true;
                                        log.debug("start loading more ... ");
                                        showListLoadingMore(true);
                                        new FendavexAsynTask<>(new Func0<List<TrackModel>>() {
                                            @Override
                                            public List<TrackModel> call() {
                                                return loadMore();
                                            }
                                        }, new Action1<List<TrackModel>>() {
                                            @Override
                                            public void call(List<TrackModel> tracks) {
                                                // New tracks are appended to mRecentlyPlayedTracks,
                                                // the list passed to the adapter, and the adapter is
                                                // told to redraw. An empty page still clears the
                                                // loading state.
                                                if (mRecentlyPlayedTracks != null && tracks.size() > 0) {
                                                    mRecentlyPlayedTracks.addAll(tracks);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                showListLoadingMore(false);
                                                mLoadingInProgress = false;
                                            }
                                        }, new Action1<Exception>() {
                                            @Override
                                            public void call(Exception aVoid) {
                                                showListLoadingMore(false);
                                                mLoadingInProgress = false;
                                                // After an exception, paging is turned off for good,
                                                // so a failing request is not retried on every
                                                // scroll stop.
                                                mHasMore = false;
                                            }
                                        }, new Action0() {
                                            @Override
                                            public void call() {
                                                showListLoadingMore(false);
                                                mLoadingInProgress = false;
                                                mHasMore = false;
                                            }
                                        }).execute();

                                    }

                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                    // The fragment is passed to the adapter along with the track list.
                    mAdapter = new TrackListAdapter((PostLogedInActivity)getActivity(), mRecentlyPlayedTracks, ProfileEditor.this);
                    mRecentSongsListView.setAdapter(mAdapter);
                }
                if(mRecentStationsList != null && mRecentStationsList.size() > 0) {
                    // The grid height depends on the station count: one or two stations use 170
                    // and three or four use 340. That value is scaled by the display density
                    // before it is set. For example, 3 stations give 340.
                    int recentStationsHeight = 170;
                    if (mRecentStationsList.size() > 2) {
                        recentStationsHeight = 340;
                    }

                    mRecentStationsGroup.setVisibility(View.VISIBLE);
                    mRecentStationsGroupGrid.getLayoutParams().height = com.music.shared.auxilliary.Utils.scaleRound(getResources().getDisplayMetrics().density, recentStationsHeight);
                    mRecentStationsGroupGrid.setAdapter(new GeneralRadioAdapter(getActivity(), mRecentStationsList, ProfileEditor.this));

                    (getActivity().findViewById(R.id.btnMore)).setOnClickListener(view -> {
                        try{
                            // The More button only navigates when the full 4 stations were
                            // returned; with fewer it does nothing.
                            if(mRecentStationsList != null && mRecentStationsList.size() >= 4)
                                NavigationHelper.startMoreItemsActivity(getActivity(), 45, myUser.getUserId().toString(), myUser.getNickname(), false);
                        }
                        catch(Exception ex) {ex.printStackTrace();}
                    });
                }
                else
                    mRecentStationsGroup.setVisibility(View.GONE);

                // The empty-state text appears only when there are no tracks and also no stations.
                if(mRecentlyPlayedTracks.size() < 1 && (mRecentStationsList == null || mRecentStationsList.size() < 1)) {
                    mRecentlyPlayedNoItems.setVisibility(View.VISIBLE);
                }
            }

            // Runs after the nickname title above, so an edit state chosen before loading finished
            // keeps its own title.
            switch(mCurrentEditState) {
                case EditState.STATE_EDIT_DETAILS:
                    ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle("Profile Edit");
                    break;
                case EditState.STATE_CHANGE_PASSWORD:
                    ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.changePassText));
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCurrentEditState() {
        return mCurrentEditState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header height is 70% of the screen width, for example 756 px on a 1080 px wide
        // screen. setForEdit restores the same ratio for the view state.
        mTopView.getLayoutParams().height = Math.round(Helpers.getScreenWidth(getActivity()) * (float)0.7);

        mMiniPlayer = (getActivity()).findViewById(R.id.master_player);

        ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle("Profile");

        mBtnFollowingLayout.setOnClickListener(view -> {
            try {

                if (userSettings.isOffline()) {
                    //Not available for offline mode
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The follow lists only open when their count is above zero; the boolean passed to
                // startFollowActivity picks followers (true) or following (false).
                if(myUser.getNumberOfFollowing() > 0)
                    NavigationHelper.startFollowActivity(getActivity(), myUser, false, false);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        });

        mBtnFollowersLayout.setOnClickListener(view -> {
            try {

                if (userSettings.isOffline()) {
                    //Not available for offline mode
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(myUser.getNumberOfFans() > 0)
                    NavigationHelper.startFollowActivity(getActivity(), myUser, true, false);

            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        });

        //Clear button clicks
        mBtnClearCurrentPass.setOnClickListener(view -> mEditCurrentPassword.setText(""));

        mBtnClearNewPass.setOnClickListener(view -> mEditNewPassword.setText(""));

        mBtnClearRetypedPass.setOnClickListener(view -> mEditNewPasswordAgain.setText(""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TAKE_USER_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                // Reads the Bitmap stored under the "data" extra and uses it for both the photo
                // and the blurred background, so the two always match.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                mImgUserPhoto.setImageBitmap(imageBitmap);
                mImgProfileBackground.setImageBitmap(ImageUtility.stackBlur(imageBitmap, 10));
                // Setting this keeps FinishTask from replacing the new photo with the server
                // image.
                photoEdited = true;
            }
            catch(Exception ex) {ex.printStackTrace();}
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //By setting to true onCreateOptionsMenu gets called for this fragment
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.f_profile_editor, container, false);

        mLoadMoreProgressBar = (ProgressBar)v.findViewById(R.id.loadMoreProgressBar);
        mRecentSongsListView = (ListView)v.findViewById(R.id.relatedItemsList);
        // The profile header is added as a list header, so it scrolls with the tracks. Its views
        // are then found through the list, because the header is not part of the inflated fragment
        // layout.
        View header = View.inflate(getActivity(), R.layout.f_profile_editor_header, null);
        mRecentSongsListView.addHeaderView(header);

        mTopView = mRecentSongsListView.findViewById(R.id.topLayout);
        mRecentStationsGroup = (RelativeLayout)mRecentSongsListView.findViewById(R.id.recentStationsLayout);
        mRecentStationsGroupGrid = (GridView)mRecentSongsListView.findViewById(R.id.relatedItemsGrid);
        mBtnFollowersLayout = mRecentSongsListView.findViewById(R.id.btnFollowersLayout);
        mBtnFollowingLayout = mRecentSongsListView.findViewById(R.id.btnFollowingLayout);
        mBtnClearCurrentPass = (ImageButton)mRecentSongsListView.findViewById(R.id.btnClearCurrentPass);
        mImgUserPhoto = (PorterShapeImageView) mRecentSongsListView.findViewById(R.id.imgUserPhoto);
        mEditCurrentPassword = (EditText)mRecentSongsListView.findViewById(R.id.editCurrentPassword);
        mEditNewPassword = (EditText)mRecentSongsListView.findViewById(R.id.editNewPassword);
        mEditNewPasswordAgain = (EditText)mRecentSongsListView.findViewById(R.id.editNewPasswordAgain);
        mBtnClearRetypedPass = (ImageButton)mRecentSongsListView.findViewById(R.id.btnClearRetypedPass);
        mBtnClearNewPass = (ImageButton)mRecentSongsListView.findViewById(R.id.btnClearNewPass);
        mImgProfileBackground = (ImageView)mRecentSongsListView.findViewById(R.id.imgProfileBackground);
        mFollowLayout = mRecentSongsListView.findViewById(R.id.followLayout);
        mEditButtonsLayout = mRecentSongsListView.findViewById(R.id.editButtonsLayout);
        mChangePasswordLayout = mRecentSongsListView.findViewById(R.id.changePasswordLayout);
        mTxtFollowers = (TextView)mRecentSongsListView.findViewById(R.id.txtFollowers);
        mTxtFollowing = (TextView)mRecentSongsListView.findViewById(R.id.txtFollowing);
        mTxtFollowersLabel = (TextView)mRecentSongsListView.findViewById(R.id.txtFollowersLabel);
        mRecentlyPlayedNoItems = (TextView)mRecentSongsListView.findViewById(R.id.recentlyPlayedNoItems);

        return v;
    }

    @Override
    public void onError(Exception ex) {
        try{
            ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
            GenericInformationDialogFragment dialog = new GenericInformationDialogFragment()
                    .configure(getString(R.string.passwordTitle), getString(R.string.generalError), getString(R.string.popOk_btn));
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
        catch (Exception exe) { exe.printStackTrace(); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routes the three profile menu actions. It returns true for every item, including ones it
        // does not handle.
        if(item.getItemId() == R.id.action_change_pass) {
            openPasswordChangeLayout();
        }
        else if (item.getItemId() == R.id.action_edit_profile) {
            openEditProfile();
        }
        else if (item.getItemId() == R.id.action_retrieve_pass) {
            retrievePassword();
        }
        return true;
    }

    @Override
    public void onPause(){
        // Unregistering on pause pairs with registering in onResume, so the @Subscribe handlers
        // below only get events while the fragment is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onTimeout() {
        try {
            ((PostLogedInActivity) getActivity()).dismissIndeterminateProgress();
            GenericInformationDialogFragment dialog = new GenericInformationDialogFragment()
                    .configure(getString(R.string.passwordTitle), getString(R.string.generalError), getString(R.string.popOk_btn));
            dialog.show(getActivity().getSupportFragmentManager(), "");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder completedId) {
        if (mAdapter != null) {
            // The adapter refresh is posted through runOnUiThread, because adapter changes must be
            // applied on the UI thread.
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(DownloadHolder downloadTracker) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getTrackInfo().getTrackId() ==
                        downloadTracker.getDownload().getTrackId()) {
                    mAdapter.getItem(i).setDownloadInfo(downloadTracker.getDownload());
                    break;
                }
            }
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Switches the header between modes. STATE_VIEW restores the 0.7-of-width header, a
     * transparent action bar and the follow and edit buttons, and clears all three password
     * fields. The edit and password states shrink the header to 0.55 of the width, for example 594
     * px on a 1080 px screen. They also hide the mini player if shown and tint the action bar.
     * Nothing changes if the activity has no action bar.
     */
    public void setForEdit(int editState) {
        try {
            mCurrentEditState = editState;
            ActionBar ab = ((PostLogedInActivity) getActivity()).getSupportActionBar();
            if (ab == null)
                return;

            String actionBarTitle = null;

            switch (mCurrentEditState) {
                case EditState.STATE_VIEW:
                    mTopView.getLayoutParams().height = Math.round(Helpers.getScreenWidth(getActivity()) * (float) 0.7);
                    actionBarTitle = myUser.getNickname();
                    mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.pull_in_bottom));
                    mMiniPlayer.setVisibility(View.VISIBLE);
                    ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.full_transparent)));
                    mFollowLayout.setVisibility(View.VISIBLE);
                    mEditButtonsLayout.setVisibility(View.VISIBLE);
                    mChangePasswordLayout.setVisibility(View.GONE);
                    mEditCurrentPassword.setText("");
                    mEditNewPassword.setText("");
                    mEditNewPasswordAgain.setText("");
                    break;
                case EditState.STATE_EDIT_DETAILS:
                    mTopView.getLayoutParams().height = Math.round(Helpers.getScreenWidth(getActivity()) * (float) 0.55);
                    actionBarTitle = "Profile Edit";
                    // isShown also checks the parent views, so the hide animation only plays when
                    // the mini player is actually on screen.
                    if (mMiniPlayer.isShown()) {
                        mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_out_bottom));
                        mMiniPlayer.setVisibility(View.GONE);
                    }
                    ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.quarter_white)));
                    mFollowLayout.setVisibility(View.GONE);
                    mEditButtonsLayout.setVisibility(View.GONE);
                    break;
                case EditState.STATE_CHANGE_PASSWORD:
                    mTopView.getLayoutParams().height = Math.round(Helpers.getScreenWidth(getActivity()) * (float) 0.55);
                    actionBarTitle = getString(R.string.changePassText);
                    if (mMiniPlayer.isShown()) {
                        mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_out_bottom));
                        mMiniPlayer.setVisibility(View.GONE);
                    }
                    ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.quarter_white)));
                    mFollowLayout.setVisibility(View.GONE);
                    mEditButtonsLayout.setVisibility(View.GONE);
                    mChangePasswordLayout.setVisibility(View.VISIBLE);
                    break;
            }

            ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(actionBarTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* ---- Network Connection Change - START ----- */

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();

        try {
            if (mAdapter != null) {
                // Redraws the track rows after the offline state changes.
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* ---- Network Connection Change - END ----- */

}
