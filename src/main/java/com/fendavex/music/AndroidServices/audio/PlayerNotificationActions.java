/*
 * Supplies the notification's custom play and pause buttons. createCustomActions builds both
 * actions as broadcasts limited to this package, getCustomActions picks which one the notification
 * shows from the state of service.getPlayer2(), and onCustomAction forwards a tap to PlayerService
 * and invalidates the notification so the shown button is picked again. The action names are the
 * same strings PlayerNotification looks up for the compact view.
 */
package com.fendavex.music.AndroidServices.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fendavex.music.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.music.shared.ioc.Factory;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerNotificationActions extends Object  implements PlayerNotificationManager.CustomActionReceiver {

    static {
        IUserSettings settings = Factory.resolve(IUserSettings.class);
    }

    PlayerService service;

    public PlayerNotificationActions(PlayerService service)
    {
        this.service = service;
        new QueuePlayer();
    }

    @Override
    public Map<String, NotificationCompat.Action> createCustomActions(Context context, int i) {

        // Both intents share request code i; FLAG_CANCEL_CURRENT replaces an earlier PendingIntent
        // only when the intent also matches, and these two differ by action, so neither cancels
        // the other.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                i,
                new Intent("NOTIFWIDGET_ACTION_PLAY").setPackage(context.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,
                i,
                new Intent("NOTIFWIDGET_ACTION_PAUSE").setPackage(context.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        Map<String, NotificationCompat.Action> actions = new HashMap<>();
        actions.put("NOTIFWIDGET_ACTION_PLAY", new NotificationCompat.Action (R.drawable.ic_not_play, "NOTIFWIDGET_ACTION_PLAY", pendingIntent1));
        actions.put("NOTIFWIDGET_ACTION_PAUSE", new NotificationCompat.Action(R.drawable.ic_not_pause, "NOTIFWIDGET_ACTION_PAUSE", pendingIntent2));

        return actions;
    }

    @Override
    public List<String> getCustomActions(Player exoPlayer) {

        List<String> actions = new ArrayList<>();
        // Exactly one name is returned, so the notification shows pause while playing and play
        // otherwise.
        if(service.getPlayer2().isPlaying()) {
            actions.add("NOTIFWIDGET_ACTION_PAUSE");
        }
        else {
            actions.add("NOTIFWIDGET_ACTION_PLAY");
        }

        return actions;
    }

    @Override
    public void onCustomAction(Player exoPlayer, String action, Intent intent) {
        switch (action) {
            case "NOTIFWIDGET_ACTION_PAUSE":
            {
                // Invalidating after the state change makes the manager call getCustomActions
                // again, which swaps the shown button.
                service.onPlaybackEnded();
                service.notificationManager.invalidate();
                break;
            }
            case "NOTIFWIDGET_ACTION_PLAY":
            {
                service.resumeFromPause();
                service.notificationManager.invalidate();
                break;
            }

        }
        Log.d("",action);
    }
}
