/*
 * Supplies no content to the logged-in base activity: GetContentElements returns null instead of a
 * list of content elements.
 */
package com.fendavex.music.activities.offline_section;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.List;

public class OfflineActivity extends PostLogedInActivity {

    @Override
    protected List<ContentElement> GetContentElements() {
        return null;
    }
}
