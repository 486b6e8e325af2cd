/*
 * Handles page events, navigation and requests for one browser tab's WebView on behalf of
 * HostActivity. Each navigation goes through handleUrlOverride, which in order may force HTTPS,
 * close the tab under pending-URL rules, hand non-web schemes to other apps, rewrite some video
 * URLs, or reload with the tab's extra headers. Returning true from it stops the WebView from
 * loading the URL itself. Page start and finish push the URL, the back/forward state and the load
 * flag to the activity. Requests matching fixed hosts or a remote pattern are answered empty, and
 * the view tag carries a pending URL between these callbacks.
 */
package app.browser;

import app.adblock.AdBlockEnabled;

import feedback.BrowserRemoteSettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.adlist.AdListBuilder;
import app.crash.WebViewCrashEvent;
import app.download2.UrlRules;
import app.overlay.OverlayController;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.DialogHelper;

import app.web.InterceptingWebClient;
import app.promo.WebLinkGuard;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.CrashReporter;
import app.util.LinkOpener;
import app.util.ReportHelper;
import app.util.UrlFilter;

import java.io.ByteArrayInputStream;
import org.greenrobot.eventbus.EventBus;
import java.util.Map;

import tabs.HostActivity;

import app.event.DownloadEvent3;

public class BrowserWebViewClient extends InterceptingWebClient {

    private final HostActivity activity;
    private final LightningView tab;

    BrowserWebViewClient(HostActivity activity, LightningView tab) {
        this.activity = activity;
        this.tab = tab;
        // sInterceptor is static and built only once, so the application and ad-block setting read
        // by the first client are used by all later ones.
        if (sInterceptor == null) {
            sInterceptor = new UrlFilter(activity.getApplication(), AdBlockEnabled.get(activity));
        }
    }

