/*
 * Stores the chosen AppCompatDelegate night mode in the app preferences, defaulting to
 * MODE_NIGHT_NO.
 */
package mode;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.util.AppUtils;

/** The night-mode choice: an AppCompatDelegate mode (2 = night). */
public class ModePrefs {
    private static final String KEY = "night_mode";

    public static int getMode(Context context) {
        return AppUtils.getPreferences(context).getInt(KEY, AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void setMode(Context context, int mode) {
        AppUtils.getPreferences(context).edit().putInt(KEY, mode).apply();
        // Applied right after saving, so open AppCompat activities switch without waiting for the
        // next start.
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
