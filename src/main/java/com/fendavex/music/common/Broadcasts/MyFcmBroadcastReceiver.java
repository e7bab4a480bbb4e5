/*
 * Receives Firebase Cloud Messaging data messages, checks the sender, decodes a PushInfo from the
 * "message" data entry, drops repeats, and then acts according to the push category. Some
 * categories refresh the session, pause playback started elsewhere, or sync favorites. The rest
 * acknowledge receipt through handlePushEvent and post a notification, either directly or after
 * fetchImageAndNotify loads an item image in the background. Repeats are detected by isNewPush,
 * using a rolling list of up to 15 notification ids kept in the shared static userSettings.
 * Refreshed registration tokens are uploaded through PushManager.
 */
package com.fendavex.music.common.Broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseStartIntentActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.DataCacheManager;
import com.fendavex.music.common.MainApplication;
import com.fendavex.music.common.PushManager;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.javadebug.StartIntentActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.campaign.SimpleAlbumInfo;
import com.music.shared.model.application.campaign.SimpleArtistInfo;
import com.music.shared.model.application.campaign.SimplePlaylistInfo;
import com.music.shared.model.application.campaign.SimpleTrackInfo;
import com.music.shared.model.push.PushInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.MediaItemService;
import com.music.shared.services.deserialization.DateTimeDeserializer;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.UserSettings;

