package com.music.shared.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.AbsListView;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class Helpers {
    private static Context appContext;

    /**
     * Keeps the application context; free space is then measured where the app keeps its files.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    //#region running actions
    /**
     * Runs the action on the calling thread; an exception is logged and goes no further.
     */
    public static void runSafely(Action0 action, ILogger logger) {
        try {
            action.call();
        } catch (Exception e) {
            logger.error("action failed", e);
        }
    }

    public static void runSafe(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void safeRun(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void safeExecute(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void safeInvoke(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void invokeSafely(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void executeSafely(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void tryExecute(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void runLogged(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    public static void execute(Action0 action, ILogger logger) {
        runSafely(action, logger);
    }

    /**
     * Posts the action to the main thread; an exception there is logged.
     */
    public static void runOnUiThread(final Action0 action, final ILogger logger) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runSafely(action, logger);
            }
        });
    }

    public static void runSafelyOnUiThread(Action0 action, ILogger logger) {
        runOnUiThread(action, logger);
    }

    /**
     * Runs the action on a new thread; an exception there is logged.
     */
    public static void runInBackground(final Action0 action, final ILogger logger) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSafely(action, logger);
            }
        }).start();
    }
    //#endregion

    //#region screen
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Diagonal of the screen in inches.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static double getScreenSizeInches(Context context) {
        return getScreenInches(context);
    }

    public static Boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A tablet has at least 600dp on its shorter side.
     */
    public static Boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getFirstVisibleIndex(AbsListView view) {
        return view.getFirstVisiblePosition();
    }
    //#endregion

    //#region storage
    /**
     * Space left for the app's files, in GB.
     */
    public static float getFreeSpaceGb() {
        File dir = (appContext != null ? appContext : Factory.resolve(ApplicationContextFactory.class).appContext).getFilesDir();
        return dir.getUsableSpace() / (1024f * 1024f * 1024f);
    }

    public static float getFreeSpace() {
        return getFreeSpaceGb();
    }
    //#endregion

    /**
     * The text of a Base64 payload, as the push messages carry it; null when it is not Base64.
     */
    public static String decode(String value) {
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
