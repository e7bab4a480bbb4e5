/*
 * Read-only holder of extra artist details: active years, origin, an image gallery, and two
 * MemberOfModel arrays for group members and the groups the artist belongs to. It has only
 * getters, which return the stored arrays themselves.
 */
package com.music.shared.model;

import com.music.shared.model.application.ImageModel;
import com.music.shared.model.application.MemberOfModel;

public class ArtistMoreInfo {
    private String ActiveYears;
    private ImageModel[] Gallery;
    private MemberOfModel[] GroupMembers;
    private MemberOfModel[] MemberOf;
    private String Origin;

    public String getActiveYears() {
        return ActiveYears;
    }

    public ImageModel[] getGallery() {
        return Gallery;
    }

    public MemberOfModel[] getGroupMembers() {
        return GroupMembers;
    }

    public MemberOfModel[] getMemberOf() {
        return MemberOf;
    }

    public String getOrigin() {
        return Origin;
    }
}
