/*
 * Supplies the custom buttons of the playback notification and handles taps on them, which also
 * arrive as broadcasts from the home-screen widget. createCustomActions builds one package-scoped
 * broadcast PendingIntent and icon per action key. getCustomActions picks which keys appear for
 * the current play state, fan flag and rating. onCustomAction applies a tap to PlayerService, the
 * queue, or the social and library services, then invalidates the notification so the button list
 * and icons are rebuilt. When the queue's radio mode is 2, every button except play, pause and
 * play/pause gets an empty icon, and every handler except play, pause, play/pause and next does
 * nothing.
 */
package com.fendavex.music.AndroidServices.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fendavex.music.R;
import com.fendavex.music.common.library.LibraryActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActionReceiver implements PlayerNotificationManager.CustomActionReceiver {

    /**
     * Its own QueuePlayer, read for the queue's radio mode, repeat state and shuffle state.
     */
    private final QueuePlayer queuePlayer;
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    /**
     * Package-private; handlers call its playback methods and reach its notificationManager field
     * directly to invalidate after a change.
     */
    PlayerService playerService;

    public NotificationActionReceiver(PlayerService playerService) {
        this.playerService = playerService;
        this.queuePlayer = new QueuePlayer();
    }

    @Override
    public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
        // Each intent is limited to this app's package and uses instanceId as its request code.
        // The actions all differ, so no two intents collide, and FLAG_CANCEL_CURRENT replaces any
        // older intent with the same action whenever the actions are rebuilt.
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_NEXT")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent prevIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_PREVIOUS")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent collectionAdd = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_ADD_TO_COLLECTION")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent collectionRemove = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_REMOVE_FROM_COLLECTION")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent playIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_PLAY")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pauseIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("NOTIFWIDGET_ACTION_PAUSE")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent likeIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("WIDGET_ACTION_LIKE")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent dislikeIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("WIDGET_ACTION_DISLIKE")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent repeatIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("WIDGET_ACTION_REPEAT")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent shuffleIntent = PendingIntent.getBroadcast(context, instanceId, new Intent("WIDGET_ACTION_SHUFFLE")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

        // Keys are the names getCustomActions returns and onCustomAction receives. The UNLIKE,
        // UNDISLIKE, UNREPEAT and UNSHUFFLE entries share the title and intent of their base
        // action and differ only in icon. getCustomActions therefore shows a state by choosing a
        // key, and a tap on either key sends the base broadcast; for example, tapping UNLIKE sends
        // WIDGET_ACTION_LIKE.
        Map<String, NotificationCompat.Action> actions = new HashMap<>();

        // The radio mode is read again for each entry; in mode 2 the button keeps its slot but
        // draws ic_empty.
        actions.put("NOTIFWIDGET_ACTION_PREVIOUS",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_previous : R.drawable.ic_empty, "NOTIFWIDGET_ACTION_PREVIOUS", prevIntent));
        actions.put("NOTIFWIDGET_ACTION_NEXT",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_next : R.drawable.ic_empty, "NOTIFWIDGET_ACTION_NEXT", nextIntent));
        actions.put("NOTIFWIDGET_ACTION_ADD_TO_COLLECTION",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_plus : R.drawable.ic_empty, "NOTIFWIDGET_ACTION_ADD_TO_COLLECTION", collectionAdd));
        actions.put("NOTIFWIDGET_ACTION_REMOVE_FROM_COLLECTION",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_check : R.drawable.ic_empty, "NOTIFWIDGET_ACTION_REMOVE_FROM_COLLECTION", collectionRemove));
        // Play and pause keep their real icons in every radio mode.
        actions.put("NOTIFWIDGET_ACTION_PLAY",
                new NotificationCompat.Action(R.drawable.ic_not_play, "NOTIFWIDGET_ACTION_PLAY", playIntent));
        actions.put("NOTIFWIDGET_ACTION_PAUSE",
                new NotificationCompat.Action(R.drawable.ic_not_pause, "NOTIFWIDGET_ACTION_PAUSE", pauseIntent));
        // Not shown in the notification: the key registers the widget's play/pause broadcast.
        actions.put("NOTIFWIDGET_ACTION_PLAY_PAUSE",
                new NotificationCompat.Action(R.drawable.ic_not_play, "NOTIFWIDGET_ACTION_PLAY_PAUSE", playIntent));
        actions.put("WIDGET_ACTION_LIKE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_like_active : R.drawable.ic_empty, "WIDGET_ACTION_LIKE", likeIntent));
        actions.put("WIDGET_ACTION_UNLIKE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_like_inactive : R.drawable.ic_empty, "WIDGET_ACTION_LIKE", likeIntent));
        actions.put("WIDGET_ACTION_DISLIKE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_dislike_active : R.drawable.ic_empty, "WIDGET_ACTION_DISLIKE", dislikeIntent));
        actions.put("WIDGET_ACTION_UNDISLIKE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_dislike_inactive : R.drawable.ic_empty, "WIDGET_ACTION_DISLIKE", dislikeIntent));
        actions.put("WIDGET_ACTION_REPEAT",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_repeat_active : R.drawable.ic_empty, "WIDGET_ACTION_REPEAT", repeatIntent));
        actions.put("WIDGET_ACTION_UNREPEAT",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_repeat_inactive : R.drawable.ic_empty, "WIDGET_ACTION_REPEAT", repeatIntent));
        actions.put("WIDGET_ACTION_SHUFFLE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_shuff_active : R.drawable.ic_empty, "WIDGET_ACTION_SHUFFLE", shuffleIntent));
        actions.put("WIDGET_ACTION_UNSHUFFLE",
                new NotificationCompat.Action(queuePlayer.getQueue().getRadioMode() != 2 ? R.drawable.ic_not_shuff_inactive : R.drawable.ic_empty, "WIDGET_ACTION_SHUFFLE", shuffleIntent));
        return actions;
    }

    @Override
    public List<String> getCustomActions(Player player) {

        List<String> actions = new ArrayList<>();

        // The list order is the button order in the notification: previous, play or pause, next,
        // collection toggle, then the rating pair.
        actions.add("NOTIFWIDGET_ACTION_PREVIOUS");
        // Uses the player from getPlayer2(), not the player argument: pause is shown while it
        // plays, play otherwise.
        if (playerService.getPlayer2().isPlaying())
            actions.add("NOTIFWIDGET_ACTION_PAUSE");
        else
            actions.add("NOTIFWIDGET_ACTION_PLAY");
        actions.add("NOTIFWIDGET_ACTION_NEXT");
        // Remove is shown when the current track is already a fan item; add is shown otherwise,
        // including when nothing is playing.
        if (CurrentPlayedItem.getInstance().getTrackModel() != null && CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getIsUserFan())
            actions.add("NOTIFWIDGET_ACTION_REMOVE_FROM_COLLECTION");
        else
            actions.add("NOTIFWIDGET_ACTION_ADD_TO_COLLECTION");

        // With no current track the rating counts as 0, which shows both rating buttons inactive.
        int rating = CurrentPlayedItem.getInstance().getTrackModel() != null ? CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getLikeMark() : 0;
        // Only radio mode 1 adds the rating pair; shuffle and repeat keys are never added to this
        // list.
        if(queuePlayer.getQueue().getRadioMode() == 1) {
            // Example: rating 1 gives LIKE (active icon) and UNDISLIKE (inactive); -1 gives UNLIKE
            // and DISLIKE; 0 or any other value gives both inactive keys.
            if (rating == 1) {
                actions.add("WIDGET_ACTION_LIKE");
                actions.add("WIDGET_ACTION_UNDISLIKE");
            } else if (rating == -1) {
                actions.add("WIDGET_ACTION_UNLIKE");
                actions.add("WIDGET_ACTION_DISLIKE");
            } else {
                actions.add("WIDGET_ACTION_UNLIKE");
                actions.add("WIDGET_ACTION_UNDISLIKE");
            }
        }

        return actions;
    }

    @Override
    public void onCustomAction(Player player, String action, Intent intent) {
        // Assigned only by the shuffle case.
        boolean active;
        switch (action) {
            case "NOTIFWIDGET_ACTION_PLAY": {
                    playerService.resumeFromPause();
                    // Invalidating makes getCustomActions run again and swap the play button for
                    // pause.
                    playerService.notificationManager.invalidate();
                }
                break;
            case "NOTIFWIDGET_ACTION_PAUSE": {
                // Pausing goes through onPlaybackEnded, the same call the play/pause toggle makes
                // when playback is on.
                playerService.onPlaybackEnded();
                playerService.notificationManager.invalidate();
            }
            break;
            case "NOTIFWIDGET_ACTION_PLAY_PAUSE": {
                // Toggles on PlayerService.isPlaying(); this key serves the widget's single
                // play/pause button.
                if (playerService.isPlaying())
                    playerService.onPlaybackEnded();
                else
                    playerService.resumeFromPause();
                playerService.notificationManager.invalidate();
            }
            break;
            case "NOTIFWIDGET_ACTION_NEXT": {
                // Next is not gated on radio mode, unlike previous and the other queue actions.
                playerService.playNext(true);
            }
            break;
            case "NOTIFWIDGET_ACTION_PREVIOUS": {
                if(queuePlayer.getQueue().getRadioMode() != 2)
                    playerService.playPrevious(true, false);
            }
            break;
            case "NOTIFWIDGET_ACTION_ADD_TO_COLLECTION": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    // When offline, no service call is made and the fan flag stays unchanged, but
                    // the notification is still invalidated.
                    if (CurrentPlayedItem.getInstance() != null && !userSettings.isOffline()) {
                        new SocialFanActions().addFan(CurrentPlayedItem.getInstance().getItemId(), ModuleType.AC_MusicStore_Track, null);
                        // The local flag is set right after the request, so the next redraw shows
                        // the remove button.
                        CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().setIsUserFan(true);
                    }
                    playerService.notificationManager.invalidate();
                }
            }
            break;
            case "NOTIFWIDGET_ACTION_REMOVE_FROM_COLLECTION": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    if (CurrentPlayedItem.getInstance() != null && !userSettings.isOffline()) {
                        new SocialFanActions().removeFan(CurrentPlayedItem.getInstance().getItemId(), ModuleType.AC_MusicStore_Track, null);
                        CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().setIsUserFan(false);
                    }
                    this.playerService.notificationManager.invalidate();
                }
            }
            break;
            case "WIDGET_ACTION_LIKE": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    if (CurrentPlayedItem.getInstance() != null && !userSettings.isOffline()) {
                        // Like toggles: a mark below 1 becomes 1, and a mark of 1 becomes 0.
                        // Example: -1 and 0 both become 1, while 1 becomes 0.
                        int newRate = CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getLikeMark() < 1 ? 1 : 0;
                        new LibraryActions().updateLibrary(CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getTrackId(), newRate);
                        // The library service and the local mark receive the same value, so the
                        // rebuilt icons match what was sent.
                        CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().setLikeMark(newRate);
                    }
                    this.playerService.notificationManager.invalidate();
                }
            }
            break;
            case "WIDGET_ACTION_DISLIKE": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    if (CurrentPlayedItem.getInstance() != null && !userSettings.isOffline()) {
                        // Dislike mirrors like: a mark above -1 becomes -1, and -1 becomes 0.
                        // Example: 1 and 0 both become -1, while -1 becomes 0.
                        int newRate = CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getLikeMark() > -1 ? -1 : 0;
                        new LibraryActions().updateLibrary(CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().getTrackId(), newRate);
                        CurrentPlayedItem.getInstance().getTrackModel().getTrackInfo().setLikeMark(newRate);
                    }
                    this.playerService.notificationManager.invalidate();
                }
            }
            break;
            case "WIDGET_ACTION_REPEAT": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    // The current queue position is set with the new repeat state before the flag is
                    // flipped.
                    if (!queuePlayer.getQueue().isRepeatMode()) {
                        this.playerService.setQueuePositionAndRepeatMode(CurrentPlayedItem.getInstance().getTrackModel().getQueuePosition(), true);
                        queuePlayer.getQueue().setRepeatMode(true);
                    } else {
                        this.playerService.setQueuePositionAndRepeatMode(CurrentPlayedItem.getInstance().getTrackModel().getQueuePosition(), false);
                        queuePlayer.getQueue().setRepeatMode(false);
                    }
                    this.playerService.notificationManager.invalidate();
                }
            }
            break;
            case "WIDGET_ACTION_SHUFFLE": {
                if(queuePlayer.getQueue().getRadioMode() != 2) {
                    // Inverts the shuffle state read through isShuffleOn.
                    active = queuePlayer.isShuffleOn() ? false : true;
                    // QueuePlayer.setShuffleMode stores the shuffle flag.
                    queuePlayer.setShuffleMode(active);
                    this.playerService.notificationManager.invalidate();
                }
            }
            break;
        }

        // Logs every received action under an empty tag, including actions no case handles.
        Log.d("", action);
    }
}
