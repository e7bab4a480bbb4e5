package com.music.shared.Utils;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A job that runs its task on its own timer thread at a fixed period. While the work fails the
 * actor can slow down to a multiple of its interval (scheduleRetry) and go back to the interval
 * once it succeeds (resetRetry).
 */
public abstract class TimerActorBase {
    protected ILogger _logger;
    private final String name;
    private final Object timerLock = new Object();
    private Timer timer;
    private long interval;
    private int retryFactor = 1;
    private volatile boolean running;

    public TimerActorBase(String name) {
        this.name = name;
        this._logger = Factory.resolve(ILoggerFactory.class).createLogger(name);
    }

    public abstract TimerTask createTimerTask();

    /**
     * The period that retries are counted in.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start(long delay, long period) {
        synchronized (timerLock) {
            running = true;
            retryFactor = 1;
            schedule(delay, period);
        }
    }

    public void stop() {
        synchronized (timerLock) {
            running = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        _logger.debug(name + " stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Runs the task every factor intervals until resetRetry.
     */
    protected void scheduleRetry(int factor) {
        synchronized (timerLock) {
            if (!running || retryFactor == factor)
                return;
            retryFactor = factor;
            schedule(interval * factor, interval * factor);
        }
        _logger.info(name + " retries every " + (interval * factor) + " ms");
    }

    protected void resetRetry() {
        synchronized (timerLock) {
            if (!running || retryFactor == 1)
                return;
            retryFactor = 1;
            schedule(interval, interval);
        }
    }

    private void schedule(long delay, long period) {
        if (timer != null)
            timer.cancel();
        timer = new Timer(name, true);
        timer.schedule(createTimerTask(), delay, period);
    }
}
