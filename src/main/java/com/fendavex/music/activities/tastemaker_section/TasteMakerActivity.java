/*
 * Hosts the taste-maker flow as one content element, a TasteMaker fragment with an empty tab
 * title, and keeps the player out of view by hiding master_player and clearing showMiniPlayer.
 * Back presses go to the fragment first: on its third step they return to the genre grid instead
 * of leaving the screen.
 */
package com.fendavex.music.activities.tastemaker_section;

import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.tastemaker_section.fragments.TasteMaker;

import java.util.ArrayList;
import java.util.List;

public class TasteMakerActivity extends PostLogedInActivity {

	/**
	 * Kept so onBackPressed can reach the fragment; it is set by GetContentElements and cleared in
	 * onDestroy.
	 */
	private List<ContentElement> _contentElements;
	
	@Override
	protected List<ContentElement> GetContentElements()
	{
		try
		{
			_contentElements = new ArrayList<ContentElement>();
			ContentElement content = new ContentElement();
			content.Content = new TasteMaker();
			content.TabTitle="";
			_contentElements.add(content);

	        return _contentElements;
			
		} catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only if building the list throws; callers then get null.
        return null;
	}
	
	@Override
	public void initMiniPlayer() {
		findViewById(R.id.master_player).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		try {
			if(_contentElements != null && _contentElements.size() > 0) {
				TasteMaker fragment = ((TasteMaker) _contentElements.get(0).Content);
				// Step 3 means the artist grid is showing, and showGenres(true) steps back to 2.
				if(fragment.getCurrentStep() == 3) {
					fragment.showGenres(true);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected boolean hasTransparentToolbar() {
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			_contentElements = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void updateMiniPlayer() {
		showMiniPlayer = false;
		super.updateMiniPlayer();
	}
}
