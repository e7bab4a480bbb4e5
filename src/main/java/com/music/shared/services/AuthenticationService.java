/*
 * Builds GET request URLs for a remote authentication web service and returns each reply as an
 * AjaxResult whose generic type is kept at runtime through a Gson TypeToken. Most requests attach
 * device and app details read from PhoneSettings, and some add the session id from Settings.
 * Logins, password help, location and config lookups go through requestJson with a numeric
 * argument, while notification acks, launch and event logging and push registration go through
 * fetchResult without one. The class has no fields of its own, so calls share no state here and
 * need no set order. Every method except getCountryCodeByIp logs a failure and rethrows it.
 */
package com.music.shared.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.RC4Encrypter;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.service.authentication.ApplicationConfig;
import com.music.shared.model.service.authentication.LocationInfo;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Each method is independent and stateless, relying only on the inherited buildUrl, requestJson,
 * fetchResult and log members.
 */
public class AuthenticationService extends BaseService {

    /**
     * connect to the server with user name and password
     */
    public AjaxResult<SecureSession> loginWithCredentials(String user, String pass) {
        String url;
        try {
            url = buildUrl(String.format("/services/mobile/authenticationservice.svc/auth/securelogin?u=%s&p=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mnc=%s&mcc=%s",
                    Utils.urlEncode(user),
                    Utils.urlEncode(pass),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getMcc()
            ));
            // Logged at debug level before the request, so a failed call still leaves the user
            // name in the log next to the error below.
            log.debug("connect with credentials "+user);
            return requestJson(url, 30000, new TypeToken<AjaxResult<SecureSession>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("connect", ex);
            // Because the method declares no checked exceptions, only unchecked exceptions can
            // reach this rethrow, and callers receive the same exception after it is logged.
            throw ex;
        }
    }

    public AjaxResult<SecureSession> loginWithSecurityToken(String token) {
        // An empty token returns null rather than an AjaxResult, so callers must check for null; a
        // null token throws NullPointerException here, outside the try, so it is not logged.
        if(token.equalsIgnoreCase(""))
            return null;

        try {
            String url = buildUrl(String.format("/services/mobile/authenticationservice.svc/auth/securetokenlogin?token=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s",
                    token,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion())
            ));
            log.debug("connect with security token ");
            // This call passes 20000, whereas the credential and Facebook logins pass 30000.
            return requestJson(url, 20000, new TypeToken<AjaxResult<SecureSession>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("connectWithSecurityToken", ex);
            throw ex;
        }
    }

    /**
     * get information about the user's location.
     */
    public AjaxResult<LocationInfo> getLocationInfo() {
        try {
            // The path is fixed, with no device, app or session parameters.
            String url = buildUrl("/services/mobile/authenticationservice.svc/user/location?p=akz-agent");
            log.debug("get location info ... "+url);
            return requestJson(url, 3000, new TypeToken<AjaxResult<LocationInfo>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("getLocation", ex);
            throw ex;
        }
    }

    public AjaxResult<ApplicationConfig> getApplicationConfig() {
        try {
            // Locale.getDefault().getLanguage() gives only the language code, so a default of
            // en_US is sent as locale=en.
            String url = buildUrl(String.format(
                    "/services/Mobile/AuthenticationService.svc/version/get?os=%s&appname=%s&appversion=%s&locale=%s",
                    PhoneSettings.getOs(),
                    PhoneSettings.getAppName(),
                    PhoneSettings.getAppVersion(),
                    Locale.getDefault().getLanguage()
            ));
            log.debug("Get application configuration "+url);
            return requestJson(url, 3000, new TypeToken<AjaxResult<ApplicationConfig>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("getVersionConfiguration", ex);
            throw ex;
        }
    }


    public AjaxResult<String> remindPassword(String user) {
        try {
            // The user value is sent under the sessionid query parameter, URL-encoded, together
            // with the mobile country code.
            String url = buildUrl(String.format(
                    "/services/mobile/authenticationservice.svc/remindpassword?sessionid=%s&mcc=%s", Utils.urlEncode(user),PhoneSettings.getMcc()
            ));
            log.debug("remindPassword " + url);
            return requestJson(url, 30000, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("remindPassword", ex);
            throw ex;
        }
    }

    public AjaxResult<String> sendNotificationClickedAck(String notificationId) {
        try {
            // line breaks in the encrypted id would corrupt the url
            String enid = RC4Encrypter.encrypt(notificationId, 0).replace("\n", "");
            String url = buildUrl(String.format("/services/mobile/authenticationservice.svc/notification-clicked?enid=%s&deviceId=%s&sessionid=%s&nid=%s",
                    enid, PhoneSettings.getDeviceId(), Settings.getSessionId(), ""
            ));
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("sendGcmNotificationClickedAck", ex);
            throw ex;
        }
    }

    public AjaxResult<String> sendNotificationReceivedAck(String notificationId) {
        try {
            // Same request as the clicked ack, differing only in the path, with the encryption and
            // newline removal done inline.
            String url = buildUrl(String.format("/services/mobile/authenticationservice.svc/notification-received?enid=%s&deviceId=%s&sessionid=%s&nid=%s",
                    RC4Encrypter.encrypt(notificationId, 0).replace("\n", ""), PhoneSettings.getDeviceId(), Settings.getSessionId(), ""
            ));
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("sendGcmNotificationReceivedAck", ex);
            throw ex;
        }
    }

    public AjaxResult<String> forgotPassword(String enteredUser) {
        try {
            // A null entry becomes an empty string, so the trims and encoding below never see
            // null.
            String user = enteredUser == null ? "" : enteredUser;
            // Whitespace is trimmed before Utils.trimLeading is applied with [+0], so a leading
            // space does not keep those characters from matching, and the result is trimmed again
            // to drop whitespace the removal exposes.
            user = Utils.trimLeading(user.trim(), "[+0]").trim();
            String url = buildUrl(String.format(
                    "/services/mobile/authenticationservice.svc/forgotpassword?user=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s",
                    Utils.urlEncode(user),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc()

            ));
            log.debug("ForgotPassword " + url);
            return requestJson(url, 30000, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("forgotPassword", ex);
            throw ex;
        }
    }

    public AjaxResult<Boolean> checkContentAvailability(String sessionId)
    {
        try
        {

            String url = this.buildUrl( String.format("/services/mobile/authenticationservice.svc/contentcheck?sessionid=%s",sessionId));
            // The debug and error messages in this method use the getBroadcastRadioAvailability
            // label, so log searches for this call must use that name.
            log.debug("getBroadcastRadioAvailability " + url);
            return this.requestJson(url,30000,new TypeToken<AjaxResult<Boolean>>(){}.getType());
        }
        catch(Exception ex)
        {
            log.error("getBroadcastRadioAvailability",ex);
            throw ex;
        }
    }

    public String getCountryCodeByIp() {
        String country = "";
        try {
            AjaxResult<LocationInfo> locationResult = getLocationInfo();
            // A null result or an error flag gives an empty string. The ISO code is lowercased
            // with Locale.ROOT so the result does not depend on the device locale: "IT" becomes
            // "it" even under a Turkish default, where plain toLowerCase would produce a dotless
            // i.
            country = (locationResult.getResult() == null || locationResult.hasError())
                    ? "" : locationResult.getResult().getIso2().toLowerCase(Locale.ROOT);
            return country;
        } catch (Exception ex) {
            log.error("GetCountryByIp", ex);
            return "";
        }
    }

    public AjaxResult<SecureSession> loginWithFacebook(String accessToken, Boolean giveTrail, Date expirationDate,boolean onlyLogin)
    {
        try
        {
          // A null expirationDate throws NullPointerException here, inside the try, so it is
          // logged and rethrown; a null giveTrail fails the same way at giveTrail.toString().
          TimeUtils expiration=new TimeUtils(expirationDate.getTime());
            // The expires value is whatever TimeUtils.between returns for the span from now to the
            // expiration, formatted with %s; giveTrail and onlyLogin are sent as the strings true
            // or false.
            String url = this.buildUrl(String.format("/services/mobile/authenticationservice.svc/auth/securefblogin?accessToken=%s&expires=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&givetrial=%s&onlylogin=%s",
                    accessToken,TimeUtils.between(TimeUtils.now(),expiration), PhoneSettings.getDeviceId(), Utils.urlEncode(PhoneSettings.getModel()), Utils.urlEncode(PhoneSettings.getOs()), Utils.urlEncode(PhoneSettings.getOsVersion()), Utils.urlEncode(PhoneSettings.getAppName()), Utils.urlEncode(PhoneSettings.getAppVersion()),giveTrail.toString(),String.valueOf(onlyLogin)));
            log.debug("connect with Fb ");
            return this.requestJson(url, 30000, new TypeToken<AjaxResult<SecureSession>>() {
            }.getType());
        }
        catch (Exception ex)
        {
            log.error("connectFb",ex);
            throw ex;
        }
    }

    public AjaxResult<String> setPassword(String token,String password)
    {
        try
        {
            // The password is URL-encoded, while the token is inserted as given.
            String url = this.buildUrl(String.format("/services/mobile/authenticationservice.svc/setpassword?token=%s&newpassword=%s",token,Utils.urlEncode(password)));
            log.debug("setPassword");
            return this.requestJson(url,30000,new TypeToken<AjaxResult<String>>(){}.getType());
        }
        catch(Exception ex)
        {
            log.error("setPassword",ex);
            throw ex;
        }
    }




    public AjaxResult<String> logLaunchEvent(String adId, Boolean isAdLimited){
        try {

            // The ad parameters are appended to the format string, so its thirteen placeholders
            // line up with the thirteen arguments below in order.
            String adTrackingParameters = "&adId=%s&adLimited=%s";
            String url =  buildUrl((  String.format("/services/mobile/authenticationservice.svc/events/launch?deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s&deviceid2=%s&launchcount=%s" + adTrackingParameters,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi(),
                    PhoneSettings.getSecondaryDeviceId(),
                    String.valueOf(Settings.getLaunchCount() + 1),
                    Utils.isNullOrEmpty(adId) ? "" : adId,
                    isAdLimited == null? "" : String.valueOf(isAdLimited)

            )));
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("logLaunchEvent", ex);
            throw ex;
        }
    }

    public AjaxResult<String> registerGcm(String enid, UUID sessionId)
    {
        try
        {
            String url =buildUrl( String.format("/services/mobile/authenticationservice.svc/android-gcm?sessionid=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s",
                    sessionId != null && !sessionId.toString().equalsIgnoreCase(EmptyUUID.emptyUuid().toString()) ?  sessionId.toString() : "",
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi()));
            // A null enid throws NullPointerException here, which is logged and rethrown.
            enid = enid.replace("\n", "");
            // The encrypted registration id is appended after buildUrl has run, so it is added to
            // the finished URL without passing through buildUrl.
            url += "&encryptedregistrationid="+enid;
            return fetchResult(url,new TypeToken<AjaxResult<String>>(){}.getType());
        }
        catch (Exception ex)
        {
            // The error is logged under the logLaunchEvent label, not a registration-specific one.
            log.error("logLaunchEvent",ex);
            throw ex;
        }
    }


    public AjaxResult<String> logEvent(String topic, String subtopic, HashMap<String, Object> data) {
        try {
            Gson converter = new Gson();
            // The map is serialized to JSON and URL-encoded below; a null map serializes to the
            // text null under Gson's default settings.
            String dataValue = converter.toJson(data);
            UUID sessionId = Settings.getSessionId();
            // Uses the same empty-session rule as registerGcm, but reads the session id from
            // Settings instead of taking it as a parameter.
            String url = buildUrl(String.format("/services/mobile/authenticationservice.svc/events/log?sessionid=%s&topic=%s&subtopic=%s&data=%s",
                    sessionId != null && !sessionId.toString().equalsIgnoreCase(EmptyUUID.emptyUuid().toString()) ? sessionId.toString() : "",
                    topic,
                    subtopic,
                    Utils.urlEncode(dataValue)
            ));
            // Logged at info level, before the request is sent, so it shows attempts, not
            // confirmed deliveries.
            log.info("Sent log event : " + topic + " | " + subtopic);
            return fetchResult(url, new TypeToken<AjaxResult<String>>() {
            }.getType());
        } catch (Exception ex) {
            log.error("logEvent", ex);
            throw ex;
        }


    }
}
