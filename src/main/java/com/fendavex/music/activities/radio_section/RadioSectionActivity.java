/*
 * Supplies the radio section's tabs as a list of content elements, each pairing a fragment with a
 * localized title. Which pair appears depends on one user setting, read each time the list is
 * built. With broadcast radio available the tabs are recommended and genres. Otherwise they are
 * genres and recent.
 */
package com.fendavex.music.activities.radio_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.radio_section.fragments.RadioBroadcasts;
import com.fendavex.music.activities.radio_section.fragments.RadioGenres;
import com.fendavex.music.activities.radio_section.fragments.RadioRecent;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.List;

public class RadioSectionActivity extends PostLogedInActivity {

	@Override
	protected List<ContentElement> GetContentElements() {
		List<ContentElement> elementList = new ArrayList<ContentElement>();

		// The setting is looked up through Factory on every call rather than cached, so the tabs
		// reflect its value at the moment the list is built.
		if (Factory.get(IUserSettings.class).isBroadcastRadioAvailable()) {
			ContentElement curatedRadioTabItem = new ContentElement();
			curatedRadioTabItem.Content = new RadioBroadcasts();
			curatedRadioTabItem.TabTitle = getString(R.string.screen_recommended_title);
			elementList.add(curatedRadioTabItem);

			ContentElement genresTabItem = new ContentElement();
			genresTabItem.Content = new RadioGenres();
			genresTabItem.TabTitle = getString(R.string.screen_genres_title);
			elementList.add(genresTabItem);
		} else {
			// Genres appears in both branches. With broadcast radio unavailable it moves to first
			// place, and recent is added after it.
			ContentElement genresTabItem = new ContentElement();
			genresTabItem.Content = new RadioGenres();
			genresTabItem.TabTitle = getString(R.string.screen_genres_title);
			elementList.add(genresTabItem);

			ContentElement recentTabItem = new ContentElement();
			recentTabItem.Content = new RadioRecent();
			recentTabItem.TabTitle = getString(R.string.title_activity_recent);

			elementList.add(recentTabItem);
		}
		return elementList;
	}

}
