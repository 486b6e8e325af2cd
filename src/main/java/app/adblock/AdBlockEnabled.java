/*
 * Reads the ad-block switch from the private browser_prefs preferences, and treats a missing value
 * as on.
 */
package app.adblock;

import android.content.Context;

/**
 * Whether the browser blocks the requests of ad and tracker hosts (a browser setting, on by
 * default).
 */
public class AdBlockEnabled {

    public static boolean get(Context context) {
        return context.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).getBoolean("adBlock", true);
    }
}
