/*
 * Records a last-change time and a numeric revision for each of artists, albums and tracks, plus a
 * server time; it declares no accessors.
 */
package com.music.shared.model.service.library;

import com.music.shared.Utils.TimeUtils;

public class UserLastActivityDto {

    private TimeUtils LastChangesMyArtists;

    private TimeUtils LastChangesMyAlbums;

    private TimeUtils LastChangesMyTracks;

    private long RevisionMyArtists;

    private long RevisionMyAlbums;

    private long RevisionMyTracks;

    private TimeUtils ServerTime;

    public UserLastActivityDto() {

    }
}
