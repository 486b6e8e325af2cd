/*
 * Writes formatted lines to the Android log under a tag made of a fixed prefix and the caller's
 * simple class name. Every public level method funnels into logAtWithCause, which applies the
 * level filter, formats the message with StringUtils.format and prints a given throwable's stack
 * trace after the line. debugEnabled is a public mutable flag, so any code can switch lower-level
 * output on or off at run time.
 */
package app.download2;

import android.util.Log;

import app.res.StringDecryptor;

public class Logger {
    private static final String logTag = StringDecryptor.decrypt("", "");
    /**
     * Read on each call without synchronisation; while false, debug, info and verbose messages are
     * dropped.
     */
    public static boolean debugEnabled = false;

    public static void debug(Object source, String message, Object... args) {
        logAt(Log.DEBUG, source, message, args);
    }

    public static void error(Object source, String message, Object... args) {
        logAt(Log.ERROR, source, message, args);
    }

    public static void errorWithCause(Object source, Throwable throwable, String message, Object... args) {
        logAtWithCause(Log.ERROR, source, throwable, message, args);
    }

    private static String buildTag(Object source) {
        // A Class is used as is, so static callers can pass SomeClass.class; any other object
        // contributes its runtime class, and a null source throws NullPointerException here.
        Class<?> cls = source instanceof Class ? (Class<?>) source : source.getClass();
        return logTag + cls.getSimpleName();
    }

    public static void info(Object source, String message, Object... args) {
        logAt(Log.INFO, source, message, args);
    }

    private static void logAt(int priority, Object source, String message, Object... args) {
        logAtWithCause(priority, source, null, message, args);
    }

    // Warnings and errors are always logged; lower levels only when debugging is enabled.
    private static void logAtWithCause(int priority, Object source, Throwable throwable, String message, Object... args) {
        if (priority >= Log.WARN || debugEnabled) {
            Log.println(priority, buildTag(source), StringUtils.format(message, args));
            if (throwable != null) {
                // The stack trace goes to standard error rather than through Log.println, and only
                // after the message line.
                throwable.printStackTrace();
            }
        }
    }

    public static void verbose(Object source, String message, Object... args) {
        logAt(Log.VERBOSE, source, message, args);
    }

    public static void warn(Object source, String message, Object... args) {
        logAt(Log.WARN, source, message, args);
    }
}
