/*
 * Writes messages to Android logcat under the tag "tunebox" and drops calls below a threshold
 * level fixed at construction. Warnings and errors are also logged to Crashlytics, and the
 * two-argument error also hands the exception to Crashlytics.logException. Every call goes through
 * formatMessage or formatExceptionMessage, which add the thread and logger name.
 */
package com.music.shared.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class AndroidLogger implements ILogger{
    /**
     * This is the threshold. A call returns early when its own level's ordinal is below this one.
     * With Warn (ordinal 2), debug (0) and info (1) are dropped, while warn and error go through.
     */
    private  ILoggerFactory.LogLevel _level;
    private String _name;

    public AndroidLogger(String name, ILoggerFactory.LogLevel level)
    {
        _name = name;
        _level = level;
    }



    @Override
    public void debug(String message) {
        if (ILoggerFactory.LogLevel.Debug.ordinal()< _level.ordinal()) return;
        // The L: field shows the logger's threshold _level, not the level of this call.
        Log.d("tunebox", formatMessage(_level.toString(), message));
    }

    @Override
    public void error(String message) {
        if (ILoggerFactory.LogLevel.Error.ordinal() < _level.ordinal()) return;
        Log.e("tunebox", formatMessage(_level.toString(), message));
        // The priority handed to Crashlytics is the Android error priority.
        Crashlytics.log(Log.ERROR, "error", message);
    }

    @Override
    public void warn(String message) {
        if (ILoggerFactory.LogLevel.Warn.ordinal() < _level.ordinal()) return;
        Log.w("tunebox", formatMessage(_level.toString(), message));
        Crashlytics.log(Log.WARN, "warn", message);
    }

    @Override
    public void info(String message) {
        if (ILoggerFactory.LogLevel.Info.ordinal() < _level.ordinal()) return;
        Log.i("tunebox", formatMessage(_level.toString(), message));
    }

    public void debug(String message, Exception exc)
    {
        if (ILoggerFactory.LogLevel.Debug.ordinal() < _level.ordinal()) return;
        Log.d("tunebox", formatExceptionMessage(_level.toString(), message, exc));
    }
    public void error(String message, Exception exc)
    {
        if (ILoggerFactory.LogLevel.Error.ordinal() < _level.ordinal()) return;
        Log.e("tunebox", formatExceptionMessage(_level.toString(), message, exc));
        Crashlytics.log(Log.ERROR, "error", message);
        Crashlytics.logException(exc);
    }
    /**
     * Builds " T:<thread name> <thread id> - L:<level> <name> -><message>" with a trailing
     * newline. A null message is printed as empty.
     */
    private String formatMessage(String level, String message)
    {
        String thread = Thread.currentThread().getName() + " " + Thread.currentThread().getId();
        if (message == null)
            message = "";
        String msg = String.format(" T:%s - L:%s %s ->%s\n", thread, level, _name, message);
        return msg;
    }
    /**
     * Uses the same fields in a different layout, with exc.toString() appended and no newline. exc
     * is dereferenced, so it must be non-null.
     */
    private String formatExceptionMessage(String level, String message, Exception exc)
    {
        String thread = Thread.currentThread().getName() + " " + Thread.currentThread().getId();
        if (message == null)
            message = "";
        String msg = String.format(" T:%s - L:%s ->%s %s %s ", thread, level, _name, message, exc.toString());
        return msg;
    }
}
