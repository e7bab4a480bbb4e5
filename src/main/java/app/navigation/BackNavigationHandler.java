package app.navigation;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

/**
 * Told of every back press on the home screen before the activity handles it.
 */
public class BackNavigationHandler {
    private static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(BackNavigationHandler.class);
    private static final BackNavigationHandler instance = new BackNavigationHandler();

    private long lastBackPressed;

    public static BackNavigationHandler getInstance() {
        return instance;
    }

    public void onBackPressed() {
        lastBackPressed = System.currentTimeMillis();
        logger.debug("Back navigation at " + lastBackPressed);
    }
}
