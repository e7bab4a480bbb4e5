package com.music.shared.logging;

/**
 * Loggin facility for android or other platforms.
 */
public interface ILogger {
    /**
     * Log message to debug
     * @param message message to be logged
     */
    void debug(String message);

    /**
     * Log message to debug
     * @param message message to be logged
     * @param exc exception which also needs to be logged
     */
    void debug(String message, Exception exc);
    /**
     * Log message to error
     * @param message message to be logged
     */
    void error(String message);

    /**
     * Log message to Error
     * @param message message to be logged
     * @param exc exception which also needs to be logged
     */
    void error(String message, Exception exc);
    /**
     * Log message to warn
     * @param message message to be logged
     */
    void warn(String message);

    /**
     * Log message to info
     * @param message message to be logged
     */
    void info(String message);
}
