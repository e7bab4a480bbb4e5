/*
 * Sends activity-feed and fan requests for the current session. Each query URL carries the session
 * id from Settings, and each response is decoded by the inherited fetchResult into a typed
 * AjaxResult. The two public fanItem overloads turn a UUID or an Integer item id into a string and
 * delegate to one private method, which builds the request.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.feed.PortalUserActivityInfoDto;

import java.lang.reflect.Type;
import java.util.UUID;

public class SocialService extends BaseService {
    public AjaxResult<MobilePager<PortalUserActivityInfoDto>> getActivityFeed(long userId, int start, int limit)
    {
        try {
            String apiUrl = buildUrl(String.format("/services/Mobile/SocialService.svc/activityfeed?start=%s&limit=%s&end=%s&sessionid=%s", userId, start, limit, Settings.getSessionId()));
            log.debug("Get Feed for userid " + userId);
            Type returnType = new TypeToken<AjaxResult<MobilePager<PortalUserActivityInfoDto>>>(){}.getType();
            return fetchResult(apiUrl, returnType);
        }
        catch (Exception ex)
        {
            // Prints the stack trace and rethrows the original exception to the caller.
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<String> fanItem(UUID itemId, String type, Boolean action) {
        try {
            // A null itemId throws NullPointerException from toString before any request is made.
            // An exception from the private overload is printed there and printed again here.
            return this.fanItem(itemId.toString(), type, action);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public AjaxResult<String> fanItem(Integer itemId, String type, Boolean action) {
        try {
            return this.fanItem(itemId.toString(), type, action);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    private AjaxResult<String> fanItem(String itemId, String type, Boolean action) {
        try {
            // action formats as true or false, or as null when it is null; itemId and type are
            // inserted without URL encoding.
            String apiUrl = buildUrl(String.format("/services/Mobile/SocialService.svc/fan?item=%s&type=%s&action=%s&sessionid=%s", itemId, type, action, Settings.getSessionId()));
            log.debug("Fan item " + itemId);
            Type returnType = new TypeToken<AjaxResult<String>>() {
            }.getType();
            return fetchResult(apiUrl, returnType);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
