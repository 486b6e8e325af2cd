/*
 * Holds one shared ThemeApplier that callers use to darken a view's background when the stored
 * mode is forced night. No other mode changes anything.
 */
package theme;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.res.ColorIds;

import mode.ModePrefs;

/**
 * Applies the app's night mode (ModePrefs) to views whose colours the theme does not change.
 */
public class ThemeUtils {

    public static final ThemeApplier themeApplier = new ThemeApplier();

    public static class ThemeApplier {
        /** In night mode the view gets the dark background; otherwise it keeps the one it has. */
        public void applyTheme(Activity activity, View view) {
            // Only an explicit night setting counts here; follow-system or other modes leave the
            // view as it is, even on a dark device.
            if (ModePrefs.getMode(activity) == AppCompatDelegate.MODE_NIGHT_YES) {
                // The colour is looked up on each call, so it comes from the activity's current
                // resources.
                view.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.homeNightBackground));
            }
        }
    }
}
