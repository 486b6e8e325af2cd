/*
 * Returns the user-visible release string from Build.VERSION, not the numeric API level.
 */
package app.device;

import android.os.Build;

public class OsInfo {

    /** The Android version of the device, e.g. "14". */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
