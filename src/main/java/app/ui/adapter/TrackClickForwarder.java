/*
 * Menu listener that keeps a TopTracksAdapter and passes each selected item event to its
 * onMenuItemClick.
 */
package app.ui.adapter;

import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;

class TrackClickForwarder implements OnMenuClickListener {
    final TopTracksAdapter adapter;

    TrackClickForwarder(TopTracksAdapter a) { this.adapter = a; }

    @Override
    public void Click(MenuEvent cmenuEvent) {
        adapter.onMenuItemClick(cmenuEvent);
    }
};
