/*
 * Requests a splash screen model sized to the device display and decodes the reply through the
 * inherited fetchResult into AjaxResult<RandomSplashModel>. The request carries the pixel width,
 * height and density, the device and app details, and the list of ids to exclude.
 */
package com.music.shared.services;

import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.RandomSplashModel;
import com.music.shared.model.service.common.AjaxResult;

import java.lang.reflect.Type;

public class SplashScreenService extends BaseService{
    public AjaxResult<RandomSplashModel> getSplashScreen(String excludedIds, DisplayMetrics displayMetrics) {
        // These reads sit outside the try, so a null displayMetrics throws NullPointerException
        // without the catch below printing its stack trace.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        String heightParam = String.valueOf(height);
        String widthParam = String.valueOf(width);
        // String.valueOf on the float gives text such as 2.0 for a density of 2, or 2.625 for
        // 2.625.
        String densityParam = String.valueOf(density);

        try {

            // excludedIds is passed through as given, and no session id is sent, unlike the social
            // and legal calls.
            String apiUrl = buildUrl(String.format("/services/mobile/storeservice.svc/splash-screen?excludedIds=%s&screenWidth=%s&screenHeight=%s&screenDensity=%s&deviceId=%s&model=%s&os=%s&osVersion=%s&appName=%s&appVersion=%s&mnc=%s&mcc=%s",
                    excludedIds,
                    widthParam,
                    heightParam,
                    densityParam,
                    PhoneSettings.getDeviceId(),
                    Utils.urlEncode(PhoneSettings.getModel()),
                    Utils.urlEncode(PhoneSettings.getOs()),
                    Utils.urlEncode(PhoneSettings.getOsVersion()),
                    Utils.urlEncode(PhoneSettings.getAppName()),
                    Utils.urlEncode(PhoneSettings.getAppVersion()),
                    PhoneSettings.getMnc(),
                    PhoneSettings.getMcc()));

            Type returnType = new TypeToken<AjaxResult<RandomSplashModel>>() {
            }.getType();
            AjaxResult<RandomSplashModel> result = (AjaxResult<RandomSplashModel>) this
                    .fetchResult(apiUrl, returnType);

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
