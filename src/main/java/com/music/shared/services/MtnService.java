/*
 * Handles subscription calls: cancelling, reading status, logging in from device headers and
 * redeeming a coupon. Cancel and status send the session id from Settings, while login and coupon
 * identify the device through PhoneSettings values instead. All four call requestJson with a 10000
 * timeout and a TypeToken-built Gson Type. Failures are logged or printed and rethrown.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.Utils.RC4Encrypter;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.mtn.MTNSubscriptionStatusDto;

import java.lang.reflect.Type;

public class MtnService extends BaseService {

    public AjaxResult<Boolean> cancelSubscription() {
        try {
            // The session id goes in as sessionId, and the reply is read as a Boolean result.
            String url = this.buildUrl(String.format("/services/mtn/MTNMobileService.svc/cancel-subscription?sessionId=%s",
                    Settings.getSessionId()));

            log.debug("mtn cancel");

            Type type = new TypeToken<AjaxResult<Boolean>>() {
            }.getType();

            AjaxResult<Boolean> res = this.requestJson(url, 10000, type);

            return res;
        } catch (Exception ex) {
            log.error("connect", ex);

            throw ex;
        }
    }

    public AjaxResult<MTNSubscriptionStatusDto> getSubscriptionStatus() {
        try {


            String url = this.buildUrl(String.format("/services/mtn/MTNMobileService.svc/status?sessionId=%s",
                    Settings.getSessionId()));

            log.debug("mtn get status");

            Type type = new TypeToken<AjaxResult<MTNSubscriptionStatusDto>>() {
            }.getType();

            AjaxResult<MTNSubscriptionStatusDto> res = this.requestJson(url, 10000, type);

            return res;
        } catch (Exception ex) {
            log.error("connect", ex);

            throw ex;
        }
    }

    public AjaxResult<SecureSession> getLoginWithHeaders() {
        try {

            // Builds an absolute URL itself instead of calling buildUrl, taking the host from the
            // backend.url system property with a built-in default when it is unset; model, OS, OS
            // version, app name and app version are URL-encoded while device id, mcc, mnc and imsi
            // are inserted as they are.
            String url = String.format("%s/services/mobile/mtn-cyprus/login.svc/login-headers?deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mcc=%s&mnc=%s&imsi=%s",
                    System.getProperty("backend.url", "http://www.streaming.example"),
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMcc(),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getImsi());

            log.debug("mtn login with headers");

            Type type = new TypeToken<AjaxResult<SecureSession>>() {
            }.getType();

            AjaxResult<SecureSession> res = this.requestJson(url, 10000, type);

            return res;
        } catch (Exception ex) {
            log.error("connect", ex);

            throw ex;
        }
    }

    public AjaxResult<Boolean> addCoupon(String couponCode) {
        try {

            // No session id is sent; the device is identified by the IMSI passed through
            // RC4Encrypter.encrypt with a second argument of 0, and the coupon code is
            // URL-encoded.
            String url = this.buildUrl(String.format("/services/mtn/MTNMobileService.svc/add-coupon?coupon=%s&eimsi=%s",
                    Utils.urlEncode(couponCode),
                    RC4Encrypter.encrypt(PhoneSettings.getImsi(), 0)));

            log.debug("MTN addCoupn");

            Type type = new TypeToken<AjaxResult<Boolean>>() {
            }.getType();

            AjaxResult<Boolean> res = this.requestJson(url, 10000, type);

            return res;
        } catch (Exception ex) {
            // Unlike the other three calls, this one prints the stack trace rather than logging
            // through log.error.
            ex.printStackTrace();

            throw ex;
        }
    }
}
