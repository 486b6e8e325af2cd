/*
 * Thin wrapper over android.util.Log that writes debug and error messages under a fixed tag,
 * filtered by a per-instance level threshold.
 */
package app.check;

import android.util.Log;

public class Logger {
    private final String tag;
    private int level;
    static final Logger defaultLogger = new Logger("FirebaseAppCheck");

    public Logger(String tag) {
        this.tag = tag;
        this.level = Log.INFO;
    }

    /**
     * A message passes if its priority is at or above the threshold (INFO by default), or if the
     * platform's per-tag setting allows it. With the defaults, ERROR always prints, while DEBUG
     * prints only when Log.isLoggable enables it for the tag.
     */
    private boolean isLoggable(int priority) {
        return this.level <= priority || Log.isLoggable(this.tag, priority);
    }

    public static Logger getDefault() {
        return defaultLogger;
    }

    public void debug(String message) {
        this.debugWithThrowable(message, null);
    }

    public void debugWithThrowable(String message, Throwable throwable) {
        if (this.isLoggable(Log.DEBUG)) {
            Log.d(this.tag, message, throwable);
        }

    }

    public void error(String message) {
        this.errorWithThrowable(message, null);
    }

    public void errorWithThrowable(String message, Throwable throwable) {
        if (this.isLoggable(Log.ERROR)) {
            Log.e(this.tag, message, throwable);
        }

    }
}
