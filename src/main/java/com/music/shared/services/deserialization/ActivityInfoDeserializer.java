/*
 * Builds the ActivityInfoObject subtype that matches a feed item's "activityobjecttype" field. The
 * fields common to every type are read before dispatching, so each item must contain them whatever
 * its type. Each branch then reads its own extra fields and copies everything onto a new instance
 * through setters. A type that matches none of the five values produces a plain ActivityInfoObject
 * carrying only the common fields.
 */
package com.music.shared.services.deserialization;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.music.shared.model.service.feed.ActivityInfoAlbum;
import com.music.shared.model.service.feed.ActivityInfoArtist;
import com.music.shared.model.service.feed.ActivityInfoObject;
import com.music.shared.model.service.feed.ActivityInfoPlaylist;
import com.music.shared.model.service.feed.ActivityInfoTrack;
import com.music.shared.model.service.feed.ActivityInfoUser;

import java.lang.reflect.Type;

public class ActivityInfoDeserializer implements JsonDeserializer<ActivityInfoObject> {

    @Override
    public ActivityInfoObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Gson gson = new Gson();

        // A null element gives a null result; a JSON object is still required, because
        // getAsJsonObject throws for any other element.
        if (json == null)
            return null;


        JsonObject jsonObject = json.getAsJsonObject();
        // JsonObject.get returns null for an absent key, so each missing field here causes a
        // NullPointerException, and a JSON null value makes the getAs call throw.
        String activityType = jsonObject.get("activityobjecttype").getAsString();
        String id = jsonObject.get("id").getAsString();
        String moduleId = jsonObject.get("moduleid").getAsString();
        String name = jsonObject.get("name").getAsString();
        String photoUrl = jsonObject.get("photourl").getAsString();
        String largePhotoUrl = jsonObject.get("largephotourl").getAsString();
        String detailsUrl = jsonObject.get("detailsurl").getAsString();
        // getAsInt and getAsBoolean throw when the value cannot be read as that type.
        int fansNumber = jsonObject.get("fansnumber").getAsInt();
        Boolean viewerFan = jsonObject.get("viewerisfan").getAsBoolean();


        // The comparison is exact and case-sensitive, so a value such as "Track" falls through to
        // the base-object branch.
        if (activityType.equals("track")) {
            // Track items must also provide artist and album ids and names and a duration.
            String artistId = jsonObject.get("artistid").getAsString();
            String albumId = jsonObject.get("albumid").getAsString();
            String albumName = jsonObject.get("albumname").getAsString();
            String artistName = jsonObject.get("artistname").getAsString();
            int duration = jsonObject.get("duration").getAsInt();

            ActivityInfoTrack actInfTrack = new ActivityInfoTrack();
            actInfTrack.setId(id);
            actInfTrack.setModuleId(moduleId);
            actInfTrack.setName(name);
            actInfTrack.setPhotoUrl(photoUrl);
            actInfTrack.setLargePhotoUrl(largePhotoUrl);
            actInfTrack.setDetailsUrl(detailsUrl);
            actInfTrack.setFansNumber(fansNumber);
            actInfTrack.setViewerIsFan(viewerFan);
            actInfTrack.setArtistId(artistId);
            actInfTrack.setAlbumId(albumId);
            actInfTrack.setAlbumName(albumName);
            actInfTrack.setArtistName(artistName);
            actInfTrack.setDuration(duration);

            return actInfTrack;

        } else if (activityType.equals("album")) {
            ActivityInfoAlbum activityInfoAlbum = new ActivityInfoAlbum();
            // Album items must also provide the artist id and name.
            String artistId = jsonObject.get("artistid").getAsString();
            String artistName = jsonObject.get("artistname").getAsString();

            activityInfoAlbum.setId(id);
            activityInfoAlbum.setModuleId(moduleId);
            activityInfoAlbum.setName(name);
            activityInfoAlbum.setPhotoUrl(photoUrl);
            activityInfoAlbum.setLargePhotoUrl(largePhotoUrl);
            activityInfoAlbum.setDetailsUrl(detailsUrl);
            activityInfoAlbum.setFansNumber(fansNumber);
            activityInfoAlbum.setViewerIsFan(viewerFan);
            activityInfoAlbum.setArtistId(artistId);
            activityInfoAlbum.setArtistName(artistName);

            return activityInfoAlbum;

        } else if (activityType.equals("artist")) {
            // Artist items need only the common fields.
            ActivityInfoArtist activityInfoArtist = new ActivityInfoArtist();

            activityInfoArtist.setId(id);
            activityInfoArtist.setModuleId(moduleId);
            activityInfoArtist.setName(name);
            activityInfoArtist.setPhotoUrl(photoUrl);
            activityInfoArtist.setLargePhotoUrl(largePhotoUrl);
            activityInfoArtist.setDetailsUrl(detailsUrl);
            activityInfoArtist.setFansNumber(fansNumber);
            activityInfoArtist.setViewerIsFan(viewerFan);

            return activityInfoArtist;
        } else if (activityType.equals("playlist")) {
            ActivityInfoPlaylist activityInfoPlaylist = new ActivityInfoPlaylist();
            // Playlist items must also provide an owner id and an integer track count.
            String ownerId = jsonObject.get("ownerid").getAsString();
            int tracksCount = jsonObject.get("trackscount").getAsInt();

            activityInfoPlaylist.setId(id);
            activityInfoPlaylist.setModuleId(moduleId);
            activityInfoPlaylist.setName(name);
            activityInfoPlaylist.setPhotoUrl(photoUrl);
            activityInfoPlaylist.setLargePhotoUrl(largePhotoUrl);
            activityInfoPlaylist.setDetailsUrl(detailsUrl);
            activityInfoPlaylist.setFansNumber(fansNumber);
            activityInfoPlaylist.setViewerIsFan(viewerFan);
            activityInfoPlaylist.setOwnerId(ownerId);
            activityInfoPlaylist.setTracksCount(tracksCount);

            return activityInfoPlaylist;
        } else if (activityType.equals("user")) {
            // User items need only the common fields.
            ActivityInfoUser activityInfoUser = new ActivityInfoUser();

            activityInfoUser.setId(id);
            activityInfoUser.setModuleId(moduleId);
            activityInfoUser.setName(name);
            activityInfoUser.setPhotoUrl(photoUrl);
            activityInfoUser.setLargePhotoUrl(largePhotoUrl);
            activityInfoUser.setDetailsUrl(detailsUrl);
            activityInfoUser.setFansNumber(fansNumber);
            activityInfoUser.setViewerIsFan(viewerFan);

            return activityInfoUser;
        } else {
            // Fallback for any other type value: its type-specific fields, if present, are
            // ignored.
            ActivityInfoObject actInf = new ActivityInfoObject();

            actInf.setId(id);
            actInf.setModuleId(moduleId);
            actInf.setName(name);
            actInf.setPhotoUrl(photoUrl);
            actInf.setLargePhotoUrl(largePhotoUrl);
            actInf.setDetailsUrl(detailsUrl);
            actInf.setFansNumber(fansNumber);
            actInf.setViewerIsFan(viewerFan);

            return actInf;
        }

    }
}
