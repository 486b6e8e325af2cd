package app.download2;

import android.util.Log;

import app.res.StringDecryptor;

public class Logger {
    private static final String logTag = StringDecryptor.decrypt("", "");
    public static boolean debugEnabled = false;

    public static void debug(Object source, String message, Object... args) {
        logAt(3, source, message, args);
    }

    public static void error(Object source, String message, Object... args) {
        logAt(6, source, message, args);
    }

    public static void errorWithCause(Object source, Throwable throwable, String message, Object... args) {
        logAtWithCause(6, source, throwable, message, args);
    }

    private static String buildTag(Object source) {
        String tag = logTag;
        Class<?> cls = source instanceof Class ? (Class<?>) source : source.getClass();
        String tagSuffix = cls.getSimpleName();
        return tag + tagSuffix;
    }

    public static void info(Object source, String message, Object... args) {
        logAt(4, source, message, args);
    }

    private static void logAt(int priority, Object source, String message, Object... args) {
        logAtWithCause(priority, source, null, message, args);
    }

    // Warnings and errors are always logged; lower levels only when debugging is enabled.
    private static void logAtWithCause(int priority, Object source, Throwable throwable, String message, Object... args) {
        boolean enabled = debugEnabled;
        if (priority >= 5 || enabled) {
            String tag = buildTag(source);
            String formatted = StringUtils.format(message, args);
            Log.println(priority, tag, formatted);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    public static void verbose(Object source, String message, Object... args) {
        logAt(2, source, message, args);
    }

    public static void warn(Object source, String message, Object... args) {
        logAt(5, source, message, args);
    }
}
