/*
 * Keeps the Firebase push token registered with the backend. The constructor records whether the
 * user has a real session id. refreshToken asks Firebase for the token only when the stored token,
 * the stored app version code or the last-sent registration state no longer match. TokenUploader
 * sends the RC4-encrypted token with the session id on a background thread, then stores the token,
 * flag and installed version code that needsTokenRefresh compares next time. uploadToken starts an
 * upload directly, without that check.
 */
package com.fendavex.music.common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.music.shared.Utils.RC4Encrypter;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IUserSettings;

import java.util.UUID;

public class PushManager {

    /**
     * True only when a session id exists and is not the empty UUID. It is fixed at construction,
     * so a login afterwards needs a new PushManager.
     */
    private boolean registered;
    private Context context;

    public PushManager(){
        IUserSettings userSettings = Factory.get(IUserSettings.class);
        context = MainApplication.getAppContext();
        UUID customerId = userSettings.getSessionId();
        // Compares the string forms ignoring case, so any textual form of the empty UUID counts as
        // unregistered.
        registered = (customerId != null && !customerId.toString().equalsIgnoreCase(EmptyUUID.emptyUuid().toString()));
    }

    /**
     * Any exception, such as a missing or non-numeric stored version, returns true, so a refresh
     * is requested rather than skipped. Example: stored version "41" with installed 42 returns
     * true.
     */
    private Boolean needsTokenRefresh()
    {
        try {
            IUserSettings userSettings = Factory.get(IUserSettings.class);
            String firebaseToken = userSettings.getGcmRegistrationId();
            if (firebaseToken == null || firebaseToken.isEmpty())
                return true;
            int storedVersionCode = Integer.parseInt(userSettings.getStoredAppVersion());
            // only update if changed android versioncode
            String appPackageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            int installedVersionCode =  (int)manager.getPackageInfo(appPackageName, 0).versionCode;
            if (storedVersionCode != installedVersionCode)
                return true;
            boolean isFirebase = userSettings.isGcmRegistrationSentWithSessionId();
            // A token last sent without a session must be resent after login, and the other way
            // round.
            if(isFirebase != registered)
                return true;

            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }
    private void requestToken(){
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    try {
                        // A failed Firebase task ends silently; the next refreshToken call tries
                        // again.
                        if (!task.isSuccessful()) { return; }
                        // get new token
                        String token = task.getResult().getToken();
                        // send to server on a separate thread
                        new Thread(new TokenUploader(token)).start();
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Uploads one token and records what was sent, so later checks can tell whether a resend is
     * needed.
     */
    private class TokenUploader implements Runnable{

        String token;
        TokenUploader(String token){
            this.token = token;
        }

        @Override
        public void run() {
            // Locking on the class object serializes all uploads across instances, so the compare,
            // send and store steps of two tokens never interleave.
            synchronized (TokenUploader.class){
                try {
                    if (Utils.isNullOrEmpty(token))
                        return;
                    IUserSettings userSettings = Factory.get(IUserSettings.class);
                    // Uploads only when the token differs ignoring case or the registration flag
                    // changed. Because this runs under the lock, the same token queued twice is
                    // sent once: the second run sees it already stored.
                    if(!userSettings.getGcmRegistrationId().equalsIgnoreCase(token)
                            || userSettings.isGcmRegistrationSentWithSessionId()!=registered) {
                        AuthenticationService authService = new AuthenticationService();
                        authService.registerGcm(RC4Encrypter.encrypt(token, 0), userSettings.getSessionId());
                        // These settings are written only after registerGcm returns. If
                        // registerGcm throws, the old values stay and the next refresh retries.
                        userSettings.setGcmRegistrationId(token);
                        userSettings.setGcmRegistrationSentWithSessionId(registered);
                        // remember the installed versionCode
                        String appPackageName = context.getPackageName();
                        int installedVersionCode = context.getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
                        // Stored as a string and parsed back by needsTokenRefresh.
                        userSettings.setStoredAppVersion(String.valueOf(installedVersionCode));
                     }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void refreshToken()
    {
        try {
            if (needsTokenRefresh())
                requestToken();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Skips needsTokenRefresh; the uploader's own comparison still prevents resending an unchanged
     * token.
     */
    public void uploadToken(String token)
    {
        new Thread(new TokenUploader(token)).start();
    }
}