import app.analytics.EventTracker;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFcmBroadcastReceiver extends FirebaseMessagingService {
    /**
     * Resolved once when the class loads and shared by every instance; it supplies the stored
     * notification ids, the user id and the secure session used below.
     */
    protected static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    /**
     * Used only by the background threads of categories 10 and 45, to log exception messages.
     */
    protected ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(UserSettings.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        super.onMessageReceived(remoteMessage);

        // Any failure while validating, decoding, parsing or dispatching is printed and swallowed,
        // so a malformed payload never escapes the service callback.
        try {
            if (remoteMessage.getFrom() != null) {
                String fromField = remoteMessage.getFrom();

                // Messages from any sender other than the gcm_sender_id resource (compared
                // ignoring case) are ignored.
                if (Utils.isNullOrEmpty(fromField) || !fromField
                        .equalsIgnoreCase(this.getApplicationContext().getString(R.string.gcm_sender_id))) {
                    return;
                }

                // A message without this key is dropped. Otherwise Helpers.decode turns the value
                // into the JSON text for PushInfo.
                String pushInfoEncoded = remoteMessage.getData().get("message");

                if (pushInfoEncoded != null) {
                    pushInfoEncoded = Helpers.decode(pushInfoEncoded);
                } else {
                    return;
                }
                // The decoder may return null, in which case nothing happens.
                if (pushInfoEncoded != null) {

                    GsonBuilder builder = new GsonBuilder();
                    // Registers DateTimeDeserializer so that PushInfo fields of type TimeUtils are
                    // parsed by it rather than by Gson's reflection.
                    builder.registerTypeAdapter(TimeUtils.class, new DateTimeDeserializer());

                    Gson gson = builder.create();
                    PushInfo pushInfo = gson.fromJson(pushInfoEncoded, PushInfo.class);

                    if (pushInfo == null) {
                        return;
                    }

                    //check if push is already tracked
                    if (!isNewPush(pushInfo)) {
                        // A repeat stops here. isNewPush has already re-sent the receipt
                        // acknowledgement for it, without analytics.
                        return;
                    }

                    final Context context = this.getApplicationContext();

                    // Categories not listed fall through with no action, but their id has already
                    // been recorded as seen by isNewPush.
                    switch (pushInfo.getPushCategory()) {
                        case 10:
                            // The session refresh runs on its own thread. The subscription
                            // broadcast below is sent straight away, without waiting for the
                            // refresh, so receivers may still read the previous session state.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        userSettings.refreshSessionInformation();
                                    } catch (Exception ex) {
                                        logger.error(ex.getMessage());
                                    }
                                }
                            }).start();

                            Intent i = new Intent("com.fendavex.music.ACTION_SUBSCRIPTION_UPDATE");
                            context.sendBroadcast(i);


                            break;

                        case 20:
                            // parameters[0] holds the id of the device that started playback. If
                            // this device has id "A", the push says "B", and something is playing
                            // here, playback is paused; if the push says "A", nothing happens.
                            // Null or empty parameters throw and are swallowed by the outer catch.
                            if (!Factory.resolve(IPhoneSettings.class).getDeviceId().equalsIgnoreCase(pushInfo.getParameters()[0]) && CurrentPlayedItem.getInstance().isPlaying()) {
                                // The pause command goes through LocalBroadcastManager, so it
                                // reaches only receivers registered inside this app process.
                                Intent intent = new Intent("com.fendavex.music.media.service.local.action");
                                intent.putExtra("command", "pause");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                // FCM delivers this callback off the main thread, so the toast is
                                // posted to the main looper to be shown.
                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = () -> {
                                    Toast toast = CustomToastFactory
                                            .createCustomToast(getApplicationContext(),
                                                    getApplicationContext().getString(R.string.playStartedOtherDeviceMsg), Toast.LENGTH_LONG);
                                    toast.show();
                                };
                                mainHandler.post(myRunnable);
                            }
                            break;

                        // Categories 30, 31, 32 and 36 are item notifications. The type string
                        // chooses both the media-service lookup for the image and the deep-link
                        // path.
                        case 30:
                            handlePushEvent(pushInfo, true);
                            fetchImageAndNotify(this.getApplicationContext(), pushInfo, "artist");
                            break;
                        case 31:
                            handlePushEvent(pushInfo, true);
                            fetchImageAndNotify(this.getApplicationContext(), pushInfo, "album");
                            break;
                        case 32:
                            handlePushEvent(pushInfo, true);
                            fetchImageAndNotify(this.getApplicationContext(), pushInfo, "track");
                            break;
                        // Categories 33, 34, 35 and 39 post a notification without an image.
                        case 33:
                            handlePushEvent(pushInfo, true);
                            showNotification(this.getApplicationContext(), pushInfo,
                                    BaseStartIntentActivity.PushType.subscription.toString(), null);
                            break;
                        case 34:
                            handlePushEvent(pushInfo, true);
                            showNotification(this.getApplicationContext(), pushInfo,
                                    BaseStartIntentActivity.PushType.topcharts.toString(), null);
                            break;
                        case 35:
                            handlePushEvent(pushInfo, true);
                            showNotification(this.getApplicationContext(), pushInfo, "generic", null);
                            break;
                        case 36:
                            handlePushEvent(pushInfo, true);
                            fetchImageAndNotify(this.getApplicationContext(), pushInfo, "playlist");
                            break;
                        // Acknowledged only: no analytics event and no notification.
                        case 38:
                            handlePushEvent(pushInfo, false);
                            break;
                        case 39:
                            handlePushEvent(pushInfo, true);
                            showNotification(this.getApplicationContext(), pushInfo, "radio", null);
                            break;
                        // Favorites sync runs on a separate thread; failures are only logged.
                        case 45:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new DataCacheManager().syncFavorites();
                                    } catch (Exception ex) {
                                        logger.error(ex.getMessage());
                                    }
                                }
                            }).start();
                            break;
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String s) {
            try{
                    new PushManager().uploadToken(s);
                } catch (Exception ex){
                ex.printStackTrace();
            }
    }

    /**
     * Reads the item id from parameters[0] before the task starts, so a push without parameters
     * throws here and no notification is posted.
     */
    private void fetchImageAndNotify(final Context context, final PushInfo pushInfo,
                                     final String type) {
        final String itemId = pushInfo.getParameters()[0];
        // The first callback does the blocking work off the caller's thread. Each of the other
        // three ends in showNotification, so the notification appears whether or not the image
        // loads; only the large icon differs.
        new FendavexAsynTask<Object>(new Func0<Object>() {
            @Override
            public Object call() {
                try {
                    // Refreshes the session before the media-service lookups below.
                    Factory.resolve(IUserSettings.class).refreshSessionInformation();
                    AjaxResult asyncA = null;

                    // Types other than these four leave asyncA null and fall through to return "".
                    if (type.equalsIgnoreCase("album")) {
                        asyncA = new MediaItemService().getSimpleAlbumInfo(itemId);
                    }
                    if (type.equalsIgnoreCase("artist")) {
                        asyncA = new MediaItemService().getSimpleArtistInfo(itemId);
                    }
                    if (type.equalsIgnoreCase("track")) {
                        asyncA = new MediaItemService().getSimpleTrackInfo(itemId);
                    }
                    if (type.equalsIgnoreCase("playlist")) {
                        asyncA = new MediaItemService().getSimplePlaylistInfo(itemId);
                    }

                    String imageUrl = "";
                    if (asyncA != null) {
                        if (!asyncA.hasError()) {
                            // The runtime class of the result decides which image-URL getter is
                            // used; an unrecognised result leaves imageUrl empty.
                            if (asyncA.getResult() instanceof SimpleAlbumInfo) {
                                imageUrl = ((SimpleAlbumInfo) (asyncA.getResult()))
                                        .getAlbumImageUrl();
                            }
                            if (asyncA.getResult() instanceof SimpleArtistInfo) {
                                imageUrl = ((SimpleArtistInfo) (asyncA.getResult()))
                                        .getArtistImageUrl();
                            }
                            if (asyncA.getResult() instanceof SimpleTrackInfo) {
                                imageUrl = ((SimpleTrackInfo) (asyncA.getResult()))
                                        .getTrackImageUrl();
                            }
                            if (asyncA.getResult() instanceof SimplePlaylistInfo) {
                                imageUrl = ((SimplePlaylistInfo) (asyncA.getResult()))
                                        .getPlaylistImageUrl();
                            }

                            if (!Utils.isNullOrEmpty(imageUrl)) {
                                // Integer.MIN_VALUE for both sizes is Glide's original-size
                                // marker. get() blocks until the bitmap is decoded, which is
                                // acceptable only because this runs inside the background task.
                                // DATA caches the downloaded source bytes on disk.
                                return ComponentLookup.getComponent(context).asBitmap().load(imageUrl)
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            } else {
                                // Any non-Bitmap result, including this empty string, leads to a
                                // notification without a large icon.
                                return "";
                            }
                        }
                    }
                    return "";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "";

            }
        }, new Action1<Object>() {
            @Override
            public void call(Object res) {
                // Checks the runtime type, because the task returns a Bitmap on success and a
                // string otherwise.
                if (res instanceof Bitmap) {
                    showNotification(context, pushInfo, type, (Bitmap) res);
                } else {
                    showNotification(context, pushInfo, type, null);
                }
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception res) {
                showNotification(context, pushInfo, type, null);
            }
        }, new Action0() {
            @Override
            public void call() {
                showNotification(context, pushInfo, type, null);
            }
        }).execute();
    }

    private void showNotification(Context context, PushInfo pushInfo, String type,
                                  Bitmap bitmapImage) {
        try {

            String title;
            // The default title is chosen by whether the package name contains a fixed substring.
            // A successful parameter parse below replaces it.
            if (context.getPackageName().contains("mtn")) {
                title = "Tunes+";
            } else {
                title = "Melodia";
            }
            String subtitle = "";
            String detailsParam = "";
            // For "sf_login", parameters[0] and [1] fill the @@u and @@p placeholders of the
            // prompt, and both are joined with a comma as the details parameter.
            if (type.equalsIgnoreCase("sf_login")) {
                detailsParam = pushInfo.getParameters()[0] + "," + pushInfo.getParameters()[1];
                title = context.getString(R.string.notificationLoginTitle);
                subtitle = context.getString(R.string.notificationLoginPrompt)
                        .replace("@@u", pushInfo.getParameters()[0])
                        .replace("@@p", pushInfo.getParameters()[1]);
            } else if (pushInfo.getParameters() != null && pushInfo.getParameters().length > 0) {
                // Parameters are read in the order id, title, subtitle. With only ["123","Hi"],
                // detailsParam becomes "123" and the title "Hi", and the index error on [2] is
                // caught, leaving the subtitle empty.
                try {
                    detailsParam = pushInfo.getParameters()[0];

                    title = pushInfo.getParameters()[1];
                    subtitle = pushInfo.getParameters()[2];
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                    MainApplication.notificationChannelId);

            notificationBuilder.setSmallIcon(R.drawable.ic_notif_small);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setColor(context.getResources().getColor(R.color.main));
            notificationBuilder.setContentText(subtitle);

            // BigTextStyle lets a long subtitle expand in the shade instead of being cut to one
            // line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            style.setBigContentTitle(title);
            style.bigText(subtitle);
            notificationBuilder.setStyle(style);


            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setShowWhen(true);
            if (bitmapImage != null) {
                notificationBuilder.setLargeIcon(bitmapImage);
            }


            Intent intent = new Intent();

            if (type.equalsIgnoreCase(BaseStartIntentActivity.PushType.subscription.toString())
                    || type.equalsIgnoreCase(BaseStartIntentActivity.PushType.topcharts.toString())
                    || type.equalsIgnoreCase("generic")) {
                intent.setClass(context, StartIntentActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("EXTRA_PUSH_INFO", pushInfo);
            } else if (type.equalsIgnoreCase("playlist")
                    || type.equalsIgnoreCase("radio")) {
                intent.setClass(context, BaseStartIntentActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", detailsParam);
                intent.putExtra("EXTRA_PUSH_INFO", pushInfo);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("EXTRA_PUSH_INFO", pushInfo);

                Uri uri = Uri.parse(context.getString(R.string.intentAppScheme) + "://" + context
                        .getString(R.string.intentHost) + "/" + type + "/" + detailsParam + "/");
                intent.setData(uri);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means that a later notification whose intent
            // matches in action, data and component reuses the same PendingIntent and replaces its
            // extras.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);

            final Notification notification = notificationBuilder.build();

            // The fixed id 222 makes each new push replace the previous notification instead of
            // stacking beside it.
            notificationManager.notify(222, notification);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acknowledges receipt of the notification id to the backend on a separate thread on every
     * call. Only when doEventTracking is set does it also record analytics event 80.
     */
    private void handlePushEvent(final PushInfo pushInfo, boolean doEventTracking) {
        try {
            final String notificationHash = pushInfo.getNotificationId();
            HashMap<String, Object> eventData = new HashMap<String, Object>();

            new Thread(() -> {
                try {
                    new AuthenticationService().sendNotificationReceivedAck(notificationHash);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();

            if (doEventTracking) {

                eventData.put("pushInfo", pushInfo);
                boolean isLoggedIn = false;
                // Counts as logged in only when a user id exists and is not the empty UUID.
                if (userSettings.getUserId() != null && !userSettings.getUserId()
                        .equals(EmptyUUID.emptyUuid())) {
                    isLoggedIn = true;
                }
                eventData.put("loggedin", isLoggedIn);
                // "preview" is true when the streaming subscription expired before now. Any
                // exception in this chain skips trackEvent; the acknowledgement thread has already
                // been started by then.
                if (userSettings.getSecureSession() != null) {
                    eventData.put("preview",
                            userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo()
                                    .getWhenExpires().isBefore(TimeUtils.now()));
                }
                EventTracker.trackEvent(80, eventData, null);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a rolling window of the last 15 notification ids. A repeat triggers a fresh
     * acknowledgement without tracking and returns false. If anything fails, it returns true so
     * the push is still handled.
     */
    private boolean isNewPush(PushInfo pushInfo) {
        try {

            final String notificationHash = pushInfo.getNotificationId();


            List<String> trackedPushes = userSettings.getNotificationIds();
            if (trackedPushes == null) {
                trackedPushes = new ArrayList<String>();
            }

            if (trackedPushes.contains(notificationHash)) {
                handlePushEvent(pushInfo, false);
                return false;
            } else {
                trackedPushes.add(notificationHash);
                // With 15 ids stored, adding a 16th removes the one at index 0, which is the
                // oldest.
                if (trackedPushes.size() > 15) {
                    trackedPushes.remove(0);
                }
                // The updated list is written back through setNotificationIds so the change is
                // stored, whether or not the getter returned a live list.
                userSettings.setNotificationIds(trackedPushes);
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    // polynomial string hash over the characters of the value
    public String hashString(String value) {
        try {

            long h = 1125899906842597L; // prime

            for (int i = 0, length = value.length(); i < length; i++) {
                // Each character multiplies the running value by 31 and adds its code; long
                // overflow wraps silently. For "a" the result is seed × 31 + 97.
                h = 31 * h + value.charAt(i);
            }

            // Returned as decimal text, which can be negative after wrap-around.
            return "" + h;
        } catch (Exception ex) {
            ex.printStackTrace();
            return value.hashCode() + "";
        }

    }
}
