/*
 * Hosts one MoodDetails fragment as the only content element of a PostLogedInActivity, and turns
 * the burger menu off for this screen.
 */
package com.fendavex.music.activities.mood_section;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.mood_section.fragments.MoodDetails;

import java.util.ArrayList;
import java.util.List;

public class MoodDetailsActivity extends PostLogedInActivity {

    @Override
    protected List<ContentElement> GetContentElements() {

        List<ContentElement> contentElements = new ArrayList<ContentElement>();

        ContentElement contentElement = new ContentElement();
        MoodDetails moodDetails = new MoodDetails();

        // No TabTitle is set here; the fragment sets the action bar title to the mood name itself.
        contentElement.Content = moodDetails;
        contentElements.add(contentElement);

        return contentElements;
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }
}
