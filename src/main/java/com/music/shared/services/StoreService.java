/*
 * Builds request URLs for a music store's mobile web service and returns typed AjaxResult
 * responses. Each public method formats a path with the current session id from Settings, passes
 * it through buildUrl, logs it in most cases, and hands it to fetchResult or requestJson from
 * BaseService. A Gson TypeToken tells that call which generic type to deserialize the JSON into.
 * Search works in two layers: public pager methods call a private search method with a fixed
 * category number, then copy hasMore and items into a generic MobilePager, or copy the error data
 * and id into an error result. Every method prints and rethrows any exception.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.GenresAndMoodsModel;
import com.music.shared.model.application.radio.StationInfo;
import com.music.shared.model.service.autosuggest.MobileAutoSuggestResults;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileArtistPager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.musicstore.MobileGenreInfoResult;
import com.music.shared.model.service.musicstore.MobileSearchAlbumResultPager;
import com.music.shared.model.service.musicstore.MobileSearchArtistResultPager;
import com.music.shared.model.service.musicstore.MobileSearchPlaylistResultPager;
import com.music.shared.model.service.musicstore.MobileSearchTrackResultPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declares no fields of its own, so it keeps no state between calls; each call reads the session
 * id from Settings afresh, and a request uses whatever session is current when it is built.
 */
public class StoreService extends BaseService {

    /**
     * Chooses the endpoint a private search method calls: keyword search sends the text
     * URL-encoded to the search endpoint, while genre search sends it unencoded as the genreid
     * parameter of genre-search.
     */
    public static final int SEARCH_TYPE_KEYWORD = 0;
    public static final int SEARCH_TYPE_GENREID = 1;

