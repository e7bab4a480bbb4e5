/*
 * Media notification built on ExoPlayer's PlayerNotificationManager with a fixed icon set and a
 * reduced action list. The constructor enables next and play/pause, turns off stop, rewind,
 * fast-forward, colorizing and the chronometer, then invalidates so the notification is rebuilt
 * with those settings. When the library builds the compact view it calls
 * getActionIndicesForCompactView with the ordered action names, and compactMode chooses between a
 * three-slot and a one-slot layout.
 */
package com.fendavex.music.AndroidServices.audio;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fendavex.music.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.util.List;

public class PlayerNotification extends PlayerNotificationManager {

    /**
     * Set once in the constructor; true limits the compact view to the single play/pause slot.
     */
    boolean compactMode;

    /**
     * Raw integer literals are passed to setPriority and setVisibility where the library expects
     * its named constants, which this lint check would otherwise flag.
     */
    @SuppressLint("WrongConstant")
    public PlayerNotification(
            Context context,
            String string,
            int n,
            MediaDescriptionAdapter mediaDescriptionAdapter,
            NotificationListener notificationListener,
            CustomActionReceiver customActionReceiver,
            boolean compactMode) {
        super(context, string, n, mediaDescriptionAdapter, notificationListener, customActionReceiver,
                R.drawable.ic_notif_small, com.google.android.exoplayer2.ui.R.drawable.exo_notification_play, com.google.android.exoplayer2.ui.R.drawable.exo_notification_pause,
                com.google.android.exoplayer2.ui.R.drawable.exo_notification_stop, com.google.android.exoplayer2.ui.R.drawable.exo_notification_rewind, com.google.android.exoplayer2.ui.R.drawable.exo_notification_fastforward,
                com.google.android.exoplayer2.ui.R.drawable.exo_notification_previous, com.google.android.exoplayer2.ui.R.drawable.exo_notification_next, null);
        this.compactMode = compactMode;
        setUseNextAction(true);
        setPriority(1);
        setVisibility(1);
        setUsePlayPauseActions(true);
        setSmallIcon(R.drawable.ic_notif_small);
        setUseStopAction(false);
        setColorized(false);
        setUseChronometer(false);
        setUseFastForwardAction(false);
        setUseRewindAction(false);
        invalidate();
    }

    @Override
    protected int[] getActionIndicesForCompactView(List<String> list, Player exoPlayer) {

        int indPause = list.indexOf("NOTIFWIDGET_ACTION_PAUSE");
        int indPlay = list.indexOf("NOTIFWIDGET_ACTION_PLAY");
        int indNext = list.indexOf("NOTIFWIDGET_ACTION_NEXT");
        int indPrevious = list.indexOf("NOTIFWIDGET_ACTION_PREVIOUS");

        // indices of the actions shown in the compact view; play wins over pause when both exist
        int[] compactCommands;

        // Each slot is an index into list, or -1 when that name is absent. For example, with list
        // [NOTIFWIDGET_ACTION_PREVIOUS, NOTIFWIDGET_ACTION_PAUSE, NOTIFWIDGET_ACTION_NEXT],
        // indPlay is -1, so slot 1 takes indPause and the result is [0, 1, 2].
        if(!compactMode) {
            compactCommands = new int[3];
            compactCommands[0] = indPrevious;
            compactCommands[1] = (indPause == -1) ? indPlay : indPause;
            compactCommands[1] = (indPlay == -1) ? indPause : indPlay;
            compactCommands[2] = indNext;
        }
        else
        {
            // One slot holding the play or pause index, chosen by the same rule as the middle slot
            // above.
            compactCommands = new int[1];
            compactCommands[0] = (indPause == -1) ? indPlay : indPause;
            compactCommands[0] = (indPlay == -1) ? indPause : indPlay;
        }

        return compactCommands;
    }

}
