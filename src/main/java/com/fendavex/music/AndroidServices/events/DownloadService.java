/*
 * Starts and stops the app's background timer actors through the shared TimerActorKeeper. Each
 * actor is registered under a string name and later looked up or stopped by that same name, so the
 * names must match across methods. onStart registers six actors on a one-off executor thread.
 * startDataCache adds the data-cache actor on its own thread. stopTimers stops four of them by
 * name.
 */
package com.fendavex.music.AndroidServices.events;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fendavex.music.AndroidServices.actors.BufferStateActor;
import com.fendavex.music.AndroidServices.actors.ConfigurationActor;
import com.fendavex.music.AndroidServices.actors.ConnectivityActor;
import com.fendavex.music.AndroidServices.actors.DataCacheActor;
import com.fendavex.music.AndroidServices.actors.DownloadOfflineActor;
import com.fendavex.music.AndroidServices.actors.JobsActor;
import com.fendavex.music.AndroidServices.actors.QueueActor;
import com.music.shared.Utils.TimerActorKeeper;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IUserSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService {

    protected static ILogger log = Factory.get(ILoggerFactory.class).createLogger(DownloadService.class);

    static {
        IUserSettings usersettings = Factory.get(IUserSettings.class);
    }

    private Context context;

    public DownloadService(Context context) {
        this.context = context;
    }

    public void onStart() {
        log.debug("Download service on start");
        // The connectivity manager is fetched here, on the caller's thread, and the task below
        // captures it.
        ConnectivityManager conn = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        ExecutorService executor = Executors.newCachedThreadPool();
        // Each actor is added, then fetched back by name and started with two values. The first
        // value differs per actor (0 for DownloadOfflinePendingActor, 15 * 1000 = 15,000 for
        // QueueActor). The second always repeats the value given to addActor.
        executor.execute(() -> {
            TimerActorKeeper.getInstance().addActor("JobsActor", new JobsActor(context), 60000);
            TimerActorKeeper.getInstance().getActor("JobsActor").start(500, 60000);

            TimerActorKeeper.getInstance().addActor("DownloadOfflinePendingActor", new DownloadOfflineActor(context), 2000);
            TimerActorKeeper.getInstance().getActor("DownloadOfflinePendingActor").start(0, 2000);

            TimerActorKeeper.getInstance().addActor("Connectivity", new ConnectivityActor(conn), 2000);
            TimerActorKeeper.getInstance().getActor("Connectivity").start(1000, 2000);

            TimerActorKeeper.getInstance().addActor("QueueActor", new QueueActor(), 10000);
            TimerActorKeeper.getInstance().getActor("QueueActor").start(15 * 1000, 10 * 1000);

            // 60 * 1000 * 60 = 3,600,000 is passed for both start values, making this the only
            // actor whose two start values are equal.
            TimerActorKeeper.getInstance().addActor("ConfigurationActor", new ConfigurationActor(context), 60 * 1000 * 60);
            TimerActorKeeper.getInstance().getActor("ConfigurationActor").start(60 * 1000 * 60, 60 * 1000 * 60);

            TimerActorKeeper.getInstance().addActor("BufferStateActor", new BufferStateActor(), 10 * 60 * 1000);
            TimerActorKeeper.getInstance().getActor("BufferStateActor").start(5000, 10 * 60 * 1000);
        });
        // shutdown lets the queued task run to the end but accepts no new ones, so the pool's
        // thread can finish once registration is done.
        executor.shutdown();
    }

    // we start this action in separate thread
    public void startDataCache() {
        // The caller returns at once; any failure inside the thread is logged rather than thrown
        // back.
        new Thread(() -> {
            try {
                // 2 * 60 * 1000 = 120,000 serves as both the registration value and the second
                // start value.
                TimerActorKeeper.getInstance().addActor("DataCache", new DataCacheActor(context), 2 * 60 * 1000);
                TimerActorKeeper.getInstance().getActor("DataCache").start(5000, 2 * 60 * 1000);
            } catch (Exception e) {
                log.error("StartDataCache", e);
            }
        }).start();
    }

    public void stopTimers() {
        // All four calls share one try block, so one failing stopActor skips those after it.
        // JobsActor, ConfigurationActor and BufferStateActor are not stopped here.
        try {
            TimerActorKeeper.getInstance().stopActor("DownloadOfflinePendingActor");
            TimerActorKeeper.getInstance().stopActor("DataCache");
            TimerActorKeeper.getInstance().stopActor("Connectivity");
            TimerActorKeeper.getInstance().stopActor("QueueActor");
        } catch (Exception e) {
            log.error("DownloadService on destroy : ", e);
        }
    }

}
