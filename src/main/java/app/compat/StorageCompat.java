/*
 * Decides storage access from the API level alone: true on Android 11 (API 30, R) and later, false
 * before.
 */
package app.compat;

import android.os.Build;

public class StorageCompat {

    /**
     * From Android 11 on, scoped storage lets the app write its downloads without the storage permission (which
     * is no longer granted from Android 13 on).
     */
    public static boolean hasStorageAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
