/*
 * A post-login activity that holds a single SearchAll content element, with no burger menu and no
 * search entry. It hides the master player once the mini player is set up, and puts the search
 * query from the launching intent into the action bar title.
 */
package com.fendavex.music.activities.search_section;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.search_section.fragments.SearchAll;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends PostLogedInActivity
{
	List<ContentElement> _contentElements;
	
	@Override
	protected List<ContentElement> GetContentElements()
	{
		// A new list and a new SearchAll fragment are built each time the base class asks for
		// them.
		_contentElements = new ArrayList<ContentElement>();
		
		ContentElement ContentElement = new ContentElement();
		ContentElement.Content = new SearchAll();
				
		_contentElements.add(ContentElement);
	
		return _contentElements;
	}
	
	@Override
	protected boolean hasBurgerMenu()
	{
		return false;
	}
	
	@Override
	protected boolean hasSearch()
	{
		return false;
	}
	
	@Override
	public void initMiniPlayer()
	{
		super.initMiniPlayer();
		View masterPlayer = findViewById(R.id.master_player);
		// This runs after the base setup, so the player view exists but is hidden.
		masterPlayer.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String query = intent.getStringExtra(SearchManager.QUERY);
		
		// If the intent has no QUERY extra, query is null and the string concatenation shows the
		// text "null" in the title.
		setFendavexActionBarTitle(getString(R.string.search_header_bar) + " " + query);
	}		
}
