/*
 * Calls two telco endpoints and returns their JSON replies as typed AjaxResult values. Each method
 * builds a relative path with query values, passes it to buildUrl, logs it, and hands it to
 * requestJson with a timeout. Exceptions are printed and rethrown unchanged.
 */
package com.music.shared.services.mtn;

import com.google.gson.reflect.TypeToken;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.mtn.MtnBundleStatus;
import com.music.shared.model.service.mtn.MtnOptinInfo;
import com.music.shared.services.BaseService;

import java.util.UUID;

public class MtnAfricaService extends BaseService {

    public AjaxResult<MtnOptinInfo> getOptinInfo(String advertisingId) {
		try {
			UUID sessionId = Settings.getSessionId();
			
			// A null or empty session id and a null or empty advertising id become empty strings.
			// Only the model, OS, OS version and install campaign are URL-encoded; the remaining
			// values are inserted as they are.
			String url = buildUrl(String.format(
				"/services/mtng/MTNGroupMobileService.svc/mtn-optin-parameters?sessionid=%s&deviceId=%s&advertisingId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&language=%s&referrer=%s",
				sessionId == null || sessionId.equals(EmptyUUID.emptyUuid()) ? "" : sessionId,
				PhoneSettings.getDeviceId(),
				Utils.isNullOrEmpty(advertisingId) ? "" : advertisingId,
				Utils.urlEncode(PhoneSettings.getModel()),
				Utils.urlEncode(PhoneSettings.getOs()),
				Utils.urlEncode(PhoneSettings.getOsVersion()),
				PhoneSettings.getAppName(),
				PhoneSettings.getAppVersion(),
				PhoneSettings.getMcc(),
				PhoneSettings.getMnc(),
				PhoneSettings.getLanguage(),
				Utils.urlEncode(Settings.getInstallCampaign())));
			
			log.info("Get Telco opt-in flow info: " + url);
			
			// This lookup passes a 5000 timeout, a quarter of the 20000 used for the bundle
			// status.
			return requestJson(url, 5000, new TypeToken<AjaxResult<MtnOptinInfo>>() {}.getType());
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    public AjaxResult<MtnBundleStatus> getBundleStatus() {
		try {
			String url = buildUrl(String.format(
				"/services/mtng/MTNGroupMobileService.svc/status?sessionid=%s",
				Settings.getSessionId()));
			
			log.info("telco get bundle status: " + url);
			
			return requestJson(url, 20000, new TypeToken<AjaxResult<MtnBundleStatus>>() {}.getType());
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
