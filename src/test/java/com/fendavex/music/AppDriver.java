package com.fendavex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.FacebookSdk;
import com.fendavex.music.AndroidServices.SimStateListener;
import com.fendavex.music.AndroidServices.actors.ConnectivityActor;
import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.activities.SplashScreenActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.music.shared.ioc.Factory;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app as a user would: the stand-in backend, the screens it opens, what they show. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stand-in backend and points the app's backend.url setting at it; call before the app is created. */
    public static StubServer backend() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        return server;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        // A device starts the Facebook SDK through the init provider that the manifest declares;
        // Robolectric has not run it by the time the first screen opens.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        bindPlayerService();
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * A process starts afresh on a device; here tests share one, so Glide's once-only view tag
     * flag, set by the screens' image loads, is cleared for the next MainApplication.onCreate.
     */
    public static void endProcess() throws Exception {
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
    }

    /** Android creates the player service when the screens bind it; Robolectric needs it handed in. */
    private static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlayerService.class);
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(intent));
    }

    /** Android creates FileDownloader's download service when the app binds it; Robolectric needs it handed in. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /**
     * A SIM of the operator (MCC+MNC) goes in, on its home network: the telephony service reports
     * it and Android tells the app with SIM_STATE_CHANGED. The app's listener keeps the phone
     * settings of the process's first app in a static; a device starts each app in a new process.
     */
    public static void simCard(String operator) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setNetworkOperator(operator);
        Field settings = SimStateListener.class.getDeclaredField("phoneSettings");
        settings.setAccessible(true);
        settings.set(null, Factory.resolve(IPhoneSettings.class));
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The network the device had before network(false) took it. */
    private static NetworkInfo network;

    /**
     * The device's network goes, or the one it had comes back: the connectivity service reports it
     * and Android tells the app with CONNECTIVITY_ACTION. The classes that keep the connection
     * state in a static hold the settings of the process's first app; a device starts each app in a
     * new process.
     */
    public static void network(boolean up) throws Exception {
        for (Class<?> type : new Class<?>[] {ConnectivityActor.class, QueuePlayer.class, PlayerService.class})
            for (Field field : type.getDeclaredFields())
                if (field.getType() == IUserSettings.class && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, Factory.resolve(IUserSettings.class));
                }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!up)
            network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(up ? network : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A first launch, then sign-in on the login screen as the user types it; returns the screen that opens next (home on success). */
    public static Activity signIn(String user, String password) throws Exception {
        launch(SplashScreenActivity.class);
        Activity enter = next(20000);
        enter.findViewById(R.id.login_btn).performClick();
        settle(300);
        ((EditText) enter.findViewById(R.id.editUsername)).setText(user);
        ((EditText) enter.findViewById(R.id.editPassword)).setText(password);
        enter.findViewById(R.id.loginBtn).performClick();
        return next(20000);
    }

    /** Runs the main looper and background work until the app starts another screen, and opens it. */
    public static Activity next(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The phone turns: Android saves the screen's state and makes the screen anew from it; returns the new one. */
    public static Activity turn(Activity screen) throws Exception {
        Field controller = ShadowActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Activity turned = ((ActivityController<?>) controller.get(shadowOf(screen))).recreate().get();
        settle(300);
        return turned;
    }

    /** Opens the drawer and taps its row at the position, as a user does; returns the screen it opens. */
    public static Activity fromDrawer(Activity from, int position) throws Exception {
        DrawerLayout drawer = from.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(1000);
        ListView rows = from.findViewById(R.id.nav_drawer);
        rows.getAdapter().getView(position, null, rows).findViewWithTag(position).performClick();
        return next(20000);
    }

    /** Lets background work and the main looper run until done holds, for ms at most. */
    public static void settleUntil(BooleanSupplier done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            settle(100);
    }

    /** Lets background work and the main looper run for a while. */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The texts the screen shows, one per line, in layout order. */
    public static String describe(Activity activity) {
        return describe(activity.getWindow().getDecorView());
    }

    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Saves the screen as a PNG (with Robolectric's native graphics). */
    public static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
