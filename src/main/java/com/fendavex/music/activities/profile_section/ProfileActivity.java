/*
 * Shows a profile as a single tab. It picks the editable ProfileEditor when the intent's
 * private-view flag is set and the read-only Profile otherwise. Search is turned off and the
 * toolbar is transparent. Pressing back while the editor is in a non-zero edit state only resets
 * that state to 0; a later back press closes the screen.
 */
package com.fendavex.music.activities.profile_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.profile_section.fragments.Profile;
import com.fendavex.music.activities.profile_section.fragments.ProfileEditor;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends PostLogedInActivity {

    private List<ContentElement> _contentElements;

    public static final String EXTRA_PROFILE_INFO = "com.fendavex.music.EXTRA_PROFILE_INFO";
    public static final String EXTRA_VIEW_PRIVATE = "com.fendavex.music.EXTRA_VIEW_PRIVATE";

    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            // The flag defaults to false, so without it the read-only Profile is shown.
            boolean viewPrivate = getIntent().getBooleanExtra(EXTRA_VIEW_PRIVATE, false);
            _contentElements = new ArrayList<ContentElement>();

            ContentElement contentElement = new ContentElement();
            contentElement.TabTitle = getString(R.string.title_activity_profile);
            if (viewPrivate)
                contentElement.Content = new ProfileEditor();
            else
                contentElement.Content = new Profile();
            _contentElements.add(contentElement);

            return _contentElements;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected boolean hasTransparentToolbar() { return true; }

    @Override
    public void onBackPressed() {
        try {
            // Leave edit mode first instead of closing the screen
            if (_contentElements != null && _contentElements.size() > 0 && _contentElements.get(0).Content instanceof ProfileEditor)
                if (((ProfileEditor)_contentElements.get(0).Content).getCurrentEditState() != 0) {
                    ((ProfileEditor)_contentElements.get(0).Content).setForEdit(0);
                    // The back press is used up here, so the screen stays open until the editor is
                    // back in state 0.
                    return;
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
        // Only the read-only profile slides out to the right; the editor closes with the default
        // transition.
        if (_contentElements.get(0).Content instanceof Profile)
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
