/*
 * User activity object whose constructor only calls the base constructor.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoUser extends ActivityInfoObject {

    public ActivityInfoUser() {
        super();
    }
}
