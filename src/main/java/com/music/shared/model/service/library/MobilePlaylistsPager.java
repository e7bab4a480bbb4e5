/*
 * Page of playlists with a server time and a boxed more-pages flag; it declares no accessors.
 */
package com.music.shared.model.service.library;

import com.music.shared.Utils.TimeUtils;

import java.util.List;

public class MobilePlaylistsPager {

    private List<MobilePlaylist> Items;

    private TimeUtils ServerTime;

    private Boolean HasMore;

    public MobilePlaylistsPager() {

    }
}
