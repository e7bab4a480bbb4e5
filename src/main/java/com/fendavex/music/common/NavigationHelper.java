/*
 * Static helpers that move the user between screens from a calling Activity. Each builds an Intent
 * carrying the extras the target reads, then starts it directly or, for notification launches,
 * through a TaskStackBuilder that puts HomeActivity beneath it. After starting, most apply a
 * transition animation and finish the caller when asked or when a PostLogedInActivity reports
 * getShouldFinish. Shared state lives in IUserSettings resolved from Factory: gotoTabbedSection
 * reads and clears the pending deep-link type and id, gotoHome updates login bookkeeping, and
 * clearUserSession wipes the session. Most methods catch and print exceptions, so a failed
 * navigation leaves the caller on screen.
 */
package com.fendavex.music.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.AndroidServices.events.DownloadService;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.BaseStartIntentActivity;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.activities.album_section.AlbumActivity;
import com.fendavex.music.activities.artist_section.ArtistActivity;
import com.fendavex.music.activities.artist_section.ArtistBioActivity;
import com.fendavex.music.activities.browser_section.BrowserActivity;
import com.fendavex.music.activities.genre_section.GenreActivity;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.more_items_section.MoreAlbumsActivity;
import com.fendavex.music.activities.more_items_section.MoreItemsActivity;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.activities.playlist_section.PlaylistActivity;
import com.fendavex.music.activities.profile_section.FollowActivity;
import com.fendavex.music.activities.profile_section.ProfileActivity;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.activities.search_section.SearchActivity;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.mtn.MtnBundleStatus;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.mtn.MtnAfricaService;
import com.music.shared.settings.IUserSettings;

import java.util.UUID;

