/*
 * Base data holder for the object a feed activity refers to: id, module id, name, photo and
 * details urls, a type string, a fan flag and a fan count. The album, artist, playlist, track and
 * user activity classes extend it and add their own fields. Values are written and read only
 * through plain setters and getters, with no checks or conversions.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoObject {

    private String activityobjecttype;
    private String id;
    private String detailsurl;
    private String largephotourl;
    private String moduleid;
    private String name;
    private String photourl;
    /**
     * Boxed Boolean, so it starts as null and getViewerIsFan can return null, unlike the primitive
     * fansnumber, which starts at 0.
     */
    private Boolean viewerisfan;
    private int fansnumber;

    public ActivityInfoObject() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDetailsUrl(String detailsurl) {
        this.detailsurl = detailsurl;
    }

    public void setLargePhotoUrl(String largephotourl) {
        this.largephotourl = largephotourl;
    }

    public void setModuleId(String moduleid) {
        this.moduleid = moduleid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photourl) {
        this.photourl = photourl;
    }

    public void setViewerIsFan(Boolean viewerisfan) {
        this.viewerisfan = viewerisfan;
    }

    public void setFansNumber(int fansnumber) {
        this.fansnumber = fansnumber;
    }


    public String getId() {
        return this.id;
    }

    public String getModuleId() {
        return this.moduleid;
    }

    public String getPhotoUrl() {
        return this.photourl;
    }

    public String getLargePhotoUrl() {
        return this.largephotourl;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getViewerIsFan() {
        return this.viewerisfan;
    }

    public int getFansNumber() {
        return this.fansnumber;
    }
}
