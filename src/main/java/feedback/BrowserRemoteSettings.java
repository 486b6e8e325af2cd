/*
 * Reads four remote values from PrefsProvider on each call, with defaults for when none is stored.
 * The https switches and the filter default to false, and the dialog time defaults to 3000 ms.
 */
package feedback;

import android.content.Context;

import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

/**
 * Remote settings of the browser pages: when http pages are upgraded to https, whether the
 * site-rule filter of requests is on, and how long the ad loading dialog waits at most.
 */
public class BrowserRemoteSettings {

    /** Whether an http url the user opens is loaded over https instead. */
    public static boolean shouldUseHttps(Context context, String url) {
        // Only urls starting with the lowercase prefix "http:" qualify; "https:" and "HTTP:" urls,
        // and null, give false without reading the preference.
        return url != null && url.startsWith("http:")
                && PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
    }

    /** Whether an http url the page navigates to is loaded over https instead. */
    public static boolean shouldForceHttps(Context context, String url) {
        return url != null && url.startsWith("http:")
                && PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
    }

    /** Whether requests are checked against the remote site rules. */
    public static boolean isFilterEnabled(Context context) {
        return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
    }

    /** The longest time, in ms, that the ad loading dialog stays up. */
    public static long getLoadingDialogDuration(Context context) {
        // Stored as an int and widened to long; the 3000 default keeps the dialog up for at most
        // three seconds.
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 3000);
    }
}
