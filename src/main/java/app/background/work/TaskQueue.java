package app.background.work;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's queue of background work, run one task at a time.
 */
public class TaskQueue {
    private static final TaskQueue instance = new TaskQueue();

    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static TaskQueue getInstance() {
        return instance;
    }

    /**
     * Drops every task still waiting in the queue; a task already running finishes.
     */
    public void cancelAll() {
        executor.getQueue().clear();
    }
}
