package com.fendavex.music.AndroidServices.audio;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fendavex.music.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.util.List;

public class PlayerNotification extends PlayerNotificationManager {

    boolean compactMode;

    @SuppressLint("WrongConstant")
    public PlayerNotification(
            Context context,
            String string,
            int n,
            MediaDescriptionAdapter mediaDescriptionAdapter,
            CustomActionReceiver customActionReceiver,
            boolean compactMode) {
        super(context, string, n, mediaDescriptionAdapter, customActionReceiver);
        this.compactMode = compactMode;
        c(true);
        a(1);
        c(1);
        a(true);
        b(R.drawable.ic_notif_small);
        a((String) null);
        e(false);
        d(false);
        a(0L);
        b(0L);
        a();
    }

    @Override
    protected int[] a(List<String> list, Player exoPlayer) {

        int indPause = list.indexOf("NOTIFWIDGET_ACTION_PAUSE");
        int indPlay = list.indexOf("NOTIFWIDGET_ACTION_PLAY");
        int indNext = list.indexOf("NOTIFWIDGET_ACTION_NEXT");
        int indPrevious = list.indexOf("NOTIFWIDGET_ACTION_PREVIOUS");

        // indices of the actions shown in the compact view; play wins over pause when both exist
        int[] compactCommands;

        if(!compactMode) {
            compactCommands = new int[3];
            compactCommands[0] = indPrevious;
            compactCommands[1] = (indPause == -1) ? indPlay : indPause;
            compactCommands[1] = (indPlay == -1) ? indPause : indPlay;
            compactCommands[2] = indNext;
        }
        else
        {
            compactCommands = new int[1];
            compactCommands[0] = (indPause == -1) ? indPlay : indPause;
            compactCommands[0] = (indPlay == -1) ? indPause : indPlay;
        }

        return compactCommands;
    }

}
