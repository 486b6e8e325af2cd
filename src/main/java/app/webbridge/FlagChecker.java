/*
 * Answers whether a page URL matches one of the regexes stored under list_webview_reparse. The
 * list is read fresh from preferences on each call, and a null context or empty URL is never
 * flagged.
 */
package app.webbridge;

import android.content.Context;
import android.text.TextUtils;

import app.download2.UrlRuleStore;
import app.prefs.PrefsProvider;

/**
 * The remote list of pages whose failed downloads are parsed again in a hidden WebView rather than over
 * HTTP: a JSON array of URL regexes in the remote config.
 */
public class FlagChecker {
    private static final String KEY_FLAGGED = "list_webview_reparse";

    public static boolean isFlagged(Context context, String pageUrl) {
        if (context == null || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        return UrlRuleStore.matchesAnyPattern(pageUrl,
                PrefsProvider.getInstance().getString(context, KEY_FLAGGED, ""));
    }
}
