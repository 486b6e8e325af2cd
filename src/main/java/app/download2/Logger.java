package app.download2;

import android.util.Log;

import app.res.StringDecryptor;

public class Logger {
    private static final String logTag = StringDecryptor.decrypt("", "");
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
        String tag = logTag;
        Class<?> cls = source instanceof Class ? (Class<?>) source : source.getClass();
        String tagSuffix = cls.getSimpleName();
        return tag + tagSuffix;
    }

    public static void info(Object source, String message, Object... args) {
        logAt(Log.INFO, source, message, args);
    }

    private static void logAt(int priority, Object source, String message, Object... args) {
        logAtWithCause(priority, source, null, message, args);
    }

    // Warnings and errors are always logged; lower levels only when debugging is enabled.
    private static void logAtWithCause(int priority, Object source, Throwable throwable, String message, Object... args) {
        boolean enabled = debugEnabled;
        if (priority >= Log.WARN || enabled) {
            String tag = buildTag(source);
            String formatted = StringUtils.format(message, args);
            Log.println(priority, tag, formatted);
            if (throwable != null) {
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
