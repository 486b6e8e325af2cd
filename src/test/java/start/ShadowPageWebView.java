/*
 * Overrides WebView's navigation methods so that, with loadPages on, every call that lands on a
 * page ends in showPage. showPage posts the client callbacks to the main looper with the url read
 * at that moment. The back/forward history itself stays in ShadowWebView; these overrides only
 * decide when a page counts as shown. loadPages is static, so it applies to every WebView in the
 * process.
 */
package start;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The web engine of the start command (-Dpages=true) and of the browser's tests. Robolectric's WebView loads
 * nothing; with {@link #loadPages} set, each url handed to loadUrl is taken as a page that loaded, as a
 * WebView does it: the page enters the back/forward history, and the clients get its callbacks (page started,
 * progress, title, page finished), the title being the url. Going back or forward, reloading, or restoring a
 * saved state shows that page the same way. Like a WebView, it ignores an empty url.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    /**
     * Off by default, so the tests that never set it keep Robolectric's plain WebView.
     */
    public static boolean loadPages;

    @RealObject
    private WebView view;

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // An empty url is dropped before super, so it neither changes the current url nor enters
        // the history.
        if (loadPages && TextUtils.isEmpty(url)) {
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        if (loadPages) {
            pushEntryToHistory(url);
            showPage();
        }
    }

    @Implementation
    protected void goBack() {
        // canGoBack is read before the move, since afterwards it would describe the new position;
        // a back at the first entry posts no callbacks.
        boolean moves = canGoBack();
        super.goBack();
        if (loadPages && moves) {
            showPage();
        }
    }

    @Implementation
    protected void goForward() {
        boolean moves = canGoForward();
        super.goForward();
        if (loadPages && moves) {
            showPage();
        }
    }

    /** The state holds a copy of the history, as a WebView's does (Robolectric's holds the view's own list). */
    @Implementation
    protected WebBackForwardList saveState(Bundle outState) {
        WebBackForwardList list = super.saveState(outState);
        for (String key : outState.keySet()) {
            // Only ArrayList values are replaced with a copy, so later loads into the live view do
            // not change the saved bundle.
            if (outState.get(key) instanceof ArrayList) {
                outState.putStringArrayList(key, new ArrayList<>(outState.getStringArrayList(key)));
            }
        }
        return list;
    }

    @Implementation
    protected void reload() {
        super.reload();
        // A reload of a view that never loaded a page has an empty url and posts no callbacks.
        if (loadPages && !TextUtils.isEmpty(getUrl())) {
            showPage();
        }
    }

    @Implementation
    protected WebBackForwardList restoreState(Bundle state) {
        WebBackForwardList list = super.restoreState(state);
        if (loadPages && !TextUtils.isEmpty(getUrl())) {
            showPage();
        }
        return list;
    }

    private void showPage() {
        // Captured before posting, so the callbacks report this page even if another load runs
        // first.
        final String url = getUrl();
        new Handler(Looper.getMainLooper()).post(() -> {
            // A view destroyed before the post runs gets no callbacks.
            if (wasDestroyCalled()) {
                return;
            }
            // Order is page started, progress 100 and title, then page finished; each client is
            // optional.
            if (getWebViewClient() != null) {
                getWebViewClient().onPageStarted(view, url, null);
            }
            if (getWebChromeClient() != null) {
                getWebChromeClient().onProgressChanged(view, 100);
                getWebChromeClient().onReceivedTitle(view, url);
            }
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(view, url);
            }
        });
    }
}