public class NavigationHelper {
    /**
     * Opens a playlist screen. playlistId must be non-null because it is converted to a string; a
     * null id throws, the exception is printed, and nothing opens.
     */
    public static void startPlaylistActivity(Activity activity, UUID playlistId,
                                             String playlistName, boolean isOwnedPlaylist, boolean isNotififcation) {
        try {
            Intent intent = new Intent(activity, PlaylistActivity.class);
            intent.putExtra("PlaylistId", playlistId.toString());
            intent.putExtra("Name", playlistName);
            intent.putExtra("IsOwned", isOwnedPlaylist);
            intent.putExtra("deeplink", isNotififcation);
            intent.putExtra("tabId", 0);
            // For a notification launch the task is rebuilt as HomeActivity followed by the
            // playlist, so pressing Back returns to home instead of leaving the app.
            if (isNotififcation) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                stackBuilder.addParentStack(HomeActivity.class);
                stackBuilder.addNextIntentWithParentStack(new Intent(activity, HomeActivity.class));
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            // The isAssignableFrom test runs before the cast, so the cast only happens for
            // PostLogedInActivity callers; any other activity is never finished here.
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the MTN bundle status on a new plain thread and stores it only when a non-null
     * result comes back; failures are printed and leave the stored status unchanged. It returns at
     * once, so callers cannot tell when or whether the update lands.
     */
    private static void syncMtnBundleStatus() {
        try {
            Thread thread = new Thread(() -> {
                IUserSettings userSettings = Factory.resolve(IUserSettings.class);

                try {
                    AjaxResult<MtnBundleStatus> result = new MtnAfricaService().getBundleStatus();

                    if (result != null && result.getResult() != null) {
                        userSettings.setMtnBundleStatus(result.getResult());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });


            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same back-stack handling as startPlaylistActivity, but CLEAR_TOP is added, so screens
     * stacked above an existing ArtistActivity in the task are closed.
     */
    public static void startArtistActivity(Activity activity, int artistId, String artistName, boolean isNotification) {
        try {
            Intent intent = new Intent(activity, ArtistActivity.class);
            intent.putExtra("ArtistId", artistId);
            intent.putExtra("Name", artistName);
            intent.putExtra("tabId", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("deeplink", isNotification);
            if (isNotification) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                stackBuilder.addParentStack(HomeActivity.class);
                stackBuilder.addNextIntentWithParentStack(new Intent(activity, HomeActivity.class));
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shouldFinishActivity only travels to the target as the comesfromplayaction extra; finishing
     * the caller is decided by shouldFinish, getShouldFinish, or the caller being QueueActivity.
     */
    public static void gotoTabbedSection(Activity activity, Class classToGo, Boolean shouldFinishActivity, Boolean shouldFinish, int tabid, boolean isNotification) {
        IUserSettings userSetting = Factory.resolve(IUserSettings.class);

        try {

            // If the caller already is the target PostLogedInActivity, only its tab changes and
            // the method returns early, so no second instance starts and any pending deep link
            // stays unconsumed.
            if (activity.getClass() == classToGo
                    && PostLogedInActivity.class.isAssignableFrom(activity.getClass())) {
                ((PostLogedInActivity) activity).SetTab(tabid);
                return;
            }

            Intent intent = new Intent(activity, classToGo);
            intent.putExtra("tabId", tabid);
            intent.putExtra("comesfromplayaction", shouldFinishActivity);
            intent.putExtra("deeplink", isNotification);


            // intentHome starts a fresh, cleared task and is used only as the bottom of the
            // notification back stack.
            Intent intentHome = new Intent(activity, HomeActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // A pending track deep link is handed to the target as TrackId, then the type and id
            // are reset to empty strings so later navigations don't resend it. A null deep-link
            // type would throw here and skip the navigation through the catch.
            if (userSetting.getDeepLinkType().equalsIgnoreCase("track")) {
                intent.putExtra("TrackId", userSetting.getDeepLinkId());
                Log.d("Fendavex", "Clear BaseNavigationActivityExtension Track:" + userSetting.getDeepLinkId());
                userSetting.setDeepLinkType("");
                userSetting.setDeepLinkId("");
                BaseStartIntentActivity.sendDeepLinkEvent();
            }

            Log.d("Fendavex", "Before open player:" + userSetting.getDeepLinkId());


            // Checked after the track branch has already reset the type to an empty string, so at
            // most one of TrackId and RadioId is added per call. Only this branch also clears the
            // deep-linking-checked flag.
            if (userSetting.getDeepLinkType().equalsIgnoreCase("radio")) {
                intent.putExtra("RadioId", userSetting.getDeepLinkId());
                Log.d("Fendavex", "Clear BaseNavigationActivityExtension:");
                userSetting.setDeepLinkType("");
                userSetting.setDeepLinkId("");
                userSetting.setDeepLinkingChecked(false);
            }


            if (isNotification) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                stackBuilder.addParentStack(HomeActivity.class);
                stackBuilder.addNextIntentWithParentStack(intentHome);
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            } else {
                activity.startActivity(intent);
            }

            // Leaving QueueActivity always finishes it with a horizontal slide; every other caller
            // gets the bottom-to-top transition and finishes only when asked.
            if (activity instanceof QueueActivity) {

                shouldFinish = true;
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            } else {
                activity.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);
            }


            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();

            if (shouldFinish || finish) {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * screenId is always stored under the artist-id key whatever contentScreenType is, and the
     * caller is never finished.
     */
    public static void startMoreAlbumsActivity(Activity activity,
                                               int contentScreenType,
                                               String screenId, String screenTitle) {
        try {
            Intent intent = new Intent(activity, MoreAlbumsActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", contentScreenType);
            intent.putExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE", screenTitle);
            intent.putExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID", screenId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP closes screens stacked above an existing SearchActivity in the task before the new
     * query is delivered.
     */
    public static void startSearchActivity(Activity activity, String searchQuery) {
        try {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("query", searchQuery);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each request, switches tabs in place when already on the target, and otherwise starts
     * the target with CLEAR_TOP and the tab id.
     */
    public static void gotoActivity(Activity activity, Class classToGo, Boolean shouldFinish, int tabid) {
        try {
            Factory.resolve(ILoggerFactory.class).createLogger(NavigationHelper.class).info("Goto " + activity.getClass().getName() + " " + classToGo.getName() + " " + tabid);
            if (activity.getClass() == classToGo
                    && PostLogedInActivity.class.isAssignableFrom(activity.getClass())) {
                ((PostLogedInActivity) activity).SetTab(tabid);
                return;
            }

            Intent intent = new Intent(activity, classToGo);


            // Matched by class-name substring, so any target whose name contains HomeActivity
            // starts a new, cleared task. setFlags replaces earlier flags, which is why CLEAR_TOP
            // is added afterwards rather than before.
            if (classToGo.getName().contains("HomeActivity")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("tabId", tabid);

            // add extra to know where the flow is coming from(for example if queue is launcehd from the player)
            if (activity instanceof PlayerActivity && classToGo == QueueActivity.class) {
                intent.putExtra("fromPlayer", true);
                // Started for result with request code 111, so the player receives a result
                // callback when the queue returns.
                activity.startActivityForResult(intent, 111);
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = false;
            if (PostLogedInActivity.class.isAssignableFrom(activity.getClass()))
                finish = ((PostLogedInActivity) activity).getShouldFinish();

            // shouldFinish is a Boolean; a null value would throw on unboxing after the target has
            // started, and the catch would leave the caller open.
            if (shouldFinish || finish) {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slides in from the right and never finishes the caller, whatever getShouldFinish reports.
     */
    public static void startArtistBioActivity(Activity activity, int artistId, String artistName, String artistImageUrl) {
        try {
            Intent intent = new Intent(activity, ArtistBioActivity.class);
            intent.putExtra("ArtistId", artistId);
            intent.putExtra("Name", artistName);
            intent.putExtra("image", artistImageUrl);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the page address and title as the URL and TITLE extras; the caller is kept.
     */
    public static void startBrowserActivity(Activity activity, String url, String title) {
        try {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("TITLE", title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after login: starts a background content-availability check, increments the login
     * count, clears the first-launch flag, starts the download data cache, refreshes MTN bundle
     * status on MTN packages, then opens HomeActivity. If any step throws, the error is logged and
     * HomeActivity is still opened, finishing the caller.
     */
    public static void gotoHome(final Activity activity) {
        try {

            IUserSettings userSettings = Factory.resolve(IUserSettings.class);

            // Runs on the async task; only an error-free response updates broadcast radio
            // availability. Its result, error and completion callbacks are empty, so gotoHome
            // never waits for it.
            Func0<Void> func0 = () -> {

                AuthenticationService _authService = new AuthenticationService();
                AjaxResult<Boolean> responseLong = _authService.checkContentAvailability(userSettings.getSessionId().toString());
                if (responseLong != null && !responseLong.hasError()) {
                    userSettings.updateBroadcastRadioAvailable(responseLong.getResult());
                }

                return null;

            };


            new FendavexAsynTask<>(
                    func0,

                    result -> {
                    },
                    ex -> {

                    },
                    () -> {}
            ).execute();


            // Updated immediately, before the availability check finishes.
            userSettings.setLoginCount(userSettings.getLoginCount() + 1);

            userSettings.setFirstTimeLaunch(false);

            Factory.resolve(DownloadService.class).startDataCache();

            // MTN builds refresh the bundle status in the background
            if (activity.getPackageName().contains("mtn")) {

                syncMtnBundleStatus();
            }

            // When checkMmbIntent returns true, home is not opened here.
            if (!BaseStartIntentActivity.checkMmbIntent(activity))
                gotoActivity(activity, HomeActivity.class, true, 0);

        } catch (Exception e) {
            Factory.resolve(ILoggerFactory.class).createLogger(NavigationHelper.class).error("GotoHome", e);
            gotoActivity(activity, HomeActivity.class, true, 0);
        }

    }

    /**
     * Same pattern as startArtistActivity: CLEAR_TOP, deeplink extra, and a HomeActivity back
     * stack for notification launches.
     */
    public static void startAlbumActivity(Activity activity, int albumId, String albumName, boolean isNotification) {
        try {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("AlbumId", albumId);
            intent.putExtra("Name", albumName);
            intent.putExtra("tabId", 0);
            intent.putExtra("deeplink", isNotification);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (isNotification) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                stackBuilder.addParentStack(HomeActivity.class);
                stackBuilder.addNextIntentWithParentStack(new Intent(activity, HomeActivity.class));
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The GenreInfo object is passed straight through putExtra. No transition is overridden here,
     * so the default animation plays.
     */
    public static void startGenreActivity(Activity activity, GenreInfo selectedGenre) {
        try {
            Intent intent = new Intent(activity, GenreActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_SELECTED_GENRE", selectedGenre);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads id, name and ownership from the model's playlist info; a null info or id throws and is
     * printed. Unlike startPlaylistActivity it never builds a notification back stack, and it adds
     * IsFeatured and the playlist model type.
     */
    public static void startPlaylistFromModel(Activity activity, PlaylistModel playlistModel, boolean isFeaturedPlaylist) {
        try {
            Intent intent = new Intent(activity, PlaylistActivity.class);
            intent.putExtra("PlaylistId", playlistModel.getPlaylistInfo().getPlaylistId().toString());
            intent.putExtra("Name", playlistModel.getPlaylistInfo().getName());
            intent.putExtra("IsOwned", playlistModel.getPlaylistInfo().getIsOwner());
            intent.putExtra("IsFeatured", isFeaturedPlaylist);
            intent.putExtra("com.fendavex.music.EXTRA_PLAYLIST_TYPE", playlistModel.getPlaylistModelType());
            intent.putExtra("tabId", 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startMoreItemsActivity(Activity activity,
                                              int contentScreenType, String screenId, String title, boolean forRadio) {
        try {
            Intent intent = new Intent(activity, MoreItemsActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", contentScreenType);
            intent.putExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE", title);
            intent.putExtra("com.fendavex.music.EXTRA_FOR_RADIO", forRadio);
            // The id's extra key depends on the screen type: 21 to 24 use the artist key, 31 to 33
            // the genre key, 42 to 44 the user key. Any other type, such as 41, gets no id extra
            // at all; for example 32 stores screenId under the genre key.
            switch (contentScreenType) {
                case 21:
                case 22:
                case 23:
                case 24:
                    intent.putExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID", screenId);
                    break;
                case 31:
                case 32:
                case 33:
                    intent.putExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID", screenId);
                    break;
                case 42:
                case 43:
                case 44:
                    intent.putExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID", screenId);
                    break;
            }

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Another user's info is sent only when ownProfile is false and userInfo is non-null. The own
     * profile fades in, other profiles slide from the right.
     */
    public static void startProfileActivity(Activity activity, boolean ownProfile, UserInfo userInfo, boolean finish) {
        try {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_VIEW_PRIVATE", ownProfile);
            if (!ownProfile && userInfo != null) {
                intent.putExtra("com.fendavex.music.EXTRA_PROFILE_INFO", userInfo);
            }
            activity.startActivity(intent);
            if (ownProfile)
                activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            else
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            Boolean fin = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            // Finishes when the finish argument is true or the caller reports getShouldFinish.
            if (finish || fin)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishing depends only on the finish argument; getShouldFinish is not consulted.
     */
    public static void startFollowActivity(Activity activity, UserInfo userInfo, boolean showFollowers, boolean finish) {
        try {
            Intent intent = new Intent(activity, FollowActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_SHOW_FOLLOWERS", showFollowers);
            intent.putExtra("com.fendavex.music.EXTRA_SELECTED_USER", userInfo);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            if (finish)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares FollowActivity with startFollowActivity but passes an artist instead of a user and
     * always shows followers.
     */
    public static void startArtistFollowers(Activity activity, ArtistModel artist) {
        try {
            Intent intent = new Intent(activity, FollowActivity.class);
            intent.putExtra("com.fendavex.music.EXTRA_SHOW_FOLLOWERS", true);
            intent.putExtra("com.fendavex.music.EXTRA_SELECTED_ARTIST", artist);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always finishes the caller after starting EnterActivity with the username.
     */
    public static void startEnterActivity(Activity activity, String username) {
        try {
            Intent intent = new Intent(activity, EnterActivity.class);
            intent.putExtra("Username", username);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops PlayerService and cancels all notifications synchronously, then clears the session on
     * the async task. EnterActivity opens only if clearing returned true; error and cancel
     * handlers are null.
     */
    public static void logout(Context context) {
        context.stopService(new Intent(context, PlayerService.class));
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        new FendavexAsynTask<>(
                new Func0<Boolean>() {
                    @Override
                    public Boolean call() {
                        try {

                            // The context is cast here, so a context that is not a
                            // PostLogedInActivity throws, the error is logged, false is returned,
                            // and the user stays on the current screen.
                            clearUserSession((PostLogedInActivity) context);

                        } catch (Exception e) {
                            Factory.resolve(ILoggerFactory.class).createLogger(NavigationHelper.class).error("LogoutAction", e);
                            return false;
                        }
                        return true;
                    }
                },
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            Intent intent = new Intent(context, EnterActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every screen of the logged-in
                            // session, so Back cannot return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                        }

                    }
                },
                null, null).execute();
    }

    /**
     * Ids are reset to the empty UUID rather than null, while the profile, security token and secure
     * session are set to null. A null activity skips stopping the queue. The database reset runs
     * last, after settings and the current item are cleared.
     */
    public static void clearUserSession(PostLogedInActivity activity) {
        IUserSettings userSettings = Factory.resolve(IUserSettings.class);

        userSettings.setUserId(EmptyUUID.emptyUuid());
        userSettings.setUserInfo(null);
        userSettings.setSessionId(EmptyUUID.emptyUuid());
        userSettings.setSecurityToken((String) null);

        userSettings.setSecureSession((SecureSession) null);

        // Cleared after the identity fields above are reset.
        userSettings.clearUserCaches();

        // Clears the shared current-played item so no track carries into the next session.
        CurrentPlayedItem.getInstance().setItem(null);

        if (activity != null)
            activity.getBoundService().clearQueue(false);

        Factory.resolve(IMusicDataDal.class).resetDownloadCache();
    }

    /**
     * Combines gotoActivity's flag handling with gotoTabbedSection's notification back stack,
     * without touching deep-link settings. A queue opened from the player gets the fromPlayer
     * extra but is started normally, not for result.
     */
    public static void gotoRadioSection(Activity activity, Class classToGo, Boolean shouldFinish, int tabid, boolean isNotification) {
        try {
            Factory.resolve(ILoggerFactory.class).createLogger(NavigationHelper.class).info("goToRadioSection " + activity.getClass().getName() + " " + classToGo.getName() + " " + tabid);
            if (activity.getClass() == classToGo
                    && PostLogedInActivity.class.isAssignableFrom(activity.getClass())) {
                ((PostLogedInActivity) activity).SetTab(tabid);
                return;
            }

            Intent intent = new Intent(activity, classToGo);


            // Same substring rule as gotoActivity: a HomeActivity target starts a new, cleared
            // task, and CLEAR_TOP is added afterwards.
            if (classToGo.getName().contains("HomeActivity")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("tabId", tabid);


            // add extra to know where the flow is coming from(for example if queue is launcehd from the player)
            if (activity instanceof PlayerActivity && classToGo == QueueActivity.class) {
                intent.putExtra("fromPlayer", true);
            }


            Intent intentHome = new Intent(activity, HomeActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



            // intentHome is built on every call but used only on this notification path.
            if (isNotification) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                stackBuilder.addParentStack(HomeActivity.class);
                stackBuilder.addNextIntentWithParentStack(intentHome);
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            } else {
                activity.startActivity(intent);
            }

            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            Boolean finish = PostLogedInActivity.class.isAssignableFrom(activity.getClass()) && ((PostLogedInActivity) activity).getShouldFinish();
            if (shouldFinish || finish) {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
