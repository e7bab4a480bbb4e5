/*
 * Logs media state broadcasts and does nothing else. The action and the artist, album and track
 * extras are written at error level, with the three extras joined by colons. Example: artist A,
 * album B, track C logs "A:B:C"; a missing extra prints as "null".
 */
package com.fendavex.music.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

public class MediaStateChangeReceiver extends BroadcastReceiver {
    /**
     * Created at class load under the PlayerService tag, so the container must already hold an
     * ILoggerFactory when the receiver class first loads.
     */
    private static ILogger logger = Factory.get(ILoggerFactory.class).createLogger(PlayerService.class);


    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String action = intent.getAction();
            logger.error("MEDIA STATE CHANGE COMMAND: " + action);

            String artist = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            String track = intent.getStringExtra("track");
            logger.error("MEDIA STATE CHANGE TRACK INFO: " + artist + ":" + album + ":" + track);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
