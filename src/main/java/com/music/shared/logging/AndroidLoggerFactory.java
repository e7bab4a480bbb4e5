/*
 * Creates AndroidLogger instances that share this factory's level, which is Debug when no level is
 * given. Each logger is named by the given string or by the class's fully qualified name.
 */
package com.music.shared.logging;

import java.util.UUID;

public class AndroidLoggerFactory implements ILoggerFactory {
    public UUID id = UUID.randomUUID();
    private  LogLevel _level;

    public LogLevel getLevel() {
        return _level;
    }

    public AndroidLoggerFactory(LogLevel level)
    {
        this._level = level;
    }

    public AndroidLoggerFactory()
    {
        this(LogLevel.Debug);
    }
    @Override
    public ILogger createLogger(String name) {
        return new AndroidLogger(name, getLevel());
    }

    @Override
    public ILogger createLogger(Class clazz) {
        return new AndroidLogger(clazz.getName(), getLevel());
    }
}
