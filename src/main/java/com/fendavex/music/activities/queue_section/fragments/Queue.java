/*
 * Shows the player's queue as a drag-sortable list, with a header holding edit and clear buttons
 * and a floating button that scrolls to the playing track. DoHeavyTask loads the tracks, and
 * FinishTask turns the result into the adapter, the "N of M" title and the first selection; a
 * radio queue closes the activity instead. setForEdit switches between normal and edit mode,
 * toggling drag, header buttons, title, dividers and background. While resumed, the fragment
 * listens on the event bus for download and track updates and redraws the list.
 */
package com.fendavex.music.activities.queue_section.fragments;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fendavex.music.AndroidServices.audio.events.TrackUpdatedEvent;
import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.dragsort.DragVibrateController;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.melnykov.fab.FloatingActionButton;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.TrackModel;
import com.music.shared.services.QueuePlayer;

import app.ui.adapter.QueueTrackAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * List of queue items.
 * 
 */
public class Queue extends PostLogedInFragment implements AbsListView.OnScrollListener{

	/**
	 * Required by OnScrollListener; changes in scroll state need no handling here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The header takes row 0, so track index i sits at row i + 1. For example, with playing index
	 * 3 (row 4) and rows 2 to 9 visible, 4 >= 2 and 4 < 9, so the button is hidden.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		try {
			// This runs only while the playing row lies between the first visible row
			// (inclusive) and the last visible row (exclusive). The fab call is then posted 700 ms
			// later, with a null check.
			if(mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1 >= listView.getFirstVisiblePosition() &&  mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1 < listView.getLastVisiblePosition()) {

				// The Handler binds to the calling thread's looper, so the hide runs on the UI
				// thread that delivers scroll callbacks.
				new Handler().postDelayed(() -> {
                    try {
                        if(fab!=null)
                            fab.hide(true);
                    }catch (Exception e2){e2.printStackTrace();}
                }, 700);

			}
		}catch (Exception e1){e1.printStackTrace();}
	}

	private TextView mBtnClear;
	private TextView mTxtQueueEditTitle;
	private View emptyView;
	/**
	 * Created in onCreate; supplies both the tracks and the played position used for the title,
	 * the selection and the button's scroll target.
	 */
	private IQueuePlayer mQueuePlayer;
	/**
	 * Replaced by DoHeavyTask's result; clearQueue empties it and setForEdit reads its size for
	 * the title.
	 */
	private List<TrackModel> mQueueItems = new ArrayList<TrackModel>();
	private TextView mBtnEdit;
	private QueueTrackAdapter mAdapter;
	private DragSortListView listView;
	private View headerView;
    private FloatingActionButton fab;

	/**
	 * editMode is read through isEditMode by QueueActivity and the options menu; fromPlayer is set
	 * from the intent extra in onCreateView.
	 */
	private boolean editMode, fromPlayer;

