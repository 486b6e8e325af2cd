/*
 * Central logger reached through one shared instance. In release builds (DebugFlags.isDebug false)
 * messages and throwables go to Firebase Crashlytics, while in debug builds messages go to Logcat
 * instead. Both methods catch any failure, so logging never throws to the caller.
 */
package app.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import debug.DebugFlags;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppLogger {

    private static AppLogger instance;

    private AppLogger() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppLogger getInstance() {

        if (instance == null) {
            instance = new AppLogger();

        }
        return instance;
    }

    public void logError(Context context, String log) {


        try {
            if (!TextUtils.isEmpty(log)) {
                if (!DebugFlags.isDebug) {
                    FirebaseCrashlytics.getInstance().log(log);
                } else {
                    Log.e("ad_log", log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void logException(Context context, Throwable throwable) {
        try {
            // The stack trace is printed in every build; only non-debug builds also record the
            // throwable as a non-fatal in Crashlytics.
            throwable.printStackTrace();
            if (!DebugFlags.isDebug) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
