/*
 * Calls the radio station endpoints to list recent radios, generate a radio from a seed, report a
 * radio update and page through a radio's tracks. Each method builds a URL with the session id and
 * its parameters, returns the typed AjaxResult, and prints and rethrows any error. QueuePlayer's
 * background fetch uses getRadioTracks to pull 30 tracks at a time after the last retrieved
 * position.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.service.common.AjaxResult;

import java.lang.reflect.Type;
import java.util.List;

public class RadioService extends BaseService {

    public RadioService() {
    }

    public AjaxResult<List<RadioInfo>> getRecentRadios(final int maxCount, Long maxRadioId) {
        try {
            // Uses the array form of String.format's varargs. A null maxRadioId is sent as an
            // empty maxradioid value.
            final String url = buildUrl(String.format("/services/mobile/radiostationsservice.svc/recentradios?sessionid=%s&maxcount=%s&maxradioid=%s", new Object[]{
                    Settings.getSessionId().toString(),
                    String.valueOf(maxCount),
                    (maxRadioId != null ? String.valueOf(maxRadioId) : "")
            }));

            log.debug("Get recent radios list " + url);
            final Type type = new TypeToken<AjaxResult<List<RadioInfo>>>() {
            }.getType();
            return fetchResult(url, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<RadioInfo> generateRadio(String seedType, String seedId, int initialCount) {
        try {
            final String url = buildUrl(String.format("/services/Mobile/RadioStationsService.svc/radio?sessionid=%s&seedtype=%s&seedid=%s&trackscount=%s",
                    Settings.getSessionId().toString(),
                    seedType,
                    seedId,
                    String.valueOf(initialCount)
            ));

            log.debug("Generate radio for seed " + url);
            final Type type = new TypeToken<AjaxResult<RadioInfo>>() {
            }.getType();
            // Unlike the other methods, this request goes through requestJson with its own 15000
            // argument rather than fetchResult.
            return requestJson(url, 15000, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<Boolean> updateRadio(String radioId, int trackposition, String reason) {
        try {
            // The reason string is placed into the URL as given.
            final String url = buildUrl(String.format("/services/mobile/radiostationsservice.svc/updateradio?sessionid=%s&radioid=%s&trackposition=%s&reason=%s", Settings.getSessionId().toString(), radioId, String.valueOf(trackposition), reason));
            log.debug("Update radio " + url);
            final Type type = new TypeToken<AjaxResult<Boolean>>() {
            }.getType();
            return fetchResult(url, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * startPosition and initialCount become startposition and maxcount; QueuePlayer passes the
     * last retrieved position plus one, and 30.
     */
    public AjaxResult<RadioInfo> getRadioTracks(String radioId, int startPosition, int initialCount) {
        try {
            final String url = buildUrl(String.format("/services/mobile/radiostationsservice.svc/radiotracks?sessionid=%s&radioid=%s&startposition=%s&maxcount=%s",
                    Settings.getSessionId().toString(), radioId, String.valueOf(startPosition), String.valueOf(initialCount)));

            log.debug("Get next tracks for radio " + url);
            final Type type = new TypeToken<AjaxResult<RadioInfo>>() {
            }.getType();
            return fetchResult(url, type);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

}
