/*
 * Loads queued pages one at a time in an offscreen WebView and waits for the page script to report
 * found video or audio through a console message, then hands the result on and moves to the next
 * page. load queues an option and, when idle, creates the WebView on first use, starts the page
 * and arms a one-minute timeout. A page ends through finish when a result with media arrives, when
 * an empty result arrives at full progress, on a load error, or on timeout. finish drops the
 * option, then starts the next queued one or tears the WebView down. current, queue, webView and
 * timeoutHandler are shared by all these callbacks.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import app.download2.UrlRuleStore;
import app.model.DownloadOption;
import app.res.StringDecryptor;
import app.webbridge.JsBridge;

public class WebPageLoader {
    private static WebPageLoader instance = null;

    /**
     * The option whose page is loading now; null means idle, which is the only state in which load
     * starts a page.
     */
    private DownloadOption current = null;
    private WebView webView = null;
    private Handler timeoutHandler = null;
    /**
     * Pending options, with the current one still inside until finish removes it; two options
     * match when their URL and type are equal.
     */
    private ArrayList<DownloadOption> queue = null;
    private final int limit = 1;

    /**
     * Time of the last progress-driven check, which limits that check to one run per 300 ms.
     */
    private long lastTime;

    private void initQueue() {
        if (queue == null) {
            queue = new ArrayList<>();
        }
    }

    private boolean contains(DownloadOption option) {
        if (option == null) {
            return false;
        }
        initQueue();
        for (int i = 0; i < queue.size(); i++) {
            DownloadOption queued = queue.get(i);
            if (queued.getUrl().equals(option.getUrl()) && queued.getType() == option.getType()) {
                return true;
            }
        }
        return false;
    }

    private WebPageLoader() {
        queue = new ArrayList<>();
    }

    public static WebPageLoader getInstance() {
        if (instance == null) {
            instance = new WebPageLoader();
        }
        return instance;
    }

    private void handleResult(Context context, String result) {
        // A missing context, an empty result or no page in progress makes the report a no-op.
        if (context == null || TextUtils.isEmpty(result) || current == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            String url = URLDecoder.decode(json.optString(StringDecryptor.decrypt("", "")));
            // The report is ignored unless its decoded URL matches the current page, so a late
            // report from an earlier page cannot finish the wrong one.
            if (!TextUtils.equals(current.getUrl(), url)) {
                return;
            }
            JSONArray listVideos = json.optJSONArray(StringDecryptor.decrypt("", ""));
            JSONArray listAudios = json.optJSONArray(StringDecryptor.decrypt("", ""));
            // One or more video or audio entries dispatch the result and finish. With none, the
            // page finishes only at progress 100, so a partly loaded page can still report later.
            if ((listVideos != null && listVideos.length() > 0)
                    || (listAudios != null && listAudios.length() > 0)) {
                JsBridge.dispatchResult(context, result, current);
                finish(context);
            } else if (webView != null && webView.getProgress() == 100) {
                finish(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void finish(Context context) {
        // Removing the option first keeps the restart below from picking the same option again.
        remove(current);
        current = null;
        // Cancels this page's timeout; load arms a fresh one for the next page.
        if (timeoutHandler != null && timeoutHandler.hasMessages(1)) {
            timeoutHandler.removeMessages(1);
        }
        if (queue.size() > 0) {
            // After the removal the head of the queue is the next option; contains already finds
            // it there, so load does not add it a second time.
            load(context, queue.get(0));
        } else {
            // With nothing left, the WebView is destroyed and cleared along with the handler, so
            // the next load builds both again.
            webView.onPause();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
            timeoutHandler = null;
        }
    }

    private void remove(DownloadOption option) {
        if (option == null) {
            return;
        }
        initQueue();
        for (int i = 0; i < queue.size(); i++) {
            DownloadOption queued = queue.get(i);
            if (queued.getUrl().equals(option.getUrl()) && queued.getType() == option.getType()) {
                queue.remove(i);
                break;
            }
        }
    }

    public void load(Context context, DownloadOption next) {
        ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""));
        // An option with the same URL and type as a queued one is not added twice.
        if (!contains(next)) {
            queue.add(next);
        }
        if (current != null) {
            // While a page loads, the new option only waits in the queue until finish picks it up.
            return; // currently loading
        }
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUserAgentString(UrlRuleStore.getUserAgent(context));
            // Third-party cookies are accepted for this WebView only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", ""));
                    // Also triggered from onProgressChanged, so JsBridge.onPageLoaded can run more
                    // than once for one page.
                    JsBridge.onPageLoaded(view, url);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", ""));
                    // A load error ends the page and moves on to the next queued option.
                    finish(context);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // URLs containing a certain marker are not followed, and the current page is
                    // loaded again instead.
                    if (url.contains(StringDecryptor.decrypt("", ""))) {
                        view.loadUrl(current.getUrl());
                        return true;
                    }
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        ResolveInfo info = view.getContext().getPackageManager().resolveActivity(intent, 0);
                        // A URL that parses as an intent with no handling activity and no package
                        // is blocked unless it has a certain prefix; anything else, including URLs
                        // that fail to parse, is left to the WebView.
                        if (info == null
                                && intent.getPackage() == null) {
                            if (!url.startsWith(StringDecryptor.decrypt("", ""))) {
                                return true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    if (consoleMessage != null) {
                        String content = consoleMessage.message();
                        // Console messages with a certain prefix are read as a URI. When its type
                        // parameter matches, everything after the first '#' is the JSON result,
                        // and a message with no '#' or with '#' at index 0 is dropped.
                        if (!TextUtils.isEmpty(content) && content.startsWith(StringDecryptor.decrypt("", ""))) {
                            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                            Uri uri = Uri.parse(content);
                            String type = uri.getQueryParameter(StringDecryptor.decrypt("", ""));
                            if (!TextUtils.isEmpty(type) && type.equals(StringDecryptor.decrypt("", ""))) {
                                int index = content.indexOf('#');
                                if (index > 0) {
                                    handleResult(context, content.substring(index + 1));
                                }
                            }
                        }
                    }
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At most one check per 300 ms; at 75 percent progress or more the page is
                    // handled before it has fully loaded.
                    if (System.currentTimeMillis() - lastTime > 300) {
                        lastTime = System.currentTimeMillis();
                        if (newProgress >= 75) {
                            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                                    StringDecryptor.decrypt("", ""));
                            JsBridge.onPageLoaded(view, view.getUrl());
                        }
                    }
                    super.onProgressChanged(view, newProgress);

                }
            });
        }
        current = next;
        webView.resumeTimers();
        webView.loadUrl(next.getUrl());
        if (timeoutHandler == null) {
            // Created once and kept until finish clears it; message code 1 is the page timeout.
            timeoutHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1) {
                        ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                        // finish gets its context from FileDownloadHelper instead of the one
                        // captured when the handler was created.
                        finish(FileDownloadHelper.getAppContext());
                    }
                }
            };
        }
        // Each started page arms a 60,000 ms timeout, and finish removes it, so only a page still
        // loading after one minute is abandoned.
        timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 60);
    }
}
