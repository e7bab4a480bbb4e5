/*
 * Describes one feed activity: the acting user, its date, a type string, a numeric id, the device,
 * availability, the target object and several display texts. Only the actor, date, id, object and
 * type have getters, and no setters exist.
 */
package com.music.shared.model.service.feed;

import com.music.shared.Utils.TimeUtils;

public class PortalUserActivityInfoDto {


    private ActivityInfoUser activityactor;
    private TimeUtils activitydate;
    private String type;
    private long activityid;
    private String devicetype;
    private Boolean isavailable;
    /**
     * Declared as the base type, so it may hold any activity object subclass.
     */
    private ActivityInfoObject activityobject;
    private String timetext;
    private String infotext;
    private String infocallouttext;
    private String infononavailblecallouttext;

    public PortalUserActivityInfoDto(){
    }

    public ActivityInfoUser getActivityActor(){
        return this.activityactor;
    }
    public TimeUtils getActivityDate(){
        return this.activitydate;
    }
    public long getActivityId(){
        return this.activityid;
    }
    public ActivityInfoObject getActivityObject(){
        return this.activityobject;
    }
    public String getType(){
        return this.type;
    }
}
