/*
 * Shows a logged-in screen whose only content element is a queue fragment, with no burger menu, no
 * search and the mini player kept hidden. The list built in GetContentElements is kept, so a back
 * press can first take the fragment out of edit mode. Only when edit mode is off does back fall
 * through to the base class. The "fromPlayer" intent extra decides whether the down home indicator
 * is set.
 */
package com.fendavex.music.activities.queue_section;

import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.queue_section.fragments.Queue;

import java.util.ArrayList;
import java.util.List;

/**
 * Host class for Queue related fragments.
 * 
 */
public class QueueActivity extends PostLogedInActivity {
	/**
	 * Stays null until GetContentElements runs, which is why onBackPressed checks it before use.
	 */
	private List<ContentElement> _contentElements;

	@Override
	protected boolean hasBurgerMenu() {
		return false;
	}

	@Override
	protected boolean hasSearch() {
		return false;
	}

	@Override
	protected List<ContentElement> GetContentElements() {
		_contentElements = new ArrayList<ContentElement>();

		ContentElement queueElement = new ContentElement();
		queueElement.Content = new Queue();
		queueElement.TabTitle = getString(R.string.title_activity_queue);
		_contentElements.add(queueElement);

		return _contentElements;
	}

	@Override
	public void initMiniPlayer() {
		findViewById(R.id.master_player).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// handle back button click here
		// change mode from edit to normal, if edit mode enabled
		try {
			// The first element always holds a Queue here, so the cast holds. A back press in edit
			// mode only returns to normal mode and consumes the event.
			if (_contentElements != null && _contentElements.size() > 0 && ((Queue) _contentElements.get(0).Content).isEditMode()) {
				((Queue) _contentElements.get(0).Content).setForEdit(false);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra defaults to false, so the indicator is set unless the screen was opened
		// from the player.
		if (!getIntent().getBooleanExtra("fromPlayer", false)) {
			_actionBarHelper.setDownHomeIndicator();
		}
	}

	@Override
	public void updateMiniPlayer(){
		// Forced to false on every update, before the base class runs, so this screen never shows
		// the mini player.
		showMiniPlayer=false;
		super.updateMiniPlayer();
	}
}
