package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;

import com.fendavex.music.AppDriver;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.Utils.TimerActorKeeper;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IUserSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's background jobs on the device's traffic counters. One test alone: the jobs keep the
 * settings of the process's first app in a static, and a device starts each app in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTraffic.class)
public class TrafficJobTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    /** Job 79: the traffic collected twice after a reboot counts the app's counters since the boot once. */
    @Test
    public void trafficCollectedTwiceAfterARebootCountsTheNewBytesOnce() throws Exception {
        // The app starts its jobs timer on a thread of its own; here the runs are the test's.
        TimerActorBase jobs = null;
        for (int i = 0; i < 100 && (jobs = TimerActorKeeper.getInstance().getActor("JobsActor")) == null; i++)
            AppDriver.settle(100);
        jobs.stop();
        collectTraffic(jobs, 800, 400);
        collectTraffic(jobs, 50, 20);
        collectTraffic(jobs, 60, 30);
        IUserSettings settings = Factory.resolve(IUserSettings.class);
        assertEquals(860, settings.getReceivedTraffic());
        assertEquals(430, settings.getTransmittedTraffic());
    }

    /** A run of the app's jobs timer half a day after the last collection, with the device's counters at these KB. */
    private static void collectTraffic(TimerActorBase jobs, long receivedKBytes, long transmittedKBytes) {
        DeviceTraffic.receivedBytes = receivedKBytes * 1024;
        DeviceTraffic.transmittedBytes = transmittedKBytes * 1024;
        Factory.resolve(IUserSettings.class).setLastTrafficCollectedDate(TimeUtils.getCurrentDate().minus(13 * 60));
        jobs.createTimerTask().run();
    }
}
