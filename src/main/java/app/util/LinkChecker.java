/*
 * A lazily made singleton that tells whether a url is on one of four remote lists. Every check
 * reads the list's JSON text from PrefsProvider under its key and passes it with the url to
 * UrlRuleStore. Nothing is cached here, so a changed list takes effect on the next call.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.download2.UrlRuleStore;
import app.prefs.PrefsProvider;

/**
 * The remote URL lists that keep pages and requests out of media sniffing and pop-ups. Each list is a
 * JSON array of URL regexes held in the remote config under its own key.
 */
public class LinkChecker {
    private static final String KEY_EXCLUDED = "list_excluded_pages";
    /**
     * The key of the list that isSkippedRequest reads.
     */
    private static final String KEY_SUPPORTED = "list_skipped_requests";
    private static final String KEY_FILTER = "list_filtered_pages";
    private static final String KEY_POPUP = "list_popup_blocked";

    private static LinkChecker instance;

    /**
     * synchronized so two threads can't each create an instance.
     */
    public static synchronized LinkChecker getInstance() {
        if (instance == null) {
            instance = new LinkChecker();
        }
        return instance;
    }

    private boolean matches(Context context, String key, String url) {
        // A null context or an empty url is never a match, so callers need no checks of their own.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlRuleStore.matchesAnyPattern(url, PrefsProvider.getInstance().getString(context, key, ""));
    }

    /** True for a page whose media are not offered for download. */
    public boolean isExcluded(Context context, String pageUrl) {
        return matches(context, KEY_EXCLUDED, pageUrl);
    }

    /** True for a request URL that is left to the WebView untouched. */
    public boolean isSkippedRequest(Context context, String url) {
        return matches(context, KEY_SUPPORTED, url);
    }

    public boolean matchesFilterList(Context context, String pageUrl) {
        return matches(context, KEY_FILTER, pageUrl);
    }

    /** True for a page whose pop-up windows are not opened. */
    public boolean isPopupBlocked(Context context, String pageUrl) {
        return matches(context, KEY_POPUP, pageUrl);
    }
}
