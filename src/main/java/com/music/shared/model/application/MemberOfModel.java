/*
 * Holds an artist's profile data (name, two photo links, genres, fan, track and album counts, fan
 * flag, identifiers, object type and user mark); only the name can be read.
 */
package com.music.shared.model.application;

import java.util.UUID;

public class MemberOfModel {
    private UUID ModuleId;
    private String ArtistName;
    private String ArtistLargePhoto;
    private String ArtistPhoto;
    private GenreInfo[] Genres;
    private int FansCount;
    private int TrackCount;
    private int AlbumCount;
    private boolean IsUserFan;
    private int ArtistId;

    private String ObjectType;

    private int UserMark;

    public String getArtistName() {
        return ArtistName;
    }
}
