/*
 * Exposes one eagerly created DeviceCheck through getInstance, whose isAllowed ignores its context
 * and returns true.
 */
package app.download2;

import android.content.Context;

class PermissionUtils {
    /** Whether this device may use the remote URL rules; no device is excluded. */
    static class DeviceCheck {
        /**
         * Built once when the class loads; getInstance hands out this same object every time.
         */
        private static final DeviceCheck INSTANCE = new DeviceCheck();

        static DeviceCheck getInstance() {
            return INSTANCE;
        }

        boolean isAllowed(Context context) {
            return true;
        }
    }
}
