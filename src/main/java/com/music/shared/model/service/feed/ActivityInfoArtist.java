/*
 * Artist activity object that adds nothing to the shared base fields.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoArtist extends ActivityInfoObject {
}
