/*
 * Application entry point that sets up process-wide services before any activity runs. onCreate
 * stores the app context in a static field, installs the security provider and starts Crashlytics.
 * It then configures the file downloader and the notification channel, and fills the
 * MentaContainer with singletons that other code fetches through Factory.get. Two threads started
 * from the container setup read the advertising id into static fields and start the download
 * service. onTerminate unregisters the two receivers, stops the download timers and clears
 * notifications.
 */
package com.fendavex.music.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.fendavex.music.AndroidServices.Connectivity.NetworkListener;
import com.fendavex.music.AndroidServices.SimStateListener;
import com.fendavex.music.AndroidServices.audio.exoplayer.SwitchingDataSourceFactory;
import com.fendavex.music.AndroidServices.events.DefaultDownloadListener;
import com.fendavex.music.AndroidServices.events.DownloadService;
import com.fendavex.music.AndroidServices.events.EncryptedFileOutputStream;
import com.fendavex.music.R;
import com.fendavex.music.common.carrier.DefaultPackageSettings;
import com.facebook.internal.AttributionIdentifiers;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.dal.IUtilitiesDal;
import com.music.shared.dal.MusicDataDal;
import com.music.shared.dal.UtilitiesDal;
import com.music.shared.ioc.Factory;
import com.music.shared.ioc.mentacontainer.Container;
import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;
import com.music.shared.logging.AndroidLoggerFactory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.services.mtn.MtnPackageUtils;
import com.music.shared.settings.ApplicationSettings;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.PhoneSettings;
import com.music.shared.settings.UserSettings;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class MainApplication extends MultiDexApplication {

    /**
     * Created from the container's logger factory, so it is set only after initContainer has
     * registered that factory.
     */
    private ILogger logger;
    private boolean debugMode;
    private IUserSettings userSettings;
    /**
     * Static so getAppContext works from classes without a Context. It is assigned at the start of
     * onCreate and is null before that.
     */
    private static Context appContext;
    /**
     * Written by fetchAdvertisingId on a background thread. Until that finishes, the getters
     * return null and false.
     */
    private static String advertisingId;
    private static boolean limitAdTracking;
    private FirebaseAnalytics analytics;
    private NetworkListener networkListener;
    private SimStateListener simStateListener;
    /**
     * Id under which createNotificationChannel registers the channel. On API 26+, notifications
     * must name it to be shown in that channel.
     */
    public static String notificationChannelId = "Fendavex";
    public static String channelName = "Tunebox Player";

    /**
     * Asks Play Services to update the platform security provider, then builds a TLSv1.2 context
     * with the default key and trust managers and creates an engine from it. Every failure is
     * printed and startup continues.
     */
    private void installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e3) {
            e3.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e2) {
            e2.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static Context getAppContext() { return appContext; }

    public static boolean isLimitAdTrackingEnabled() { return limitAdTracking; }

    /**
     * Sets FileDownloader up globally. Connections are plain URL connections with 15-second
     * connect and read timeouts and no proxy, plus a custom connection-count adapter. Output
     * streams come from EncryptedFileOutputStream's factory, so downloaded files are written
     * through it. setupOnApplicationOnCreate must be called from Application.onCreate, which is
     * where this runs.
     */
    private void initNetworking(){

        DownloadMgrInitialParams.InitCustomMaker downloadBuilder = com.liulishuo.filedownloader.FileDownloader.setupOnApplicationOnCreate(this);
        downloadBuilder.connectionCountAdapter(new DefaultDownloadListener());
        com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration okHttpClientBuilder = new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration();
        okHttpClientBuilder.connectTimeout(15000);
        okHttpClientBuilder.readTimeout(15000);
        final Proxy proxy = Proxy.NO_PROXY;
        okHttpClientBuilder.proxy(proxy);
        downloadBuilder.connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(okHttpClientBuilder));
        downloadBuilder.maxNetworkThreadCount(0);
        downloadBuilder.outputStreamCreator(new EncryptedFileOutputStream.EncryptedFileOutputStreamFactory());
        // Progress callbacks to the UI thread are batched to at most one every 250 ms.
        com.liulishuo.filedownloader.FileDownloader.setGlobalPost2UIInterval(250);
    }

    /**
     * Registers each service as a singleton in the shared container. debugMode and appContext must
     * already be set, because the logger level and the context factory read them. If any
     * registration throws, every later registration is skipped and the exception is only printed.
     */
    private void initContainer(){
        try{
            Container mentaContainer = MentaContainer.getInstance();

            //Logging
            ILoggerFactory.LogLevel level = ILoggerFactory.LogLevel.Error;
            // Debuggable builds log at Debug; all others log only errors.
            if (debugMode) level = ILoggerFactory.LogLevel.Debug;
            mentaContainer.register(ILoggerFactory.class, new SingletonProvider<ILoggerFactory>(new AndroidLoggerFactory(level)));
            mentaContainer.register(ApplicationContextFactory.class, new SingletonProvider<ApplicationContextFactory>(new ApplicationContextFactory(appContext)));

            //Settings
            mentaContainer.register(IPhoneSettings.class, new SingletonProvider<IPhoneSettings>(new PhoneSettings()));
            userSettings = new UserSettings();
            mentaContainer.register(IUserSettings.class, new SingletonProvider<IUserSettings>(userSettings));
            String baseUrl = System.getProperty("backend.url", "http://tunebox.example");
			String secureBaseUrl = System.getProperty("backend.url", "https://secure.tunebox.example");
			// When the package name matches this check, both URLs are replaced with ones from
			// MtnPackageUtils; the first argument is true for the secure one. The second argument
			// always parses to false.
			if(this.getPackageName().contains("mtn")) {
				baseUrl = MtnPackageUtils.buildBaseUrl(false, Boolean.parseBoolean("false"));
				secureBaseUrl = MtnPackageUtils.buildBaseUrl(true, Boolean.parseBoolean("false"));
			}
			// The same userSettings instance registered under IUserSettings is passed in, so both
			// singletons share one settings object.
			mentaContainer.register(ApplicationSettings.class, new SingletonProvider<ApplicationSettings>(new ApplicationSettings(userSettings, baseUrl, secureBaseUrl, getString(R.string.locale))));
            mentaContainer.register(IPackageSettings.class, new SingletonProvider<IPackageSettings>(new DefaultPackageSettings()));

            //Database access layer
            mentaContainer.register(IMusicDataDal.class, new SingletonProvider<IMusicDataDal>(new MusicDataDal(this)));
            mentaContainer.register(IUtilitiesDal.class, new SingletonProvider<IUtilitiesDal>(new UtilitiesDal(this)));

            // downloader
            mentaContainer.register(DownloadService.class, new SingletonProvider<DownloadService>(new DownloadService(appContext)));

            // The advertising id lookup blocks on Play Services and must not run on the main
            // thread, so it gets its own thread.
            final Thread adIdThread = new Thread(() -> fetchAdvertisingId());
            adIdThread.start();

            // The service is fetched back through the container, so the thread starts the
            // registered singleton rather than a new instance.
            final Thread dt = new Thread(() -> {
                DownloadService service = Factory.get(DownloadService.class);
                service.onStart();
            });
            dt.start();


        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * If the Play Services lookup throws, nothing is stored. An empty id also returns early,
     * before the static fields are set.
     */
    private void fetchAdvertisingId(){
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        } catch (Exception ex){
            ex.printStackTrace();
            return;
        }

        try {
            IUserSettings usrSettings = Factory.get(IUserSettings.class);
            //save the advertising id for server communication
            if (Utils.isNullOrEmpty(adInfo.getId()))
                return;
            // store advertisingId and attributionId only when one of them changed
            if (usrSettings.getAdvertisingId() == null
                    || !usrSettings.getAdvertisingId().equalsIgnoreCase(adInfo.getId())
                    || usrSettings.getAttributionId() == null
                    || !usrSettings.getAttributionId().equalsIgnoreCase(
                    AttributionIdentifiers.getAttributionIdentifiers(getAppContext()).getAttributionId())) {
                // Both ids are written only when a stored value is missing or differs ignoring
                // case. Example: stored "ABC" and new "abc" count as equal, so no write happens
                // unless the attribution id changed.
                usrSettings.setAdvertisingId(adInfo.getId());
                usrSettings.setAttributionId(AttributionIdentifiers.getAttributionIdentifiers(getAppContext()).getAttributionId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even when the settings update above failed, so the static getters still get the
        // fresh values.
        try {
            //remember value of trackLimit
            limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            advertisingId = adInfo.getId();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }



	/**
	 * Wraps an ExoPlayer DefaultDataSourceFactory, built with this context and a fixed user agent,
	 * in SwitchingDataSourceFactory.
	 */
	public com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory() {
		return new SwitchingDataSourceFactory(this, new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "Tunebox"));
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // keep the application context
        appContext = getApplicationContext();
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Runs before networking setup, so HTTPS connections opened later use the updated
        // provider.
        installSecurityProvider();

        com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
        com.crashlytics.android.core.CrashlyticsCore.Builder coreBuilder = new com.crashlytics.android.core.CrashlyticsCore.Builder();
        // Crash reporting is explicitly enabled for every build type.
        coreBuilder.disabled(false);
        crashlyticsBuilder.core(coreBuilder.build());
        // Initialize Fabric with crashlytics.
        io.fabric.sdk.android.Fabric.with(this, crashlyticsBuilder.build());

        // Glide stores its request on views under this id, leaving the view's default tag free for
        // app code.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);

        initNetworking();
        createNotificationChannel(this);

        try {
            // debugMode must be computed before initContainer, which reads it to pick the log
            // level.
            debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // init dependency injection container
            initContainer();

            // Needs the logger factory registered by initContainer; if that registration failed,
            // this throws and the rest of the block is skipped.
            logger = Factory.get(ILoggerFactory.class).createLogger(MainApplication.class);

            // make sure the NetworkListener is registered each time application starts.
            networkListener = new NetworkListener();
            // Both receivers are registered on the application context, and onTerminate
            // unregisters them.
            registerReceiver(networkListener, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            simStateListener = new SimStateListener();
            registerReceiver(simStateListener, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));

            //IMPORTANT: making sure we are using the correct client id.
            String clientId = "YOUR_CLIENT_ID";
            IUserSettings userSettings = Factory.get(IUserSettings.class);
            // The environment name is rewritten on every start, overriding whatever value was
            // stored before.
            userSettings.setEnvironmentName(clientId);

        } catch (Exception ex) {
            Log.e("tunebox", "application on create " + ex.getMessage());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Each cleanup step has its own try, so one failure does not skip the steps after it.
        try {
            appContext.unregisterReceiver(networkListener);
        } catch (Exception e) {
            logger.error("on terminate nl", e);
        }

        try {
            appContext.unregisterReceiver(simStateListener);
        } catch (Exception e) {
            logger.error("on terminate simStateListener", e);
        }

        try {
            DownloadService downloadService = Factory.get(DownloadService.class);
            downloadService.stopTimers();
        } catch (Exception e) {
            logger.error("on terminate connectivity", e);
        }

        // make sure all notifications are removed when the application terminates
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            logger.error("on terminate cancel all notifications", e);
        }
    }

    /**
     * Synchronized on the application instance, so concurrent callers log one event at a time.
     * Action, label and value become the Firebase event parameters.
     */
    synchronized public void trackEvent(String eventName, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        analytics.logEvent(eventName, params);
    }

    public void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not create a duplicate.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW shows the notification without sound.
        NotificationChannel channel = new NotificationChannel(MainApplication.notificationChannelId, MainApplication.channelName,NotificationManager.IMPORTANCE_LOW);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(true);
        channel.setDescription("Tunebox channel");

        notificationManager.createNotificationChannel(channel);
    }

}
