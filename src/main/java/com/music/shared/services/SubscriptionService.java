/*
 * Builds subscription and opt-in request URLs from caller arguments and the static Settings and
 * PhoneSettings values, then sends each through the inherited buildUrl plus requestJson or
 * fetchResult and returns the parsed AjaxResult. The settings are read at call time, so session
 * id, referrer, registration id and device fields must be set before any method runs. Several
 * methods send an empty sessionId when the session id's string form contains a run of twelve
 * zeros. Each failure is printed or logged and then rethrown unchanged, so callers still see the
 * original exception.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.RC4Encrypter;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.MobilTekOptinModel;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.SubscriptionStatusModel;
import com.music.shared.model.service.FortumoWeb.FortumoWebModel;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.optin.OptinFlowInfo;

/**
 * Holds no fields of its own, so each call depends only on its arguments and the shared static
 * settings.
 */
public class SubscriptionService extends BaseService{
    /**
     * Registers a Google Play purchase with the server and returns the server's
     * AjaxResult<String>.
     */
    public AjaxResult<String> setGoogleSubscription(String productId, String googleToken, String orderId) {
        try {
            // If the stored user id equals EmptyUUID.emptyUuid(), no request is made and an error
            // result with code 1 is returned.
            if (Settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                return AjaxResult.createError("not valid user", 1, "");
            }
            // Product id, purchase token and order id are URL-encoded so characters such as & or =
            // cannot split the query; session id and package name are inserted as they are.
            String getSubscription = buildUrl(String.format("/services/mobile/subscriptionservice.svc/googlepayments/subscription?sessionid=%s&package=%s&subscriptionid=%s&purchasetoken=%s&orderid=%s",
                    Settings.getSessionId(),
                    Settings.getPackageName(),
                    Utils.urlEncode(productId),
                    Utils.urlEncode(googleToken),
                    Utils.urlEncode(orderId)
            ));
            log.error("Set Google Subscription");
            // The anonymous TypeToken subclass keeps the full generic type AjaxResult<String> at
            // run time, which Gson needs to build the nested result; a plain class literal would
            // lose the type argument.
            return requestJson(getSubscription, 10000, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            // Java's precise rethrow lets the caught Exception be thrown again without a throws
            // clause, because only unchecked exceptions can reach this block.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Requests a Fortumo opt-in result for productId, sending phone number, session, the
     * RC4-encrypted registration id and device details.
     */
    public AjaxResult<FortumoWebModel> getFortumoOptinUrl(String productId) {
        // Evaluated before the try, so an exception raised here is neither logged nor caught
        // below.
        String sessionId = Settings.getSessionId().toString().contains("000000000000") ? "" : Settings.getSessionId().toString();

        try {
            // Only model, OS, OS version and referrer go through Utils.urlEncode; every other
            // value is inserted into the query exactly as its getter returns it.
            String url = buildUrl(String.format("/services/fortumo/mobileservice.svc/opt-in-url?serviceId=%s&msisdn=%s&sessionId=%s&encryptedregistrationid=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s&language=%s&referrer=%s",
                    productId,
                    PhoneSettings.getPhoneNumber(),
                    sessionId,
                    RC4Encrypter.encrypt(Settings.getGcmRegistrationId(), 0),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    PhoneSettings.getAppName(),
                    PhoneSettings.getAppVersion(),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi(),
                    PhoneSettings.getLanguage(),
                    Utils.urlEncode(Settings.getReferrer())));
            return fetchResult(url, new TypeToken<AjaxResult<FortumoWebModel>>() {
            }.getType());
        } catch (
                Exception ex) {
            // Logs the exception with its stack trace, then rethrows it so the caller decides how
            // to recover.
            log.error("get fortumo product error: ", ex);
            throw ex;
        }
    }

    /**
     * Fetches opt-in flow parameters from device and app fields alone; unlike getOptinFlowInfo it
     * sends no advertising id and no session.
     */
    public AjaxResult<OptinFlowInfoV2> getOptinFlowInfoV2() {
        try {
            String url = buildUrl(String.format("/services/mobile/subscriptionservice.svc/optin-parameters-v2?deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&language=%s&referrer=%s",
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    PhoneSettings.getAppName(),
                    PhoneSettings.getAppVersion(),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getLanguage(),
                    Utils.urlEncode(Settings.getReferrer())));
            // The full request URL, including device id and referrer, is written to the debug log.
            log.debug("Get Optin flow info: " + url);
            return requestJson(url, 10000, new TypeToken<AjaxResult<OptinFlowInfoV2>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Fetches the older opt-in flow parameters, adding the advertising id to the same device and
     * app fields.
     */
    public AjaxResult<OptinFlowInfo> getOptinFlowInfo(String advertisingId) {
        try {
            // String.format prints a null argument as the text null, so a null or empty
            // advertisingId is swapped for "" and the query carries advertisingId= with no value.
            String url = buildUrl(String.format("/services/mobile/subscriptionservice.svc/optin-parameters?deviceId=%s&advertisingId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&language=%s&referrer=%s",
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
                    Utils.urlEncode(Settings.getReferrer())));
            log.debug("Get Optin flow info: " + url);
            return requestJson(url, 10000, new TypeToken<AjaxResult<OptinFlowInfo>>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Logs in through the MobilTek endpoint with correlationId and device details, returning a
     * SecureSession on success.
     */
    public AjaxResult<SecureSession> mobilTekLogin(String correlationId) {
        try {
            // correlationId is inserted without URL-encoding, so it reaches the server exactly as
            // passed.
            String url = buildUrl(String.format("/services/mobile/mobiltek/login?correlationId=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s&language=%s&referrer=%s",
                    correlationId,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    PhoneSettings.getAppName(),
                    PhoneSettings.getAppVersion(),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi(),
                    PhoneSettings.getLanguage(),
                    Utils.urlEncode(Settings.getReferrer())));
            return fetchResult(url, new TypeToken<AjaxResult<SecureSession>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("get mobiltek optin error: ", ex);
            throw ex;
        }
    }

    /**
     * Requests a MobilTek opt-in URL for mobiltekId, with the same session blanking and encrypted
     * registration id as getFortumoOptinUrl.
     */
    public AjaxResult<MobilTekOptinModel> getMobilTekOptinUrl(String mobiltekId) {
        String sessionId = Settings.getSessionId().toString().contains("000000000000") ? "" : Settings.getSessionId().toString();
        try {
            String url = buildUrl(String.format("/services/mobile/mobiltek/opt-in-url?encryptedregistrationid=%s&productId=%s&msisdn=%s&sessionId=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s&language=%s&referrer=%s",
                    RC4Encrypter.encrypt(Settings.getGcmRegistrationId(), 0),
                    mobiltekId,
                    PhoneSettings.getPhoneNumber(),
                    sessionId,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    PhoneSettings.getAppName(),
                    PhoneSettings.getAppVersion(),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi(),
                    PhoneSettings.getLanguage(),
                    Utils.urlEncode(Settings.getReferrer())));
            return fetchResult(url, new TypeToken<AjaxResult<MobilTekOptinModel>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("get mobiltek optin error: ", ex);
            throw ex;
        }
    }

    /**
     * Fetches the current subscription state; the session id is the only parameter sent.
     */
    public AjaxResult<SubscriptionStatusModel> getSubscriptionStatus() {
        String sessionId = Settings.getSessionId().toString().contains("000000000000") ? "" : Settings.getSessionId().toString();
        try {
            String url = buildUrl(String.format("/services/mobile/subscriptionservice.svc/current/v2?sessionId=%s", sessionId));
            return fetchResult(url, new TypeToken<AjaxResult<SubscriptionStatusModel>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("get subscription status error: ", ex);
            throw ex;
        }
    }

    /**
     * Asks the server to cancel the subscription for the current session and returns its
     * AjaxResult<String>.
     */
    public AjaxResult<String> optOut() {
        // With a blanked session id the cancel request is still sent, carrying an empty sessionId.
        String sessionId = Settings.getSessionId().toString().contains("000000000000") ? "" : Settings.getSessionId().toString();
        try {
            String url = buildUrl(String.format("/services/mobile/subscriptionservice.svc/subscription/cancel?sessionId=%s", sessionId));
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("get subscription cancel error: ", ex);
            throw ex;
        }
    }
}
