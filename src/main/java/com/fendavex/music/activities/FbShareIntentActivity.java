/*
 * Handles an incoming intent both at creation and when a new intent arrives; each is passed to
 * process. It shows the "name" extra as a toast and reads the data URI when its path mentions
 * "isalbum". Navigation happens only when processing throws. The logger and user settings are
 * static, resolved through Factory once per class load and shared by all instances.
 */
package com.fendavex.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fendavex.music.activities.tastemaker_section.TasteMakerActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IUserSettings;

public class FbShareIntentActivity extends  Activity{


    /**
     * Static fields are resolved when the class loads, so every instance uses the same logger and
     * settings.
     */
    protected static ILogger log = Factory.resolve(ILoggerFactory.class)
            .createLogger(FbShareIntentActivity.class);
    protected static IUserSettings _settings = Factory.resolve(IUserSettings.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("FbShareIntentActivity: onCreate");
        process(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            log.info("FbShareIntentActivity: OnNewIntent");
            process(intent);
            // The new intent is processed before super is called. An exception from either call is
            // logged and not rethrown.
            super.onNewIntent(intent);
        } catch (Exception e) {

            log.error("FbShareIntentActivity", e);
        }
    }

    /**
     * Shows the "name" extra as a toast. Navigation happens only when processing throws, to
     * TasteMakerActivity or home depending on isTasteMakerSeen().
     */
    public void process(Intent intent)
    {
        try {
            if (intent.hasExtra("name"))
                CustomToastFactory.createCustomToast(this,intent.getExtras().getString("name") ,Toast.LENGTH_LONG).show();

            String URL = "";
            Uri data = intent.getData() ;

            // The lowercase comparison makes the "isalbum" check ignore case. A URI whose path is
            // null throws here, which leads to the navigation in the catch block.
            if(data != null && data.getPath().toLowerCase().contains("isalbum")){
                URL = data.toString();
                URL = URL.split("/")[1];
            }
        } catch (Exception e) {
            log.error("error when Process FbShareIntentActivity", e);
            if (!_settings.isTasteMakerSeen()) {
                NavigationHelper.gotoActivity(this, TasteMakerActivity.class, false, 0);
            } else {

                NavigationHelper.gotoHome(this);
            }
        }
    }
}
