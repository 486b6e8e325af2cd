/*
 * Helpers that log a warning through Logger and then hand back a fixed value (false, true, zero or
 * nothing), so a caller can log and return in one expression. Every message is a per-method key
 * followed by the two shared tag parts, and the method's own arguments travel as format arguments.
 * Because warnings pass Logger's level filter, these lines are written even when debugging is off.
 */
package app.download2;

import android.app.Notification;

import app.res.StringDecryptor;

public class DebugTrace {
    /**
     * Computed once at class load and appended after every key in trace, together with tagSuffix.
     */
    private static final String tagPrefix = StringDecryptor.decrypt("", "");
    private static final String tagSuffix = StringDecryptor.decrypt("", "");

    public static boolean traceFalse(int value) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, value);
        return false;
    }

    public static long traceZeroLong(int value) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, value);
        return 0L;
    }

    public static byte traceZeroByte(int value) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, value);
        return 0;
    }

    public static long traceZeroLongAlt(int value) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, value);
        return 0L;
    }

    public static boolean traceTrue() {
        String key = StringDecryptor.decrypt("", "");
        trace(key, new Object[0]);
        return true;
    }

    private static void trace(String tag, Object... args) {
        // The key is placed before tagPrefix and tagSuffix, and the joined text becomes the
        // message handed to Logger.warn with args.
        Logger.warn(DebugTrace.class, tag + tagPrefix + tagSuffix, args);
    }

    public static boolean traceFalseAlt(int value) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, value);
        return false;
    }

    public static void traceEmpty() {
        String key = StringDecryptor.decrypt("", "");
        trace(key, new Object[0]);
    }

    public static boolean traceStringFlags(String str1, String str2, boolean flag) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, str1, str2, flag);
        return false;
    }

    public static void traceNotification(int id, Notification notification) {
        String key = StringDecryptor.decrypt("", "");
        trace(key, id, notification);
    }

    public static void traceBool(boolean flag) {
        trace(StringDecryptor.decrypt("", ""), flag);
    }
}
