/*
 * Holds one Handler bound to the main looper, used to post work to the UI thread, such as the
 * delayed intent launches.
 */
package app.browser;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    public static final Handler mainHandler;

    static {
        if (Looper.getMainLooper() == null) {
            Looper.prepareMainLooper();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
