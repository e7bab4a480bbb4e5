/*
 * Sets up the browse screen as a PostLogedInActivity with a burger menu and three tabs, given in
 * this order: recommended playlists, charts and what's new. Each tab pairs a fragment with a
 * localized title.
 */
package com.fendavex.music.activities.browse_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.browse_section.fragments.NewReleases;
import com.fendavex.music.activities.browse_section.fragments.RecommendedPlaylists;
import com.fendavex.music.activities.browse_section.fragments.TopTracks;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.ArrayList;
import java.util.List;

public class BrowseMusicActivity extends PostLogedInActivity {

	/**
	 * Creates new fragment instances on every call and returns them in tab list order.
	 */
	@Override
	protected List<ContentElement> GetContentElements() {

		List<ContentElement> elements = new ArrayList<ContentElement>();

		ContentElement recommended_playlists = new ContentElement();
		recommended_playlists.Content = new RecommendedPlaylists();
		recommended_playlists.TabTitle= getString(R.string.tabRecommendedPlaylists);
		elements.add(recommended_playlists);

		// Despite the variable's name, this element holds the TopTracks fragment under the charts
		// title.
		ContentElement browseByGenre = new ContentElement();
		browseByGenre.Content = new TopTracks();
		browseByGenre.TabTitle = getString(R.string.tabCharts);
		elements.add(browseByGenre);

		ContentElement newReleases = new ContentElement();
		newReleases.Content = new NewReleases();
		newReleases.TabTitle = getString(R.string.tabWhatsNew);
		elements.add(newReleases);

		return elements;
	}

	/**
	 * Tells the base activity to show the burger menu on this screen.
	 */
	@Override
	protected boolean hasBurgerMenu() {
		return true;
	}
}