    /**
     * Fetches one page of top tracks, optionally filtered by genre; the result is a plain list
     * with no hasMore flag, unlike the paged album and playlist methods further down.
     */
    public AjaxResult<List<MobileFullTrack>> getTopTracks(int start, Integer[] genres) {

        try {
            String genreString = "";
            // A null genre array leaves genreString empty, so the request still carries genres=
            // with no value; otherwise the ids are passed to Utils.join with a comma separator.
            if(genres != null)
                genreString = com.music.shared.auxilliary.Utils.join(Arrays.asList(genres), ",");

            // The start argument is sent as the offset query parameter, not as start.
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/toptracks?sessionid=%s&offset=%s&genres=%s", Settings.getSessionId(), start, genreString));
            log.debug("Get TopTracks for userid " + url);
            return fetchResult(url, new TypeToken<AjaxResult<List<MobileFullTrack>>>() {
            }.getType());
        } catch (Exception e) {
            // The trace is printed and the same exception is rethrown, so callers still see the
            // failure; Java's precise rethrow types e as only what the try block can throw, so no
            // throws clause has to widen.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The id is inserted into the query string without URL encoding, so the caller must pass a
     * value that is already safe there.
     */
    public AjaxResult<MobileFullTrack> getTrackDetails(String id) {
        try {
            String url = buildUrl(String.format("/services/mobile/StoreService.svc/track?sessionid=%s&id=%s", Settings.getSessionId(), id));
            log.debug("Get Track details url " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobileFullTrack>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches one album by numeric id; the id and session id go into the query in that order.
     */
    public AjaxResult<MobileAlbum> getAlbumDetails(int albumId) {
        try {
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/album?id=%s&sessionid=%s", albumId, Settings.getSessionId()));
            log.debug("Get Album with AlbumId: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobileAlbum>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends both start and offset through unchanged, and the response is read as a
     * MobileArtistPager rather than a plain MobileArtist.
     */
    public AjaxResult<MobileArtistPager> getArtistDetails(int artistId, int start, int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/artist?id=%s&start=%s&offset=%s&sessionid=%s", artistId, start, offset, Settings.getSessionId()));
            log.debug("Get Artist with ArtistId: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobileArtistPager>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Runs an artist search with category 0 and converts the artist-specific result pager into a
     * generic MobilePager, so callers can treat all search kinds the same way.
     */
    public AjaxResult<MobilePager<MobileArtist>> searchArtistPager(int searchType, String keyword, int start, int offset) throws UnsupportedEncodingException {
        try {
            AjaxResult<MobileSearchArtistResultPager> asyncResult = searchArtists(searchType, 0, keyword, start, offset);
            // On success the result pager is assumed to be present; searchArtists returns a
            // non-null empty pager for empty text, so that path is covered.
            if (!asyncResult.hasError()) {
                MobilePager<MobileArtist> pager = new MobilePager<MobileArtist>();
                // hasMore is copied before the pager is wrapped, and the items are set afterwards
                // through getResult, which reaches the same pager object just placed in the
                // result.
                pager.setHasMore(asyncResult.getResult().getHasMore());
                AjaxResult<MobilePager<MobileArtist>> pagerResult = AjaxResult.createSuccess(pager);

                List<MobileArtist> artists = asyncResult.getResult().getItems();
                pagerResult.getResult().setItems(artists);
                return pagerResult;
            } else {
                // On error the error data and id are carried over, and an empty MobilePager is
                // attached, so callers can read the result without a null check.
                AjaxResult<MobilePager<MobileArtist>> pagerResult = AjaxResult.createError(asyncResult.getErrorData(), asyncResult.getErrorId(), new MobilePager<MobileArtist>());
                return pagerResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same conversion as the artist pager, but with category 1 and album results.
     */
    public AjaxResult<MobilePager<MobileAlbum>> searchAlbumPager(int searchType, String keyword, int start, int offset) throws UnsupportedEncodingException {
        try {
            AjaxResult<MobileSearchAlbumResultPager> asyncResult = searchAlbums(searchType, 1, keyword, start, offset);
            if (!asyncResult.hasError()) {
                MobilePager<MobileAlbum> pager = new MobilePager<MobileAlbum>();
                pager.setHasMore(asyncResult.getResult().getHasMore());
                AjaxResult<MobilePager<MobileAlbum>> pagerResult = AjaxResult.createSuccess(pager);

                List<MobileAlbum> albums = asyncResult.getResult().getItems();
                pagerResult.getResult().setItems(albums);
                return pagerResult;
            } else {
                AjaxResult<MobilePager<MobileAlbum>> pagerResult = AjaxResult.createError(asyncResult.getErrorData(), asyncResult.getErrorId(), new MobilePager<MobileAlbum>());
                return pagerResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same conversion as the artist pager, but with category 2 and full track results.
     */
    public AjaxResult<MobilePager<MobileFullTrack>> searchTrackPager(int searchType, String keyword, int start, int offset) throws UnsupportedEncodingException {
        try {
            AjaxResult<MobileSearchTrackResultPager> asyncResult = searchTracks(searchType, 2, keyword, start, offset);
            if (!asyncResult.hasError()) {
                MobilePager<MobileFullTrack> pager = new MobilePager<MobileFullTrack>();
                pager.setHasMore(asyncResult.getResult().getHasMore());
                AjaxResult<MobilePager<MobileFullTrack>> pagerResult = AjaxResult.createSuccess(pager);

                List<MobileFullTrack> tracks = asyncResult.getResult().getItems();
                pagerResult.getResult().setItems(tracks);
                return pagerResult;
            } else {
                AjaxResult<MobilePager<MobileFullTrack>> pagerResult = AjaxResult.createError(asyncResult.getErrorData(), asyncResult.getErrorId(), new MobilePager<MobileFullTrack>());
                return pagerResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Playlist search supports only keyword search: no search type is taken, and category 6 is
     * passed to searchPlaylists.
     */
    public AjaxResult<MobilePager<MobilePlaylist>> searchPlaylistPager(String keyword, int start, int offset) throws UnsupportedEncodingException {
        try {
            AjaxResult<MobileSearchPlaylistResultPager> asyncResult = searchPlaylists(6, keyword, start, offset);
            if (!asyncResult.hasError()) {
                MobilePager<MobilePlaylist> pager = new MobilePager<MobilePlaylist>();
                pager.setHasMore(asyncResult.getResult().getHasMore());
                AjaxResult<MobilePager<MobilePlaylist>> pagerResult = AjaxResult.createSuccess(pager);

                List<MobilePlaylist> playlist = asyncResult.getResult().getItems();
                pagerResult.getResult().setItems(playlist);
                return pagerResult;
            } else {
                AjaxResult<MobilePager<MobilePlaylist>> pagerResult = AjaxResult.createError(asyncResult.getErrorData(), asyncResult.getErrorId(), new MobilePager<MobilePlaylist>());
                return pagerResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds and sends an artist search request; searchMediaType becomes the category parameter,
     * for example 0 from searchArtistPager.
     */
    private AjaxResult<MobileSearchArtistResultPager> searchArtists(int searchType, int searchMediaType, String searchText, int start, int offset) throws UnsupportedEncodingException {
        String url = "";
        try {
            // Null or empty text skips the network entirely and falls through to the empty
            // successful result below.
            if (searchText != null && !searchText.equals("")) {
                switch (searchType) {
                    case SEARCH_TYPE_GENREID:
                        // Genre search puts searchText straight into genreid without encoding, and
                        // orders sessionid before start and offset.
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/genre-search?category=%s&genreid=%s&sessionid=%s&start=%s&offset=%s",
                                searchMediaType, searchText, Settings.getSessionId(), start, offset));
                        break;
                    case SEARCH_TYPE_KEYWORD:
                        // Keyword search URL-encodes the text as UTF-8, so for example "rock &
                        // roll" is sent as rock+%26+roll.
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/search?category=%s&keyword=%s&start=%s&offset=%s&sessionid=%s",
                                searchMediaType, URLEncoder.encode(searchText, "UTF-8"), start, offset, Settings.getSessionId()));
                        break;

                }
                log.debug("search for artists: " + url);

                // Passes 30000 to requestJson as its second argument, where autoSuggest passes
                // 10000; the detail methods call fetchResult instead.
                return requestJson(url, 30000, new TypeToken<AjaxResult<MobileSearchArtistResultPager>>() {
                }.getType());
            } else {
                // The empty result has an empty item list and hasMore false, so a pager built from
                // it reports nothing further to load.
                MobileSearchArtistResultPager result = new MobileSearchArtistResultPager();
                ArrayList<MobileArtist> items = new ArrayList<MobileArtist>();
                result.setItems(items);
                result.setHasMore(false);
                return AjaxResult.createSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds and sends a track search request; it follows the same steps as searchArtists, with
     * category 2 from searchTrackPager and a track result type.
     */
    private AjaxResult<MobileSearchTrackResultPager> searchTracks(int searchType, int searchMediaType, String searchText, int start, int offset) throws UnsupportedEncodingException {
        String url = "";
        try {
            // Empty or null text gives an empty successful page without a request.
            if (searchText != null && !searchText.equals("")) {
                switch (searchType) {
                    case SEARCH_TYPE_GENREID:
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/genre-search?category=%s&genreid=%s&sessionid=%s&start=%s&offset=%s",
                                searchMediaType, searchText, Settings.getSessionId(), start, offset));
                        break;
                    case SEARCH_TYPE_KEYWORD:
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/search?category=%s&keyword=%s&start=%s&offset=%s&sessionid=%s",
                                searchMediaType, URLEncoder.encode(searchText, "UTF-8"), start, offset, Settings.getSessionId()));
                        break;

                }
                log.debug("search for tracks: " + url);
                // The response is read as a MobileSearchTrackResultPager, whose items are
                // MobileFullTrack values.
                return requestJson(url, 30000, new TypeToken<AjaxResult<MobileSearchTrackResultPager>>() {
                }.getType());
            } else {
                // Mirrors the empty artist result: an empty track list and hasMore false.
                MobileSearchTrackResultPager result = new MobileSearchTrackResultPager();
                ArrayList<MobileFullTrack> items = new ArrayList<MobileFullTrack>();
                result.setItems(items);
                result.setHasMore(false);
                return AjaxResult.createSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds and sends an album search request; it follows the same steps as searchArtists, with
     * category 1 from searchAlbumPager.
     */
    private AjaxResult<MobileSearchAlbumResultPager> searchAlbums(int searchType, int searchMediaType, String searchText, int start, int offset) throws UnsupportedEncodingException {
        String url = "";
        try {
            // Guards against empty text exactly as the artist and track searches do.
            if (searchText != null && !searchText.equals("")) {
                switch (searchType) {
                    case SEARCH_TYPE_GENREID:
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/genre-search?category=%s&genreid=%s&sessionid=%s&start=%s&offset=%s",
                                searchMediaType, searchText, Settings.getSessionId(), start, offset));
                        break;
                    case SEARCH_TYPE_KEYWORD:
                        url = buildUrl(String.format("/services/Mobile/StoreService.svc/search?category=%s&keyword=%s&start=%s&offset=%s&sessionid=%s",
                                searchMediaType, URLEncoder.encode(searchText, "UTF-8"), start, offset, Settings.getSessionId()));
                        break;
                }
                log.debug("search for albums: " + url);
                // Uses the same 30000 argument to requestJson as the other searches.
                return requestJson(url, 30000, new TypeToken<AjaxResult<MobileSearchAlbumResultPager>>() {
                }.getType());
            } else {
                // Returns an empty album page with hasMore false when there is no text to search.
                MobileSearchAlbumResultPager result = new MobileSearchAlbumResultPager();
                ArrayList<MobileAlbum> items = new ArrayList<MobileAlbum>();
                result.setItems(items);
                result.setHasMore(false);
                return AjaxResult.createSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Playlist search always uses the keyword endpoint, so the text is always URL-encoded; the
     * empty-text check goes through Utils.isNullOrEmpty rather than an inline comparison.
     */
    private AjaxResult<MobileSearchPlaylistResultPager> searchPlaylists(int searchMediaType, String searchText, int start, int offset) throws UnsupportedEncodingException {
        try {
            if (!Utils.isNullOrEmpty(searchText)) {
                // The category sent is whatever searchMediaType holds, which is 6 when called from
                // searchPlaylistPager.
                String url = buildUrl(String.format("/services/Mobile/StoreService.svc/search?category=%s&keyword=%s&start=%s&offset=%s&sessionid=%s",
                        searchMediaType, URLEncoder.encode(searchText, "UTF-8"), start, offset, Settings.getSessionId()));
                log.debug("search for playlists: " + url);

                return requestJson(url, 30000, new TypeToken<AjaxResult<MobileSearchPlaylistResultPager>>() {
                }.getType());
            } else {
                // With no text, returns an empty playlist page with hasMore false.
                MobileSearchPlaylistResultPager result = new MobileSearchPlaylistResultPager();
                ArrayList<MobilePlaylist> items = new ArrayList<MobilePlaylist>();
                result.setItems(items);
                result.setHasMore(false);
                return AjaxResult.createSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Asks the suggest endpoint for up to max entries matching the keyword, passing max as the
     * count parameter.
     */
    public AjaxResult<MobileAutoSuggestResults> autoSuggest(String keyword, int max) throws UnsupportedEncodingException {
        try {
            if (keyword != null && !keyword.equals("")) {
                // The keyword is URL-encoded as UTF-8, unlike the unencoded genre id in genre
                // searches.
                String url = buildUrl(String.format("/services/Mobile/StoreService.svc/suggest?keyword=%s&count=%s&sessionid=%s", URLEncoder.encode(keyword, "UTF-8"), max, Settings.getSessionId()));
                log.debug("autosuggest search for " + url);
                // Passes 10000 to requestJson, a third of the value the search methods pass.
                return requestJson(url, 10000, new TypeToken<AjaxResult<MobileAutoSuggestResults>>() {
                }.getType());
            } else {
                // Empty input returns a successful result whose albums, artists and tracks lists
                // are all empty, so callers can iterate each without a null check.
                MobileAutoSuggestResults result = new MobileAutoSuggestResults();
                result.setAlbums(new ArrayList<>());
                result.setArtists(new ArrayList<>());
                result.setTracks(new ArrayList<>());
                return AjaxResult.createSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches a page of promoted albums; the genre filter is built the same way as in
     * getTopTracks.
     */
    public AjaxResult<MobilePager<MobileAlbum>> getPromotedReleases(int start, int pageSize, Integer[] genres) {
        try {
            String genreString = "";
            if(genres != null)
                genreString = com.music.shared.auxilliary.Utils.join(Arrays.asList(genres), ",");

            // The start value goes through String.valueOf; %s would give the same text for an int,
            // so the query is unchanged either way.
            String url = buildUrl(String.format("/services/mobile/storeservice.svc/paged-promoted-releases?sessionid=%s&start=%s&pagesize=%s&genres=%s", Settings.getSessionId(), String.valueOf(start), pageSize, genreString));
            log.debug("getPromotedReleasesV2 url: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

/**
 * Fetches a page of albums from the paged-topalbums endpoint, with start, page size and an
 * optional comma-joined genre filter.
 */
public AjaxResult<MobilePager<MobileAlbum>> getNewReleases(int start, int pageSize, Integer[] genres) {
        try {
            String genreString = "";
            if(genres != null)
                genreString = com.music.shared.auxilliary.Utils.join(Arrays.asList(genres), ",");

            // Null genres give an empty genres value, as in the other genre-filtered calls.
            String url = buildUrl(String.format("/services/mobile/storeservice.svc/paged-topalbums?sessionid=%s&start=%s&pagesize=%s&genres=%s", Settings.getSessionId(), String.valueOf(start), pageSize, genreString));
            log.debug("getNewReleasesV2 url: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobileAlbum>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches a page of featured playlists; it takes no genre filter, so the query has only
     * session, start and page size.
     */
    public AjaxResult<MobilePager<MobilePlaylist>> getFeaturedPlaylists(int start, int pageSize) {
        try {
            String url = buildUrl(String.format("/services/mobile/storeservice.svc/paged-featured-playlists?sessionid=%s&start=%s&pagesize=%s", Settings.getSessionId(), String.valueOf(start), pageSize));
            log.debug("getFeaturedPalylistsV2 url: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobilePlaylist>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches a page of playlists for one mood id; the id is sent before start and pagesize.
     */
    public AjaxResult<MobilePager<MobilePlaylist>> getMoodPlaylists(int start, int pageSize, int id) {
        try {
            String url = buildUrl(String.format("/services/Mobile/storeservice.svc/mood/playlists?sessionid=%s&id=%s&start=%s&pagesize=%s", Settings.getSessionId(), String.valueOf(id), String.valueOf(start), pageSize));
            log.debug("getMoodPlaylists url: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobilePager<MobilePlaylist>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /* Get GenreAndMoods by Date. Genres endpoint
    * */
    public AjaxResult<List<GenresAndMoodsModel>> getGenresAndMoods(int maxGenresMoodsCount) {
        // Sends the current time as the date parameter in the pattern yyyyMMddHHmmss, giving 14
        // digits with no separators and a 24-hour hour field; maxGenresMoodsCount becomes the size
        // parameter.
        try {
            String formatDate = "yyyyMMddHHmmss";
            // The date is formatted by TimeUtils.formatDate from TimeUtils.getCurrentDate, so the
            // exact time zone is the one those helpers use.
            String date = TimeUtils.formatDate(TimeUtils.getCurrentDate(),formatDate);
            String url = buildUrl(String.format("/services/Mobile/storeservice.svc/genres-moods?sessionid=%s&date=%s&size=%s",
                    Settings.getSessionId(),date, String.valueOf(maxGenresMoodsCount)));
            log.debug("Get Genres And Moods " + url);
            return fetchResult(url, new TypeToken<AjaxResult<List<GenresAndMoodsModel>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends the genre id together with the phone's language from PhoneSettings, so the returned
     * genre text depends on that setting.
     */
    public AjaxResult<MobileGenreInfoResult> getGenreInfo(int id) {
        try {
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/genre-info?genreid=%s&sessionid=%s&language=%s",
                    String.valueOf(id), Settings.getSessionId(), PhoneSettings.getLanguage()));
            log.debug("Get genre details for specified genre " + url);
            return fetchResult(url, new TypeToken<AjaxResult<MobileGenreInfoResult>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*
    *   Get available genres
    * */
    public AjaxResult<List<GenreInfo>> getGenres(int maxGenres) {
        // Requests up to maxGenres genres, sent as size, in the language read from PhoneSettings.
        try {
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/genres?sessionid=%s&size=%s&language=%s", Settings.getSessionId(), String.valueOf(maxGenres), PhoneSettings.getLanguage()));
            log.debug("Get available genres " + url);
            return fetchResult(url, new TypeToken<AjaxResult<List<GenreInfo>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Calls the radio stations service rather than the store service; the culture string is sent
     * unencoded as the category parameter, and this call writes no debug log.
     */
    public AjaxResult<List<StationInfo>> getCuratedRadios(String culture) {
        try {
            String url = buildUrl(String.format("/services/mobile/radiostationsservice.svc/curatedradios?sessionid=%s&category=%s", Settings.getSessionId(), culture));
            return fetchResult(url, new TypeToken<AjaxResult<List<StationInfo>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fetches a single curated station; the station id is inserted unencoded into the query.
     */
    public AjaxResult<StationInfo> getCuratedRadio(String curatedStationId) {
        try {
            String url = buildUrl(String.format("/services/mobile/radiostationsservice.svc/curatedradio?sessionid=%s&stationid=%s", Settings.getSessionId(), curatedStationId));
            return fetchResult(url, new TypeToken<AjaxResult<StationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Calls the release service for albums similar to albumId, with offset sent before the id.
     */
    public AjaxResult<List<MobileAlbum>> getSimilarAlbums(int albumId, int offset) {
        try {
            String url = buildUrl(String.format("/services/Mobile/releaseservice.svc/similar?sessionid=%s&offset=%s&id=%s", Settings.getSessionId(), String.valueOf(offset), albumId));
            log.debug("Get related Albums for AlbumId: " + url);
            return fetchResult(url, new TypeToken<AjaxResult<List<MobileAlbum>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /* Get list of available filter genres
     *
     */
    public AjaxResult<List<GenreInfo>> getFilterGenres(int filterCategoryId, int maxGenres) {
        // Maps the filter category to an endpoint name: 20 selects topalbums-genres, 10 selects
        // toptracks-genres, and any other value falls back to genres. For example,
        // filterCategoryId 10 with maxGenres 25 requests toptracks-genres with size=25.
        try {
            String service = "";
            switch (filterCategoryId) {
                case 20:
                    service = "topalbums-genres";
                    break;

                case 10:
                    service = "toptracks-genres";
                    break;

                default:
                    service = "genres";
                    break;
            }
            // The chosen name becomes the path segment after StoreService.svc/, so every branch
            // shares the same query of session, size and language.
            String url = buildUrl(String.format("/services/Mobile/StoreService.svc/%s?sessionid=%s&size=%s&language=%s", service, Settings.getSessionId(), String.valueOf(maxGenres), PhoneSettings.getLanguage()));
            log.debug("Get available filter genres " + url);
            return fetchResult(url, new TypeToken<AjaxResult<List<GenreInfo>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