    /**
     * Any failure to start the activity, such as no app handling the intent, is dropped.
     */
    private void startIntentSafely(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sending resend makes the WebView submit the form again, while sending dontResend abandons
     * it.
     */
    private static void resendOnConfirm(Message resend, DialogInterface dialogInterface, int which) {
        try {
            resend.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resendOnCancel(Message dontResend, DialogInterface dialogInterface, int which) {
        try {
            dontResend.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void proceedWithCredentials(EditText user, EditText pass, HttpAuthHandler handler, DialogInterface dialogInterface, int which) {
        String username = user.getText().toString();
        String password = pass.getText().toString();
        // Both values are trimmed, so spaces typed at the start or end in the dialog are never
        // sent.
        handler.proceed((username).trim(), password.trim());
    }

    private static void cancelAuthentication(HttpAuthHandler handler, DialogInterface dialogInterface, int which) {
        handler.cancel();
    }

    private boolean handleUrlOverride(WebView view, String url) {
        if (BrowserRemoteSettings.shouldForceHttps(activity, url)) {
            view.loadUrl(url.replaceFirst("http:", "https:"));
            return true;
        }

        // The view tag holds a URL that is still waiting to be opened.
        if (tab.getPageId() >= 0 && view.getTag() instanceof String) {
            // A URL matching the remote rule closes the whole tab instead of loading.
            if (url.matches(UrlRules.getSetting70(activity))) {
                activity.closeTab(tab);
                return true;
            }
            // After a user touch the pending URL is dropped. Before a touch, each navigation
            // raises the tab's progress by one, which works as a redirect counter.
            if (tab.userTouched) {
                view.setTag("");
            } else {
                tab.setProgress(tab.getProgress() + 1);
            }
            final String pendingUrl = (String) view.getTag();
            if (!TextUtils.isEmpty(pendingUrl)) {
                // Reaching a URL that contains the pending one, or one the config marks as
                // handled, clears it. Otherwise the tab closes once the count passes 3, for
                // example on the navigation that raises it from 3 to 4.
                if (url.contains(pendingUrl) || AppConfig.isPendingUrlHandled(activity, pendingUrl)) {
                    view.setTag("");
                } else if (tab.getProgress() > 3) {
                    activity.closeTab(tab);
                }
            }
        }

        // The headers are read before the scheme checks but are used only if none of those checks
        // consume the URL.
        Map<String, String> headers = tab.getExtraHeaders();

        if (handleSpecialScheme(url, view)) {
            return true;
        }

        if (redirectInterstitialVideo(url, view)) {
            return true;
        }

        return loadUrlWithHeaders(view, url, headers);

    }

    private boolean redirectInterstitialVideo(String url, WebView view) {
        try {
            // With the filter off, or if the remote pattern throws, no rewrite happens and
            // returning false lets the next step run.
            if (!BrowserRemoteSettings.isFilterEnabled(activity))
                return false;

            if (url.matches(UrlRules.getSetting43(activity))) {
                // Every occurrence of "interstitial" in the URL is replaced, not just the first.
                view.loadUrl(url.replace("interstitial", "view_video.php"));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean loadUrlWithHeaders(WebView view, String url, Map<String, String> headers) {
        // With no extra headers the WebView loads the URL normally. The URL comparison skips
        // reloading the page the view already shows.
        if (!headers.isEmpty()) {
            if (view.getUrl() == null || !view.getUrl().equals(url)) {
                view.loadUrl(url, headers);
                return true;
            }
        }
        return false;
    }


    private boolean handleSpecialScheme(final String url, WebView webView) {
        if (url.startsWith("mailto:")) {
            // The mail intent is started after 300 ms on the main handler rather than inside this
            // callback.
            MainHandler.mainHandler.postDelayed(() -> openMailto(url), 300);
            return true;
        }
        if (url.startsWith("intent://") ||
                url.startsWith("market://") ||
                url.startsWith("tel:")) {
            // Before the user has touched the tab these links are swallowed: returning true stops
            // the load and nothing opens.
            if (!tab.userTouched) return true;

            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent == null) {
                    // A URL that does not parse falls through as false, so the WebView tries to
                    // load it.
                    return false;
                }
            } catch (Exception ignored) {
                return false;
            }
            // For this one package the fallback web address is loaded when present; without a
            // fallback the intent is started like any other.
            if (url.contains("package=com.facebook.katana")) {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    webView.loadUrl(fallbackUrl);
                    return true;
                }
            }

            // For this package the URL is always consumed, whether or not a fallback exists, so no
            // external intent starts.
            if (url.contains("package=com.android.chrome")) {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    webView.loadUrl(fallbackUrl);
                }
                return true;
            }

            // Requiring BROWSABLE and clearing the component and selector leaves the system to
            // resolve the intent by its data and action only.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            MainHandler.mainHandler.postDelayed(() -> startIntentSafely(intent), 300);
            return true;
        }
        return !url.startsWith("http");
    }

    private void openMailto(String url) {
        try {
            MailTo mailTo = MailTo.parse(url);
            Intent i = CommonUtils.createShareIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return activity;
    }

    @Override
    public boolean isEnabled() {
        // Callbacks in the parent act only while this tab is the active one.
        return tab != null && tab.isActive();
    }

    @Override
    protected void trackPage(FragmentActivity activity, String page) {
        WebLinkGuard.getInstance().checkAndOpen(activity, page);
    }

    @Override
    public void onFormResubmission(WebView webView, final Message dontResend, final Message resend) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(StringIds.formResubmitTitle));
        builder.setMessage(activity.getString(StringIds.formResubmitMessage))
                .setCancelable(true)
                .setPositiveButton(activity.getString(StringIds.formResubmitConfirm), (dialog, which) -> resendOnConfirm(resend, dialog, which))
                .setNegativeButton(activity.getString(StringIds.formResubmitCancel), (dialog, which) -> resendOnCancel(dontResend, dialog, which));
        final Dialog dialog = builder.create();
        dialog.show();
        DialogHelper.apply(activity, dialog);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (tab.isActive()) {
            activity.updateUrl(url, true);
            activity.setCanGoBack(webView.canGoBack());
            activity.setCanGoForward(webView.canGoForward());
        }
        // An about:blank page with an http pending URL in the tag loads that URL. The tag is
        // cleared first so that a later about:blank finish does not load it again.
        if (TextUtils.equals("about:blank", url)) {
            if (webView.getTag() instanceof String) {
                String pendingUrl = (String) webView.getTag();
                if (pendingUrl.startsWith("http")) {
                    webView.setTag(null);
                    tab.loadUrl(pendingUrl);
                }
            }
        }
        // The flag is set false on start and true on finish, so it marks a finished load.
        tab.setLoadComplete(true);
        activity.onTabUpdated(tab);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        // The parent runs first, and the load flag then stays cleared until onPageFinished sets it
        // again.
        super.onPageStarted(webView, url, icon);
        tab.setLoadComplete(false);
        if (tab.isShown()) {
            activity.updateUrl(url, false);
            activity.onPageLoadStarted();
        }
        activity.onTabUpdated(tab);
        maybeShowDialog(activity, url, AdListBuilder.buildDownloadAdList(activity, LinkOpener.getSettingForType(activity, 2)));
        if (tab.isActive()) {
            // The overlay shows only on the active tab, on screens taller than the configured
            // minimum, and for URLs matching the filter; any other start on the active tab hides
            // it.
            if (AppUtils.getScreenHeight(activity) > AppConfig.getMinScreenHeight(activity) && UrlRules.matchesFilter(activity, url)) {
                activity.showOverlay();
                OverlayController.getInstance().show(activity);
            } else {
                activity.hideOverlay();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String domain = CommonUtils.extractDomain(failingUrl);
        if (!TextUtils.isEmpty(domain)) {
            // The error code becomes part of the event name, so code -2 logs
            // "website_open_error_-2" with the domain as its value; failures with no domain are
            // not logged.
            ReportHelper.logEvent(activity, "website_open_error_" + errorCode, domain);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(LayoutIds.dialogHttpAuth, null);
        TextView title = dialogView.findViewById(ViewIds.authMessage);
        final EditText name = dialogView.findViewById(ViewIds.authUsername);
        final EditText password = dialogView.findViewById(ViewIds.authPassword);

        // The realm sent by the server is formatted into the dialog message.
        title.setText(activity.getString(StringIds.authMessage, realm));

        builder.setView(dialogView)
                .setTitle(StringIds.authLogin).setCancelable(true)
                .setPositiveButton(StringIds.authLogin, (dialog, which) -> proceedWithCredentials(name, password, handler, dialog, which))
                .setNegativeButton(StringIds.cancel, (dialog, which) -> cancelAuthentication(handler, dialog, which));

        final Dialog dialog = builder.create();
        dialog.show();
        DialogHelper.apply(activity, dialog);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only 403 answers on tabs with a page id of 0 or more are checked.
        if (tab.getPageId() >= 0 && errorResponse.getStatusCode() == 403) {
            String requestUrl = request.getUrl().toString();
            String extension = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
            if (TextUtils.isEmpty(extension) && requestUrl.contains("/videos/")) {
                CrashReporter.logMessage(activity, "onReceivedHttpError OpenUrlEvent:" + requestUrl);
                EventBus.getDefault().post(new DownloadEvent3(requestUrl, true));
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (!AppConfig.isRenderCrashHandlingEnabled(activity)) {
            return super.onRenderProcessGone(view, detail);
        }
        // "a" is logged in place of the URL when no view is given.
        ReportHelper.logEvent(activity, "webViewCrash", view == null ? "a" : view.getUrl());
        // A crash and a renderer killed by the system both leave the web view dead: the event has
        // the host replace it.
        EventBus.getDefault().post(new WebViewCrashEvent());
        // Returning true tells the WebView that the app dealt with the dead renderer, so the app
        // process is not ended along with it.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String host;
        try {
            // When the host can't be read, the request is left to the parent.
            host = CommonUtils.extractHostName(url);
        } catch (Exception ignored) {
            return super.shouldInterceptRequest(view, request);
        }
        // Blocked requests are answered with an empty response.
        if (host.equals("s.orbsrv.com") || host.equals("tsyndicate.com") || (url.contains("/api/models/vast?userId=") && url.contains("&xhSessionToken="))) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        } else if (BrowserRemoteSettings.isFilterEnabled(activity) && url.matches(UrlRules.getSetting41(activity))) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        return super.shouldInterceptRequest(view, request);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // This overload carries a request object. Both overloads run handleUrlOverride first and
        // ask the parent only when it returns false.
        return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This is the String form of the same callback, used by WebView versions that call the
        // older overload.
        return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, url);
    }
}
