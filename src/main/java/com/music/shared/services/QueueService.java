/*
 * Calls the player service endpoints. Each method builds a URL from the session id and its
 * parameters, then reads a typed AjaxResult through the BaseService helpers. It fetches download
 * info for a batch of track ids and a page of play history, reports a played item together with
 * the device's connection type, and posts buffering logs as JSON. The first three methods print or
 * log an error and rethrow it; sendBufferLogs prints it and returns null.
 */
package com.music.shared.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.BufferEntriesInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.queue.MobileDownloadInfoTrack;
import com.music.shared.model.service.queue.PlayHistoryType;
import com.music.shared.model.service.queue.PlaylistItemType;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.List;

public class QueueService extends BaseService {

    public QueueService() {
    }

    /**
     * The ids are passed to helper.join with a comma, and the result becomes the ids query value;
     * targetbitrate goes in as bitrate.
     */
    public AjaxResult<List<MobileDownloadInfoTrack>> getDownloadInfos(List<Integer> ids, int targetbitrate) {
        try {
            Utils<Integer, Object> helper = new Utils<>();
            final String trackIds = helper.join(ids, ",");

            final String url = buildUrl(String.format("/services/mobile/PlayerService.svc/player/items?sessionid=%s&ids=%s&bitrate=%s", Settings.getSessionId(), trackIds, targetbitrate));
            log.debug("Get downloadinfo for sessionid " + url);
            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
            // nested AjaxResult of a list.
            final Type type = new TypeToken<AjaxResult<List<MobileDownloadInfoTrack>>>() {
            }.getType();
            return fetchResult(url, type);
        } catch (Exception ex) {
            log.error("getDownloadInfosSync", ex);
            throw ex;
        }
    }

    public AjaxResult<MobilePager<MobileFullTrack>> getRecentTracks(int start, int limit) {
        try {
            final String url = buildUrl(String.format("/services/Mobile/PlayerService.svc/getplayhistory?sessionid=%s&start=%s&pagesize=%s", Settings.getSessionId(), String.valueOf(start), String.valueOf(limit)));
            log.debug("Get user recent tracks " + url);
            final Type type = new TypeToken<AjaxResult<MobilePager<MobileFullTrack>>>() {
            }.getType();
            return fetchResult(url, type);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The connection and network values are wifi/wifi on Wi-Fi, otherwise mobile plus the mobile
     * connection type, and both empty with no connection. Item and history types are sent as enum
     * ordinals, so reordering those enum constants changes what the server receives.
     */
    public AjaxResult<AbstractMap.SimpleEntry<Integer, String>> reportPlayedItem(int trackId, PlaylistItemType itemType, PlayHistoryType type, boolean isOffline) {
        try {
            String newType = "wifi";
            String newTheme = "wifi";
            if (!Settings.isWifiConnected()) {
                if (Settings.isMobileConnected()) {
                    newType = "mobile";
                    newTheme = Settings.getMobileConnectionType();
                } else {
                    newType = "";
                    newTheme = "";
                }
            }

            final String url = buildUrl(String.format("/services/mobile/PlayerService.svc/playhistory?sessionid=%s&trackid=%s&itemtype=%s&type=%s&deviceid=%s&os=%s&connection=%s&network=%s&isoffline=%s",
                    Settings.getSessionId(), trackId, itemType.ordinal(), type.ordinal(), PhoneSettings.getDeviceId(), PhoneSettings.getOsVersion(), newType, newTheme, String.valueOf(isOffline)));
            log.debug("Play item " + url);
            final Type type1 = new TypeToken<AjaxResult<AbstractMap.SimpleEntry<Integer, String>>>() {
            }.getType();
            return fetchResult(url, type1);

        } catch (Exception e) {
            log.error("playitem", e);
            throw e;
        }
    }

    /**
     * Serialises the logs with Gson and posts them with 5000 as postJson's last argument. Errors
     * are printed and null is returned, so callers must handle a null result.
     */
    public AjaxResult<String> sendBufferLogs(BufferEntriesInfo logs) {
        try {
            final String url = buildUrl("/services/Mobile/PlayerService.svc/buffering-history");
            log.debug("Send buffer logs: " + url);

            Gson gson = new Gson();
            String json = gson.toJson(logs);

            final Type type = new TypeToken<AjaxResult<String>>() {
            }.getType();
            return postJson(url, json, type, 5000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
