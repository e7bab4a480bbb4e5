/*
 * Base for action classes that run work off the calling thread. They share a logger, user settings
 * and a data access object, all resolved from Factory once when the class loads, so those types
 * must be resolvable before any subclass is first used.
 */
package com.fendavex.music.common.library;

import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IUserSettings;

public class BackgroundActionBase {
    protected static ILogger logger;
    protected static IUserSettings settings;
    protected static IMusicDataDal dataAccess;

    static {
        logger = Factory.resolve(ILoggerFactory.class).createLogger(BackgroundActionBase.class);
        settings = Factory.resolve(IUserSettings.class);
        dataAccess = Factory.resolve(IMusicDataDal.class);
    }

    /**
     * Starts a new thread on each call, so separate actions have no order among them. An exception
     * is logged under this tag and never reaches the caller.
     */
    public void runInBackground(final Action0 action) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    action.call();
                } catch (Exception e) {
                    logger.error("RunUntil", e);
                }
            }

        }).start();
    }
}
