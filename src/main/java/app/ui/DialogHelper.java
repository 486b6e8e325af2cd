/*
 * Static helpers for the app's dialogs: one sizes a dialog's window to the screen, the other shows
 * a long toast when no web view can be made.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.res.StringIds;

/**
 * Small helpers for the browser's dialogs.
 */
public class DialogHelper {

    /**
     * Sizes a shown dialog to the screen: 90% of its width, at most 600 dp on large screens.
     */
    public static void apply(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window is left as it is.
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.9f);
        int maxWidth = (int) (600 * metrics.density);
        // For example, a 1080 px wide screen at density 3: 90% is 972 and the cap is 1800, so the
        // width is 972 px; the height wraps the content.
        window.setLayout(Math.min(width, maxWidth), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** Tells the user that no web view could be made (the system WebView is missing or broken). */
    public static void showWebViewError(Activity activity) {
        Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.webViewError),
                Toast.LENGTH_LONG).show();
    }
}
