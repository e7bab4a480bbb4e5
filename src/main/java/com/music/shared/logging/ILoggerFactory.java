/*
 * Declares logger creation by name or class. LogLevel's declaration order sets the ordinals that
 * loggers compare when filtering.
 */
package com.music.shared.logging;

public interface ILoggerFactory {
    enum LogLevel
    {
        Debug,
        Info,
        Warn,
        Error
    }


    ILogger createLogger(String name);
    ILogger createLogger(Class clazz);

}
