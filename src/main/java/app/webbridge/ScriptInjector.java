/*
 * Holds three helper scripts and evaluates them in a WebView; each is read from assets on first
 * use and cached for the process. inject runs the hook script on every call. The load and style
 * scripts run only once the reported progress reaches 100, that is, after the page has finished
 * loading.
 */
package app.webbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import app.download2.AssetFinder;

/**
 * Runs the page helper scripts (asset bundles) in a tab: the resource hook while the page loads, and the
 * load and style scripts once it has loaded.
 */
public class ScriptInjector {
    private static String hookScript;
    private static String loadScript;
    private static String styleScript;

    /** The asset reader gives null when the bundle can't be read. */
    private static String orEmpty(String js) {
        return js == null ? "" : js;
    }

    private static void run(WebView view, String js) {
        if (view != null && !TextUtils.isEmpty(js)) {
            view.evaluateJavascript(js, null);
        }
    }

    public static void inject(Context context, WebView view) {
        if (hookScript == null) {
            hookScript = orEmpty(AssetFinder.readAssetFirst(context));
        }
        run(view, hookScript);
    }

    public static void injectLoadScript(WebView view, long progress) {
        // Progress below 100 is ignored, so calls from a progress callback run the script only at
        // the end of the load; a null view skips even the asset read.
        if (view == null || progress < 100) {
            return;
        }
        if (loadScript == null) {
            loadScript = orEmpty(AssetFinder.readAssetSecond(view.getContext()));
        }
        run(view, loadScript);
    }

    public static void injectStyleScript(WebView view, long progress) {
        if (view == null || progress < 100) {
            return;
        }
        if (styleScript == null) {
            styleScript = orEmpty(AssetFinder.readAssetThird(view.getContext()));
        }
        run(view, styleScript);
    }
}
