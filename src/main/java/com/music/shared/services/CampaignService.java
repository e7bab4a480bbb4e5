/*
 * Asks the backend's campaign endpoint which referrer a link path maps to. The path is sent
 * URL-encoded together with the current session id, and the parsed answer is returned.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.service.common.AjaxResult;

import java.lang.reflect.Type;

public class CampaignService extends BaseService {

    /** Resolves a campaign link's path (with its query) to the referrer it stands for. */
    public AjaxResult<CampainModel> getCampaign(String path) {
        // Failures are logged under "campaign" and rethrown unchanged, so callers still receive
        // the original exception.
        try {
            String url = buildUrl(String.format("/services/mobile/campaign/campaignservice.svc/campaign?path=%s&sessionid=%s",
                    Utils.urlEncode(path),
                    Settings.getSessionId()));
            log.info("Get campaign :" + url);
            Type type = new TypeToken<AjaxResult<CampainModel>>() {
            }.getType();
            return fetchResult(url, type);
        } catch (Exception ex) {
            log.error("campaign", ex);
            throw ex;
        }
    }

    /**
     * Gson fills referrer from the JSON field with the same name.
     */
    public static class CampainModel {
        private String referrer;

        public String getReferrer() {
            return referrer;
        }
    }
}
