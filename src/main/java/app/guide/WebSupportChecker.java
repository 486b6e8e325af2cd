/*
 * A null callback skips the SupportChecker query entirely. Otherwise onUnsupported runs
 * synchronously, and only for a rejected url; a supported url produces no call at all.
 */
package app.guide;

import android.content.Context;

import app.support.SupportChecker;

/**
 * Tells a caller when a page is not on a supported site.
 */
public class WebSupportChecker {

    public interface Callback {
        void onUnsupported();
    }

    public void check(Context context, String url, Callback callback) {
        if (callback != null && !SupportChecker.isSupportedUrl(context, url)) {
            callback.onUnsupported();
        }
    }
}
