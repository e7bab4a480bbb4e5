/*
 * Builds query URLs for a remote registration and legal-document API, passes each through the
 * inherited buildUrl, and decodes the reply with requestJson into an AjaxResult<String>.
 * Registration by email or by phone number sends no session id. The Facebook and legal-document
 * calls read the current session id from Settings and describe the device through PhoneSettings.
 * Each call creates a Gson TypeToken so the generic result type survives erasure. Failures are
 * logged, except in fetchLegalDocument, and rethrown unchanged.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.service.common.AjaxResult;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.UUID;

public class RegistrationService extends BaseService {

    //#region Register new user
    public AjaxResult<String> registerWithEmail(String email, String country, String language, String firstname, String lastname, String gender, Boolean giveTrial, String birthDate) {
        try {
            // Only email, firstname and lastname go through Utils.urlEncode; language, country,
            // gender and birthDate are inserted as given. A null giveTrial throws
            // NullPointerException here, before any request is made.
            String apiUrl = buildUrl(String.format("/services/mobile/registrationservice.svc/email/register?email=%s&language=%s&country=%s&firstname=%s&lastname=%s&gender=%s&givetrial=%s&dob=%s", Utils.urlEncode(email), language, country, Utils.urlEncode(firstname), Utils.urlEncode(lastname), gender, giveTrial.toString(), birthDate));
            log.info("register with email " + email);
            // The anonymous TypeToken subclass keeps the AjaxResult<String> type argument at
            // runtime, so the JSON body can be decoded into it.
            Type returnType = new TypeToken<AjaxResult<String>>(){}.getType();
            AjaxResult<String> result = (AjaxResult<String>) this.requestJson(apiUrl, 50000, returnType);
            return result;
        }
        catch (Exception ex) {
            // Logs under the method name and rethrows the same exception, so callers still see the
            // failure.
            log.error("registerWithEmail", ex);
            throw ex;
        }
    }

    public AjaxResult<String> registerWithMobile(String msisdn, String language, String firstname, String lastname, String gender, Boolean giveTrial, String birthDate) {
        try {
            // Same shape as the email call without country; only msisdn, firstname and lastname
            // are URL-encoded.
            String apiUrl = buildUrl(String.format("/services/mobile/registrationservice.svc/mobile/register?msisdn=%s&language=%s&firstname=%s&lastname=%s&gender=%s&givetrial=%s&dob=%s", Utils.urlEncode(msisdn), language,  Utils.urlEncode(firstname), Utils.urlEncode(lastname), gender, giveTrial.toString(), birthDate));
            log.info("Register with msisdn " + msisdn);
            Type returnType = new TypeToken<AjaxResult<String>>(){}.getType();
            AjaxResult<String> result = (AjaxResult<String>) this.requestJson(apiUrl, 50000, returnType);
            return result;
        }
        catch (Exception ex) {
            log.error("registerWithMobile", ex);
            throw ex;
        }
    }
    //#endregion

    //#region Social
    public AjaxResult<String> correlateWithFacebook(String accessToken, Date expiresAt) {
        try {
            // The session id is read fresh on each call and formatted through its toString. The
            // device fields below are the same set that deleteFacebook sends.
            UUID sessionId = Settings.getSessionId();
            // expiresat carries the result of TimeUtils.between for the current time and
            // expiresAt, not the date itself, and a null expiresAt throws NullPointerException.
            // accessToken, deviceId, mcc, mnc and imsi go in unencoded, while model, os,
            // osVersion, appName and appVersion are URL-encoded.
            String apiUrl = buildUrl(String.format("/services/mobile/registrationservice.svc/fb/correlate?sessionid=%s&accesstoken=%s&expiresat=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s",
                    sessionId,
                    accessToken,
                    TimeUtils.between(TimeUtils.now(), new TimeUtils(expiresAt.getTime())),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi()
            ));

            log.info("CorrelateWithFacebook");
            Type returnType = new TypeToken<AjaxResult<String>>(){}.getType();
            return this.requestJson(apiUrl, 50000, returnType);
        }
        catch (Exception ex) {
            log.error("correlateWithFacebook", ex);
            throw ex;
        }
    }
    /**
     * Sends the same session and device fields as correlateWithFacebook but no access token, so it
     * relies only on the stored session id.
     */
    public AjaxResult<String> deleteFacebook() {
        try {
            UUID sessionId = Settings.getSessionId();
            String apiUrl = buildUrl(String.format("/services/mobile/registrationservice.svc/fb/delete?sessionid=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s",
                    sessionId,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi()
            ));

            log.info("DeleteFacebook");
            Type returnType = new TypeToken<AjaxResult<String>>(){}.getType();
            return this.requestJson(apiUrl, 50000, returnType);
        }
        catch (Exception ex) {
            log.error("DeleteFacebook", ex);
            throw ex;
        }
    }
    //#endregion
    public AjaxResult<String> fetchLegalDocument(String typeName){
        try {
            // typeName goes into documentType unencoded, and the POLICY and TERMS constants below
            // are the values defined here for it. Unlike the Facebook calls, no imsi is sent.
            String apiUrl = buildUrl(String.format("/services/mobile/legal/document?documentType=%s&sessionid=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s",
                    typeName,
                    Settings.getSessionId(),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc())
            );


            Type returnType = new TypeToken<AjaxResult<String>>(){}.getType();
            return this.requestJson(apiUrl, 50000, returnType);
        }
        catch (Exception ex) {
            // Rethrows without logging, unlike the other methods in this class.
            throw ex;
        }
    }
    /**
     * Document type names for fetchLegalDocument's documentType parameter.
     */
    public static final String POLICY = "PrivacyPolicy";
    public static final String TERMS = "TermsOfUse";

}
