/*
 * A post-login activity that hosts a single Settings fragment tab and keeps the mini player
 * hidden. Activity results are passed on to that fragment, and any failure is logged rather than
 * rethrown.
 */
package com.fendavex.music.activities.settings_section;

import android.content.Intent;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.settings_section.fragments.Settings;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PostLogedInActivity
{
	private ContentElement settings;

	@Override
	protected List<ContentElement> GetContentElements()
	{	
		List<ContentElement> tabsContenetElements = new ArrayList<ContentElement>();
		
		// Kept in a field so onActivityResult can reach the fragment it holds.
		settings = new ContentElement();
		settings.Content = new Settings();
		settings.TabTitle = "Settings";
			
		tabsContenetElements.add(settings);
	
		return tabsContenetElements;
	}
	
	@Override
	public void initMiniPlayer()
	{
		// Only hides the player and does not call super.initMiniPlayer.
		View masterPlayer = findViewById(R.id.master_player);
		masterPlayer.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// If GetContentElements has not run yet, settings is null; the resulting exception is
			// caught and logged below.
			settings.Content.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			BaseFendavexActivity.log.error("on activity result", e);
		}
	}
	
	
	public void updateMiniPlayer()
	{
		// Set to false before the base update, so that update sees the mini player as off.
		showMiniPlayer = false;
		super.updateMiniPlayer();
	}
}
