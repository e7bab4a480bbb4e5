/*
 * Wraps the library, playlist and like endpoints of the backend as blocking calls that each return
 * a typed AjaxResult. Every method formats a relative path and query string that embeds the
 * current Settings session id, resolves it with buildUrl, builds a Gson Type through a TypeToken,
 * and hands both to fetchResult or to requestJson with an explicit timeout of 20000 or 30000. The
 * session id is read afresh on each call, so a call made before a session exists sends whatever
 * Settings returns. Any exception is printed or logged and then rethrown unchanged.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.TrackLikeInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.library.MobilePlaylistWithItems;
import com.music.shared.model.service.library.RevisionInfo;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LibraryService extends BaseService {

    public AjaxResult<MobilePager<MobileAlbum>> getMyAlbums(int start, int offset, UUID userId, Integer[] myGenres) {
        try {


            // A null userId sends an empty ownerid and a null myGenres sends an empty genres
            // value; otherwise the genre ids are joined by Utils.join with a comma separator. The
            // ints are formatted by %s as decimals, so start 0 and offset 20 give
            // start=0&offset=20.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/myalbums?sessionid=%s&start=%s&offset=%s&ownerid=%s&genres=%s",
                    Settings.getSessionId(),
                    start,
                    offset,
                    userId != null ? userId.toString() : "",
                    myGenres != null ? Utils.join(Arrays.asList(myGenres), ",") : ""));

            log.info("Get MyAlbums");

            Type type = new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType();

            // fetchResult takes no timeout argument, unlike the requestJson calls used for track
            // and playlist lists.
            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrowing here compiles without a throws clause only because nothing in the try
            // body throws a checked exception, so callers receive the same unchecked exception.
            throw ex;
        }
    }

    public AjaxResult<MobilePager<MobileFullTrack>> getMyFannedTracks(int start, int offset, UUID userId) {
        try {

            // The genres parameter is always sent empty, so the fanned-track list is never
            // filtered by genre.
            String url = this.buildUrl(String.format("/services/mobile/LibraryService.svc/mytrack-collection?sessionid=%s&start=%s&offset=%s&ownerid=%s&genres=%s",
                    Settings.getSessionId(),
                    start,
                    offset,
                    userId != null ? userId.toString() : "",
                    ""));

            log.info("Get MyTracks (fanned only)");

            Type type = new TypeToken<AjaxResult<MobilePager<MobileFullTrack>>>() {
            }.getType();

            // Goes through requestJson with a 30000 timeout instead of fetchResult.
            return this.requestJson(url, 30000, type);

        } catch (Exception ex) {
            // Logged through log.error together with the exception instead of printed, then
            // rethrown.
            log.error("GetMyFannedTracks", ex);

            throw ex;
        }
    }

    public AjaxResult<MobilePager<MobileArtist>> getMyArtists(int start, int offset, UUID userId, Integer[] myGenres) {
        try {

            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/myartists?sessionid=%s&start=%s&offset=%s&ownerid=%s&genres=%s",
                    Settings.getSessionId(),
                    start,
                    offset,
                    userId != null ? userId.toString() : "",
                    myGenres != null ? Utils.join(Arrays.asList(myGenres), ",") : ""));

            log.info("Get MyArtists");

            Type type = new TypeToken<AjaxResult<MobilePager<MobileArtist>>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<MobilePager<MobilePlaylist>> getMyPlaylists(int start, int offset, UUID userId) {
        try {

            // Same start, offset and ownerid paging as the album query but without genres; the
            // session parameter is spelled sessionId here.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/playlists?sessionId=%s&start=%s&offset=%s&ownerid=%s",
                    Settings.getSessionId(),
                    start,
                    offset,
                    userId != null ? userId.toString() : ""));

            log.info("Get MyPlaylists for userid");

            Type type = new TypeToken<AjaxResult<MobilePager<MobilePlaylist>>>() {
            }.getType();
            // Uses requestJson with a 30000 timeout rather than fetchResult.
            return this.requestJson(url, 30000, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<AbstractMap.SimpleEntry<UUID, String>> renamePlaylist(UUID playlistId, String newName) {
        try {

            // playlistId.toString() throws NullPointerException for a null id before any request
            // is made; the new name passes through Utils.urlEncode before it is placed in the
            // query.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/renameplaylist?playlistid=%s&playlistname=%s&sessionid=%s",
                    playlistId.toString(),
                    Utils.urlEncode(newName),
                    Settings.getSessionId()));

            log.info("Rename playlist");

            Type type = new TypeToken<AjaxResult<AbstractMap.SimpleEntry<UUID, String>>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<MobilePlaylistWithItems> getPlaylist(UUID playlistId) {
        try {
            // playlistId is formatted directly, so a null id yields the literal text null in the
            // URL rather than an exception, unlike the rename and delete calls.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/playlist?playlistid=%s&sessionid=%s",
                    playlistId,
                    Settings.getSessionId()));

            log.debug("Get MyPlaylist for userid");

            Type type = new TypeToken<AjaxResult<MobilePlaylistWithItems>>() {
            }.getType();
            // Uses a 20000 timeout, shorter than the 30000 used for the paged list requests.
            return this.requestJson(url, 20000, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<AbstractMap.SimpleEntry<UUID, String>> deletePlaylist(UUID playlistId) {
        try {

            // Like rename, this needs a non-null playlistId and reads the reply as a
            // UUID-to-String pair.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/deleteplaylist?playlistid=%s&sessionid=%s",
                    playlistId.toString(),
                    Settings.getSessionId()));

            log.info("Delete playlist");

            Type type = new TypeToken<AjaxResult<AbstractMap.SimpleEntry<UUID, String>>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<AbstractMap.SimpleEntry<UUID, String>> createPlaylist(String plName) {
        try {

            // The name passes through Utils.urlEncode; only the name and session id are sent.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/createplaylist?playlistname=%s&sessionid=%s",
                    Utils.urlEncode(plName),
                    Settings.getSessionId()));

            log.info("Create playlist");

            Type type = new TypeToken<AjaxResult<AbstractMap.SimpleEntry<UUID, String>>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<Integer> likeItem(int mediaId, int likeMark) {
        try {

            // Both ints go in as decimal strings, so mediaId 42 and likeMark 1 give id=42&mark=1;
            // the path targets the like service, not the library service.
            String url = this.buildUrl(String.format("/services/mobile/likeservice.svc/likes/tracks/like?id=%s&mark=%s&sessionid=%s",
                    String.valueOf(mediaId),
                    String.valueOf(likeMark),
                    Settings.getSessionId()));

            log.info("Like item");

            Type type = new TypeToken<AjaxResult<Integer>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<AbstractMap.SimpleEntry<UUID, String>> updatePlaylist(UUID playlistId, String tracks) {
        try {

            // tracks is inserted as given, with no encoding, so the caller must supply text that
            // is already valid inside a query string.
            String url = this.buildUrl(String.format("/services/Mobile/LibraryService.svc/updateplaylist?playlistid=%s&trackid=%s&sessionid=%s",
                    playlistId.toString(),
                    tracks,
                    Settings.getSessionId()));

            log.info("UpdatePlaylist");

            Type type = new TypeToken<AjaxResult<AbstractMap.SimpleEntry<UUID, String>>>() {
            }.getType();

            return this.fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<List<TrackLikeInfo>> getTrackLikeStatus(List<Integer> trackIds) {
        try {

            String url = this.buildUrl(String.format("/services/mobile/likeservice.svc/likes/tracks/info?ids=%s&sessionid=%s",
                    (trackIds != null && trackIds.size() > 0) ? new com.music.shared.lists.Utils().join(trackIds, ",") : "",
                    Settings.getSessionId()));

            log.info("Get like status for track(s)");

            Type type = new TypeToken<AjaxResult<List<TrackLikeInfo>>>() {
            }.getType();

            return this.fetchResult(url, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<RevisionInfo> getCollectionRevision() {
        try {

            // Sends only the session id and reads the reply as a single RevisionInfo.
            String url = this.buildUrl(String.format("/services/mobile/libraryservice.svc/collection-update?sessionid=%s",
                    Settings.getSessionId()));

            log.info("Get collection revision");

            Type type = new TypeToken<AjaxResult<RevisionInfo>>() {
            }.getType();


            return this.fetchResult(url, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /*
    * Get list of tracks that user liked
     */
    public AjaxResult<MobilePager<MobileFullTrack>> getMyLikedTracks(int start, Integer offset) {

        try {

            // A null offset leaves the value empty, so start 0 with a null offset gives
            // start=0&offset=&sessionid=...
            String url = this.buildUrl(String.format("/services/mobile/likeservice.svc/likes/tracks?start=%s&offset=%s&sessionid=%s",
                    String.valueOf(start),
                    offset != null ? String.valueOf(offset) : "",
                    Settings.getSessionId()));

            log.info("Get MyLikedTracks");

            Type type = new TypeToken<AjaxResult<MobilePager<MobileFullTrack>>>() {
            }.getType();

            return this.requestJson(url, 30000, type);

        } catch (Exception ex) {
            // Logged with log.error before rethrowing, as in getMyFannedTracks.
            log.error("GetMyLikedTracks error", ex);

            throw ex;
        }
    }
}
