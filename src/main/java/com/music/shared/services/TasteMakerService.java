/*
 * Reads and stores a user's taste choices: the full genre list, artists for chosen genres, and
 * saves of chosen genres and artists. Each method builds a GET URL carrying the current session id
 * and parses the reply into an AjaxResult through fetchResult. Id arrays are flattened to
 * comma-separated lists by stripping the spaces and brackets that Arrays.toString adds. Errors are
 * printed and rethrown unchanged.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileArtist;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class TasteMakerService extends BaseService {

    public TasteMakerService() {
    }


    /**
     * Flattens ids for the query, for example {"a1","b2"} becomes "[a1, b2]" and then "a1,b2"; an
     * empty array gives an empty ids value and a null array gives "null", since
     * Arrays.toString(null) returns that text.
     */
    public AjaxResult<String> saveGenres(String[] ids) {
        try {
            // The stripping also removes any spaces or brackets inside an id, and the joined list
            // is not URL-encoded.
            String url = buildUrl(String.format(
                    "/services/Mobile/tastemaker.svc/genres/command/save?sessionid=%s&ids=%s",
                    Settings.getSessionId(), Arrays.toString(ids)
                            .replace(" ", "")
                            .replace("[", "")
                            .replace("]", "")));
            log.info("Save user's tastemaker genres");
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns every genre offered for selection, parsed as a list of GenreInfo.
     */
    public AjaxResult<List<GenreInfo>> getGenres() {
        try {
            String url = buildUrl(String.format(
                    "/services/Mobile/tastemaker.svc/genres/all?sessionid=%s", Settings.getSessionId()));
            log.info("Get all tastemaker genres");
            return fetchResult(url, new TypeToken<AjaxResult<List<GenreInfo>>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns artists for the given genre ids, with artistsPerGenre turned into text, for example
     * 5 gives artistsPerGenre=5.
     */
    public AjaxResult<List<MobileArtist>> getArtistsByGenre(String[] ids, int artistsPerGenre) {
        try {
            String url = buildUrl(String.format(
                    "/services/Mobile/tastemaker.svc/genres/artists?sessionid=%s&ids=%s&artistsPerGenre=%s",
                    Settings.getSessionId(),
                    Arrays.toString(ids)
                            .replace(" ", "")
                            .replace("[", "")
                            .replace("]", ""), String.valueOf(artistsPerGenre)));
            log.info("Get tastemaker artists by genre");
            return fetchResult(url, new TypeToken<AjaxResult<List<MobileArtist>>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * UUID.toString yields the hyphenated 36-character form, so two ids become two such strings
     * joined by one comma.
     */
    public AjaxResult<String> saveArtists(UUID[] ids) {
        try {
            String url = buildUrl(String.format(
                    "/services/Mobile/tastemaker.svc/artists/command/save?sessionid=%s&ids=%s",
                    Settings.getSessionId(), Arrays.toString(ids)
                            .replace(" ", "")
                            .replace("[", "")
                            .replace("]", "")));
            log.info("Save user's tastemaker artists");
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