	@Override
	protected Object DoHeavyTask() {
		mQueueItems = mQueuePlayer.getTracks();
		return mQueueItems;
	}

	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);

		try {
			// A radio queue (radio mode > 0) ends the activity before any list is built.
			if (mQueuePlayer.getQueue().getRadioMode() > 0) {
				getActivity().finish();
				return;
			}
		}catch (Exception e){e.printStackTrace();}

		try {
			// The cast is unchecked; any failure in this block is caught and only printed.
			List<TrackModel> items = (List<TrackModel>) result;

			// Guards against a result that arrives after the fragment has left its activity.
			if(isAdded()){

				if (items != null) for (TrackModel item : items) {
					if (item.getDownloadInfo().getIsOffline() == 1)
						item.getDownloadInfo().getIsmp3();

					if (item.getDownloadInfo().getStatus() != DownloadStatus.Inactive)
						item.getDownloadInfo().getIsmp3();
				}

				// A null or empty list shows the empty view and builds no adapter, so mAdapter
				// stays null.
				if (items == null || items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {

					((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(String.valueOf(mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1)+" of "+String.valueOf(items.size()));
					// The title is 1-based: played index 0 of 5 tracks reads "1 of 5".
					emptyView.setVisibility(View.GONE);
					// The adapter also serves as the list's drag-sort listener and drag scroll
					// profile, so drops and removals are handled by it.
					QueueTrackAdapter adapter = mAdapter = new QueueTrackAdapter((PostLogedInActivity) getActivity(), items, editMode, this);
					listView.setDragSortListener(adapter);
					listView.setDragScrollProfile(mAdapter);
					listView.setAdapter(mAdapter);
					log.debug("played item " + mQueuePlayer.getQueue().getCurrentPlayedPosition());
					// Selection uses the same header offset, so index 2 selects row 3. It is
					// skipped when the played index is not below the list size.
					if (mQueuePlayer.getQueue().getCurrentPlayedPosition() < items.size()) {
						listView.setSelection(mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1);
					}
				}
				// After each load, the button is hidden 700 ms later whatever the scroll position.
				if (fab != null) {
					new Handler().postDelayed(() -> {
                        try {
                            if(fab!=null)
                                fab.hide(true);
                        }catch (Exception e2){e2.printStackTrace();}
                    }, 700);

				}
			}
		}catch (Exception e1){e1.printStackTrace();}
	}

	/** Clears the queue */
	public View.OnClickListener onClearQueueClick = v -> clearQueue();

	/**
	 * Returns at once when the activity has no bound service. Otherwise it clears the queue,
	 * redraws the empty list, cancels notifications, removes the header, resets the title, raises
	 * a home task if one is found and leaves the screen.
	 */
	public void clearQueue() {
		PostLogedInActivity postLogedInActivity = (PostLogedInActivity) getActivity();
		if (!postLogedInActivity.getIsBound())
			return;

		// The service's queue is emptied before the local list, and the service steps back a
		// track.
		postLogedInActivity.getBoundService().clearQueue(false);

		// Empties the list FinishTask handed to the adapter, then invalidates the adapter so the
		// rows redraw as empty.
		if (mQueueItems != null)
			mQueueItems.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetInvalidated();
		try {
			if (postLogedInActivity.getIsBound()) {
				postLogedInActivity.getBoundService().playPrevious(true, true);
			}

			// cancelAll removes every notification this app has posted, not only the playback
			// ones.
			NotificationManager nm = (NotificationManager) postLogedInActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancelAll();
			}

			// With the queue gone, the header with the edit and clear buttons is taken off the
			// list.
			listView.removeHeaderView(headerView);
			((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_queue));

            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // At most 10 running tasks are checked. A task matches when its top activity's class
            // name contains "HomeActivity", and if several match, the last one wins.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

            ActivityManager.RunningTaskInfo homeTask = null;

            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (task.topActivity.getClassName().contains("HomeActivity"))
                {
                    homeTask = task;
                }
            }

            if(homeTask != null){
                // MOVE_TASK_WITH_HOME brings the home screen up behind the moved task.
                am.moveTaskToFront(homeTask.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }

			getActivity().onBackPressed();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Read by QueueActivity.onBackPressed and by onCreateOptionsMenu.
	 */
	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the header buttons, list and button fields are already set.
		// This title is replaced by "N of M" once FinishTask receives tracks.
		super.onActivityCreated(savedInstanceState);

		((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_queue));

		mBtnEdit.setOnClickListener(onEditModeClick);

		mBtnClear.setOnClickListener(onClearQueueClick);

		// The action bar Done button ends edit mode; setForEdit shows it only while editing.
		getActivity().findViewById(R.id.btnActionBarDone).setOnClickListener(v -> setForEdit(false));

        fab.setVisibility(View.VISIBLE);
        // The fragment is passed as the scroll listener so that onScroll keeps receiving events
        // once the button is attached to the list.
        fab.attachToListView(listView,null,this);
        fab.setOnClickListener(view -> {
            try {
                // The + 1 skips the header row.
                listView.smoothScrollToPosition(mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1);
            }catch (Exception e){e.printStackTrace();}
        });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for the fragment.
		setHasOptionsMenu(true);
		editMode = false;

		mQueuePlayer = new QueuePlayer();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.queue_menu, menu);
		// toggle the visibility of menu items
		MenuItem goToPlayer = menu.findItem(R.id.action_goto_player);
		// Hidden in edit mode; the menu is rebuilt when setForEdit invalidates it.
		goToPlayer.setVisible(!isEditMode());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.f_queue, container, false);

		// Inflated with a null parent, because it is added to the list as a header below.
		headerView = inflater.inflate(R.layout.f_queue_list_header, null);

		listView = (DragSortListView) rootView.findViewById(R.id.queueRoot);
		emptyView = rootView.findViewById(R.id.queueNoItems);

		mBtnEdit = (TextView) headerView.findViewById(R.id.btnEdit);
		mBtnClear = (TextView) headerView.findViewById(R.id.btnClear);
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

		mTxtQueueEditTitle = (TextView) headerView.findViewById(R.id.txtQueueEditTitle);

		// The header occupies position 0, which is why every track position elsewhere adds 1.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(this);
		// Rows are dragged by their drag view and removed by tapping their remove view.
		DragSortController controller = new DragVibrateController(listView);
		controller.setDragHandleId(R.id.drag);
		controller.setDragInitMode(0);
		controller.setClickRemoveId(R.id.remove);
		controller.setRemoveMode(0);
		controller.setRemoveEnabled(true);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		// Drag stays off until setForEdit(true) turns it on.
		listView.setDragEnabled(false);

		// Requires the launching intent to carry extras. The extra's string form is parsed, so a
		// boolean true or the text "true" both set fromPlayer.
		if ((getActivity().getIntent().getExtras().get("fromPlayer")) != null)
			fromPlayer = Boolean.parseBoolean(getActivity().getIntent().getExtras().get("fromPlayer").toString());
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		switch (item.getItemId()) {
			case R.id.action_goto_player:
				NavigationHelper.gotoTabbedSection(getActivity(), PlayerActivity.class, false, true, 0, false);
				return true;
		}
		// Items not handled here return false, so other handlers may take them.
		return false;
	}

	public void onPause() {
		// Paired with the registration in onResume, so bus events only arrive while the fragment
		// is resumed.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
	}

	/** Edit button handling - switching to edit mode */
	private View.OnClickListener onEditModeClick = v -> setForEdit(true);

	@Subscribe
	public void onTrackDownloadCompleted(IntegerHolder downloadCompleted) {
		if (mAdapter != null) {
			final List<TrackModel> readyItems = new ArrayList<>();
			final List<TrackModel> availableItems = new ArrayList<>();

			for (TrackModel item : mQueueItems) {
				if (item.getDownloadInfo().getIsOffline() == 1 && item.getDownloadInfo().getIsmp3() == 0) {
					readyItems.add(item);
				}
			}
			for (TrackModel item : mQueueItems) {
				if (item.getDownloadInfo().getStatus() != DownloadStatus.Inactive && item.getDownloadInfo().getIsmp3() == 0) {
					availableItems.add(item);
				}
			}
			runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
            });
		}
	}

	@Subscribe
	public void onTrackProgressUpdated(DownloadHolder progress) {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++)
				if (mAdapter.getItem(i).getTrackInfo().getTrackId() == progress.getDownload().getTrackId()) {
					mAdapter.getItem(i).setDownloadInfo(progress.getDownload());
					break;
				}

			runOnUiThread(() -> mAdapter.notifyDataSetChanged());
		}
	}

	@Subscribe
	public void onTrackUpdated(TrackUpdatedEvent deletedTrack) {
		// mAdapter is checked inside the posted task, at the moment it runs.
		runOnUiThread(() -> {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        });
	}

	/**
	 * Drag is toggled even before tracks are loaded; when no adapter exists yet, the header, title
	 * and styling are left unchanged.
	 */
	public void setForEdit(boolean isForEdit) {
		try {
            getActivity().invalidateOptionsMenu();

			this.editMode = isForEdit;

			// enable or disable drag sorting of list items.
			listView.setDragEnabled(isForEdit);

			if (mAdapter == null)
				return;

			mAdapter.setEditMode(editMode);
			mAdapter.notifyDataSetChanged();

			// Edit mode shows the editing title and hides the edit and clear buttons. Normal mode
			// shows the 1-based played position over the queue size, as in FinishTask.
			mTxtQueueEditTitle.setVisibility(isForEdit ? View.VISIBLE : View.GONE);
			mBtnEdit.setVisibility(isForEdit ? View.GONE : View.VISIBLE);
			mBtnClear.setVisibility(isForEdit ? View.GONE : View.VISIBLE);
			((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(isForEdit ? getString(R.string.editingTitle) : String.valueOf(mQueuePlayer.getQueue().getCurrentPlayedPosition() + 1)+" of "+String.valueOf(mQueueItems.size()));

			if (isForEdit) {
				((PostLogedInActivity) getActivity()).disableEverythingFromToolbar();
				getActivity().findViewById(R.id.btnActionBarDone).setVisibility(View.VISIBLE);
			} else {
				((PostLogedInActivity) getActivity()).enableEverythingFromToolbar();
				getActivity().findViewById(R.id.btnActionBarDone).setVisibility(View.GONE);
			}

			// Edit mode uses a flat gray divider and normal mode a translucent white one.
			listView.setDivider(isForEdit ? new ColorDrawable(getResources().getColor(R.color.flat_gray)) : new ColorDrawable(Color.parseColor("#44FFFFFF")));
			listView.setDividerHeight(Utils.scaleRound(getResources().getDisplayMetrics().density, 1));

			if (isForEdit) {
				getActivity().findViewById(R.id.f_queue_parent).setBackgroundResource(R.drawable.white_screen);
			} else {
				getActivity().findViewById(R.id.f_queue_parent).setBackgroundResource(R.color.queue_bg);
			}
		}catch (Exception e){e.printStackTrace();}
	}

	/** Redraws the list when the offline mode changes */
	@Override
	public void updateFragmentOnOfflineModeChange()
	{
		super.updateFragmentOnOfflineModeChange();
		// invalidateViews rebuilds the visible rows so they reflect the new offline mode.
		Helpers.runSafely(()-> listView.invalidateViews(),log);
	}
}
