/*
 * Wraps the artist endpoints of the mobile web service. Each public method builds a relative path
 * from the current session id and its int or UUID arguments, turns it into a full URL with
 * buildUrl, logs it, and has the inherited BaseService helpers fetch the JSON reply and decode it
 * into an AjaxResult of the requested type. Some methods go through fetchResult and others through
 * requestJson with an added 8000 argument; none keeps state between calls. Each method prints any
 * exception and then rethrows it unchanged, so callers still see it.
 */
package com.music.shared.services.utils;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.ArtistMoreInfo;
import com.music.shared.model.application.ArtistBio;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.BaseService;

import java.util.UUID;

public class ArtistService extends BaseService {

    /**
     * Looks up one artist by int id. String.valueOf turns the id into text for the artistid slot,
     * so id 42 gives artistid=42 after the session id.
     */
    public AjaxResult<MobileArtist> getArtistInfo(final int id) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/artist?sessionid=%s&artistid=%s", Settings.getSessionId(), String.valueOf(id)));

            log.debug("Get artist info " + url);

            // The anonymous TypeToken subclass keeps the full generic type
            // AjaxResult<MobileArtist> at run time, which erasure would otherwise drop, so the
            // decoder can build the nested model.
            return fetchResult(url, new TypeToken<AjaxResult<MobileArtist>>() {
            }.getType());

        } catch (Exception e) {
            // Printing and then rethrowing the same exception keeps the failure visible to
            // callers; because the try body throws no checked exception, the precise rethrow needs
            // no throws clause on the method.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches one page of playlists linked to the artist; unlike getArtistInfo, the artist goes in
     * an id parameter, not artistid.
     */
    public AjaxResult<MobilePager<MobilePlaylist>> getArtistPlaylists(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/playlists?sessionid=%s&id=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(start), String.valueOf(offset)));

            log.debug("Get artist appears in " + url);

            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobilePlaylist>>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Calls requestJson directly with 8000 instead of fetchResult, and writes offset before start:
     * id 7, start 0 and offset 20 give artistid=7&offset=20&start=0.
     */
    public AjaxResult<MobilePager<MobileFullTrack>> getKeyTracks(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/keytracks?sessionid=%s&artistid=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(offset), String.valueOf(start)));

            log.debug("Get key songs for given artist " + url);

            return requestJson(url, 8000, new TypeToken<AjaxResult<MobilePager<MobileFullTrack>>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same request shape as getArtistInfo, sent to the moreinfo path and decoded into
     * ArtistMoreInfo.
     */
    public AjaxResult<ArtistMoreInfo> getArtistMoreInfo(final int id) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/moreinfo?sessionid=%s&artistid=%s", Settings.getSessionId(), String.valueOf(id)));

            log.debug("Get artist more info " + url);

            return fetchResult(url, new TypeToken<AjaxResult<ArtistMoreInfo>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Takes id, offset and start in that order, unlike the id, start, offset order of the sibling
     * paging methods, so positional callers must follow this signature.
     */
    public AjaxResult<MobilePager<MobileAlbum>> getArtistAlbums(final int id, final int offset, final int start) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/artist/albums?sessionid=%s&id=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(start), String.valueOf(offset)));

            log.debug("Get all albums for given artist " + url);

            return requestJson(url, 8000, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Pages albums from the appearsinreleases path; offset comes before start in the query, each
     * filled from the argument of the same name.
     */
    public AjaxResult<MobilePager<MobileAlbum>>  getAppearsInAlbums(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/artist/appearsinreleases?sessionid=%s&id=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(offset), String.valueOf(start)));

            log.debug("get appears in albums url: " + url);

            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The only method here that puts sessionid last, after id, start and offset; it returns the
     * same album-page type as the other album methods.
     */
    public AjaxResult<MobilePager<MobileAlbum>>  getEpOrLpReleases(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/artist/EPorLPReleases?id=%s&start=%s&offset=%s&sessionid=%s",  String.valueOf(id),String.valueOf(start), String.valueOf(offset), Settings.getSessionId()));

            log.debug("get appears in albums url: " + url);

            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same query layout as getAppearsInAlbums, sent to the singles path.
     */
    public AjaxResult<MobilePager<MobileAlbum>>  getSingleAlbums(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/artist/singles?sessionid=%s&id=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(offset), String.valueOf(start)));

            log.debug("get single albums url: " + url);

            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Like getKeyTracks, it uses requestJson with 8000 and the artistid parameter, but decodes a
     * page of MobileAlbum.
     */
    public AjaxResult<MobilePager<MobileAlbum>> getKeyAlbums(final int id, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/keyalbums?sessionid=%s&artistid=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(offset), String.valueOf(start)));

            log.debug("Get key albums for given artist " + url);

            return requestJson(url, 8000, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Takes no paging values; only the artist id follows the session id in the query.
     */
    public AjaxResult<ArtistBio> getArtistBio(final int artistId) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/bio?sessionid=%s&artistid=%s", Settings.getSessionId(), String.valueOf(artistId)));

            log.debug("Get artist's bio" + url);

            return requestJson(url, 8000, new TypeToken<AjaxResult<ArtistBio>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns a page of MobileArtist entries, with the same query layout as getKeyTracks.
     */
    public AjaxResult<MobilePager<MobileArtist>> getSimilarArtists(final int artistId, final int start, final int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/similar?sessionid=%s&artistid=%s&offset=%s&start=%s", Settings.getSessionId(), String.valueOf(artistId), String.valueOf(offset), String.valueOf(start)));

            log.debug("Get similar artists for given artist " + url);

            return requestJson(url, 8000, new TypeToken<AjaxResult<MobilePager<MobileArtist>>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The only method keyed by a UUID rather than an int; start and offset go straight to %s,
     * which formats ints as decimal text just as String.valueOf would.
     */
    public AjaxResult<MobilePager<UserInfo>> getFollowers(final UUID artistId, final int start, final int offset) {
        try {

            // A null artistId is sent as an empty id value instead of failing on toString.
            String url = buildUrl(String.format("/services/Mobile/ArtistService.svc/followers?sessionid=%s&start=%s&offset=%s&id=%s", Settings.getSessionId(), start, offset, artistId==null?"":artistId.toString()));

            log.debug("Get Followers " + url);

            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<UserInfo>>>(){}.getType());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
