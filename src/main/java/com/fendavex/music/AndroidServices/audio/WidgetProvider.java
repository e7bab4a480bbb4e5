/*
 * Drives the home-screen widget. It records in user settings whether any widget is placed, and on
 * each update redraws every placed widget from the currently played track. Redrawing runs on a
 * background thread because the cover image is fetched with a blocking call. Each widget gets
 * track text, cover, play/pause and collection icons, then either the like/dislike pair or the
 * shuffle/repeat pair depending on the queue's radio mode. Its buttons send broadcasts whose
 * action strings are keys in NotificationActionReceiver's action map.
 */
package com.fendavex.music.AndroidServices.audio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.fendavex.music.R;
import com.fendavex.music.common.ComponentLookup;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.TrackModel;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

public class WidgetProvider extends AppWidgetProvider
{
    private IUserSettings userSettings = Factory.resolve(IUserSettings.class);

    @Override
    public void onDisabled(Context context) {
        // onDisabled runs when the last widget of this provider is removed, onEnabled when the
        // first one is placed.
        userSettings.setWidgetVisible(false);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        userSettings.setWidgetVisible(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The update action is handled here with every widget id of this provider looked up, so an
        // update broadcast sent without id extras still refreshes all placed widgets; other
        // actions use the default dispatch.
        if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
            int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, widgetManager, widgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context ctx, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // With an empty id array the loop below does nothing.
        final int n = appWidgetIds.length;

            // Perform this loop procedure for each App Widget that belongs to this provider
            new Thread(() -> {
                // Any exception stops the loop for all remaining widgets and is only printed.
                try {
                    // The model is read once, and the helper methods below use this value.
                    TrackModel model = CurrentPlayedItem.getInstance().getTrackModel();

                    // A fresh QueuePlayer, read only for the radio mode and the shuffle and repeat
                    // flags.
                    QueuePlayer queuePlayer = new QueuePlayer();


                    for (int i = 0; i < n; i++) {
                        // updateAppWidget replaces the whole layout, so every icon, text and click
                        // target must be set again on each pass.
                        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);

                        // With no current track, the widget is not updated and keeps whatever it
                        // last showed.
                        if (model != null) {
                            updateTrackInfo(views, model, ctx);
                            updateCollectionButton(views, model);
                            updatePlayPauseButton(views);

                            // Any positive radio mode shows like/dislike and hides shuffle/repeat;
                            // 0 or below shows the opposite pair. Example: mode 2 shows like and
                            // dislike here, although the notification hides them in that mode.
                            if(queuePlayer.getQueue().getRadioMode() > 0) {
                                updateLikeButtons(views, model);

                                // Request codes 10 to 80 differ per button and so do the actions,
                                // so no PendingIntent replaces another.
                                views.setOnClickPendingIntent(R.id.widget_btn_like, PendingIntent.getBroadcast(ctx, 50, new Intent("WIDGET_ACTION_LIKE"), 0));
                                views.setOnClickPendingIntent(R.id.widget_btn_dislike, PendingIntent.getBroadcast(ctx, 60, new Intent("WIDGET_ACTION_DISLIKE"), 0));
                            }else{
                                updateShuffleRepeatButtons(views, queuePlayer);

                                views.setOnClickPendingIntent(R.id.widget_btn_shuffle, PendingIntent.getBroadcast(ctx, 70, new Intent("WIDGET_ACTION_SHUFFLE"), 0));
                                views.setOnClickPendingIntent(R.id.widget_btn_repeat, PendingIntent.getBroadcast(ctx, 80, new Intent("WIDGET_ACTION_REPEAT"), 0));
                            }

                            // Buttons send broadcasts with the matching actions
                            views.setOnClickPendingIntent(R.id.widget_btn_Next, PendingIntent.getBroadcast(ctx, 10, new Intent("NOTIFWIDGET_ACTION_NEXT"), 0));
                            views.setOnClickPendingIntent(R.id.widget_btn_PlayPause, PendingIntent.getBroadcast(ctx, 20, new Intent("NOTIFWIDGET_ACTION_PLAY_PAUSE"), 0));
                            views.setOnClickPendingIntent(R.id.widget_btn_Previous, PendingIntent.getBroadcast(ctx, 30, new Intent("NOTIFWIDGET_ACTION_PREVIOUS"), 0));
                            views.setOnClickPendingIntent(R.id.widget_btn_add_collection, PendingIntent.getBroadcast(ctx, 40, new Intent("NOTIFWIDGET_ACTION_ADD_TO_COLLECTION"), 0));
                            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
        }).start();
    }

    private RemoteViews updateTrackInfo(RemoteViews views, TrackModel model, Context ctx) throws InterruptedException, ExecutionException {
        // Null or empty names show as empty text.
        String trackName = Utils.isNullOrEmpty(model.getTrackInfo().getTrackName()) ? "" : model.getTrackInfo().getTrackName();
        String artistName = Utils.isNullOrEmpty(model.getTrackInfo().getArtistName()) ? "" :model.getTrackInfo().getArtistName();

        // Cover
        Bitmap cover;
        try {
            // Integer.MIN_VALUE for both sizes is Glide's marker for the source image's own size.
            // DATA caches the fetched source on disk, and get() blocks this thread until a bitmap
            // or a failure arrives.
            cover = ComponentLookup.getComponent(ctx).asBitmap().load(model.getTrackInfo().getLargeImageUrl()).
                    apply(new RequestOptions().placeholder(R.drawable.player_empty).diskCacheStrategy(DiskCacheStrategy.DATA)).
                    submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (ExecutionException e) {
            cover = null;
        }

        // The bitmap is the result of the blocking get() above. A failed load shows the
        // placeholder; an InterruptedException ends onUpdate's loop through its catch.
        if (cover != null)
            views.setImageViewBitmap(R.id.widget_img_CoverArt, cover);
        else
            views.setImageViewResource(R.id.widget_img_CoverArt, R.drawable.player_empty);

        // Current Track, Artist Name
        views.setTextViewText(R.id.widget_tv_ArtistName, artistName);
        views.setTextViewText(R.id.widget_tv_TrackName, trackName);

        return views;
    }

    private RemoteViews updatePlayPauseButton(RemoteViews views){
        // Pause is shown while playing and play otherwise, so the icon names the action a tap
        // performs.
        if (CurrentPlayedItem.getInstance().isPlaying())
            views.setImageViewResource(R.id.widget_btn_PlayPause, R.drawable.ic_not_pause);
        else
            views.setImageViewResource(R.id.widget_btn_PlayPause, R.drawable.ic_not_play);

        return views;
    }

    private RemoteViews updateLikeButtons(RemoteViews views, TrackModel model){
        views.setViewVisibility(R.id.widget_btn_like, View.VISIBLE);
        views.setViewVisibility(R.id.widget_btn_dislike, View.VISIBLE);

        views.setViewVisibility(R.id.widget_btn_shuffle, View.GONE);
        views.setViewVisibility(R.id.widget_btn_repeat, View.GONE);

        // Same mapping as the notification: 1 highlights like, -1 highlights dislike, and any
        // other value leaves both inactive.
        int rate = model.getTrackInfo().getLikeMark();

        if (rate == 1) {
            views.setImageViewResource(R.id.widget_btn_like, R.drawable.ic_not_like_active);
            views.setImageViewResource(R.id.widget_btn_dislike, R.drawable.ic_not_dislike_inactive);
        } else if (rate == -1) {
            views.setImageViewResource(R.id.widget_btn_like, R.drawable.ic_not_like_inactive);
            views.setImageViewResource(R.id.widget_btn_dislike, R.drawable.ic_not_dislike_active);
        } else {
            views.setImageViewResource(R.id.widget_btn_like, R.drawable.ic_not_like_inactive);
            views.setImageViewResource(R.id.widget_btn_dislike, R.drawable.ic_not_dislike_inactive);
        }

        return views;
    }

    private RemoteViews updateShuffleRepeatButtons(RemoteViews views, QueuePlayer queuePlayer){
        // Each helper sets visibility in both directions, so a radio-mode change between updates
        // swaps the button pairs.
        views.setViewVisibility(R.id.widget_btn_like, View.GONE);
        views.setViewVisibility(R.id.widget_btn_dislike, View.GONE);
        views.setViewVisibility(R.id.widget_btn_shuffle, View.VISIBLE);
        views.setViewVisibility(R.id.widget_btn_repeat, View.VISIBLE);

        if(queuePlayer.getQueue().isShuffleMode())
            views.setImageViewResource(R.id.widget_btn_shuffle, R.drawable.ic_not_shuff_active);
        else
            views.setImageViewResource(R.id.widget_btn_shuffle, R.drawable.ic_not_shuff_inactive);

        // Enable-disable Repeat button image
        if(queuePlayer.getQueue().isRepeatMode())
            views.setImageViewResource(R.id.widget_btn_repeat, R.drawable.ic_not_repeat_active);
        else
            views.setImageViewResource(R.id.widget_btn_repeat, R.drawable.ic_not_repeat_inactive);

        return views;
    }

    private RemoteViews updateCollectionButton(RemoteViews views, TrackModel model){
        // A plus is shown while the track is not a fan item, and a check once it is.
        if (!model.getTrackInfo().getIsUserFan())
            views.setImageViewResource(R.id.widget_btn_add_collection, R.drawable.ic_not_plus);
        else
            views.setImageViewResource(R.id.widget_btn_add_collection, R.drawable.ic_not_check);

        return views;
    }
}
