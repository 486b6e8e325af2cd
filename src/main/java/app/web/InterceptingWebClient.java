/*
 * Watches the resource requests a WebView page makes, picks out media (playlists, feeds, ranged
 * streams and files found by extension) and turns them into download items that it queues in
 * DownloadStore. shouldInterceptRequest is the entry point: it runs the filters, then sends each
 * URL to handlePlaylist, handleFeed, handlePartialContent, probeContentType or inspectRequest.
 * Those helpers make blocking OkHttp calls on the interception thread and copy the request's
 * headers and cookies onto the items they create. onLoadResource refreshes the shared currentUrl
 * and pageTitle, and interception does nothing until currentUrl is set. The page lifecycle
 * callbacks add script injection, analytics, redirects and ad display.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.adloader.AppOpenAdLoader;
import app.adloader.RewardedAdLoader;
import app.client.BaseClient;
import app.download2.DownloadStore;
import app.download2.FeedXmlParser;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.config.RemoteConfig;
import app.download2.UrlRuleStore;
import app.log.AppLogger;
import app.model.MediaItem;
import app.model.MediaItem2;
import app.net.HttpClient;
import app.request.RequestEntry;
import app.res.StringDecryptor;
import app.session.Session;
import app.support.SupportChecker;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util.CrashReporter;
import app.util.LinkChecker;
import app.util.ReportHelper;
import app.util.UrlFilter;
import app.webbridge.JsBridge;
import app.webbridge.ScriptInjector;

import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public abstract class InterceptingWebClient extends BaseClient {
    /**
     * Static, so it is shared by every instance; when set, its shouldBlock decides which requests
     * get a synthetic response instead of the real resource.
     */
    public static UrlFilter sInterceptor;
    /**
     * One-shot flag for each client instance, so the user-agent switch in shouldInterceptRequest
     * is posted at most once.
     */
    private boolean userAgentApplied;

    /**
     * Gates script injection, the ad flow in maybeShowDialog, interception-independent tracking in
     * onPageStarted.
     */
    public abstract boolean isEnabled();

    public abstract FragmentActivity getHostActivity();

    /**
     * Process-wide cache filled lazily by getUserAgent; once it is non-empty it is never rebuilt.
     */
    private static String userAgent;

    /**
     * Called from onPageStarted at most once for each site name recorded in
     * AdApplication.trackedSites().
     */
    protected abstract void trackPage(FragmentActivity activity, String url);

    // True when the request is left to the WebView untouched.
    private boolean shouldBlock(Context context, String url) {
        // Before any page URL is known, nothing is skipped; currentUrl is also the value the
        // filter-list checks test, while only the skipped-request check looks at the request URL
        // itself.
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        // Because && binds tighter than ||, the regex test runs only when UrlRuleStore is disabled
        // and none of the three LinkChecker checks matched.
        return LinkChecker.getInstance().isExcluded(context, currentUrl)
                || LinkChecker.getInstance().isSkippedRequest(context, url)
                || LinkChecker.getInstance().matchesFilterList(context, currentUrl)
                || !UrlRuleStore.isEnabled(context) && currentUrl.matches(getUserAgent(context));
    }

    /**
     * The value is built by replacing a decoded token in the remote pattern template, and
     * shouldBlock uses it as a regular expression against the page URL. An empty result is not
     * cached, so it is rebuilt on every call until it turns non-empty.
     */
    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = RemoteConfig.getPatternTemplate(context).replace(StringDecryptor.decrypt("", ""),
                    StringDecryptor.decrypt("", ""));
        }
        return userAgent;
    }

    /**
     * Consumed by showInterstitial: when it is true, the next call skips the app-open ad and
     * clears the flag, so exactly one display is suppressed.
     */
    public static boolean suppressNextPrompt;

    /**
     * In legacy mode a single support check decides; otherwise the nine category checks
     * short-circuit in order, and any single match returns true.
     */
    private boolean shouldHandleUrl(Context context, String url) {
        if (AppConfig.isLegacyMode(context)) {
            return SupportChecker.isLegacySupported(context, url);
        }
        return SupportChecker.isVideoSite(context, url)
                || SupportChecker.isAudioSite(context, url)
                || SupportChecker.isImageSite(context, url)
                || SupportChecker.isDocumentSite(context, url)
                || SupportChecker.isArchiveSite(context, url)
                || SupportChecker.isStreamSite(context, url)
                || SupportChecker.isFeedSite(context, url)
                || SupportChecker.isAppSite(context, url)
                || SupportChecker.isPlaylistSite(context, url);
    }

    /**
     * Touches WebSettings, so shouldInterceptRequest, which WebView calls off the UI thread, posts
     * this through runOnUiThread.
     */
    private static void applyUserAgent(WebView view) {
        view.getSettings().setUserAgentString(UrlRuleStore.fallback);
    }

    /**
     * Last title read in onLoadResource; used as the download file name, and when it is empty the
     * name becomes domain + decoded separator + current milliseconds.
     */
    private String pageTitle;

    /**
     * The two top-level branches exclude each other: when header rewriting is on and the header is
     * present, only the ranged path can run, even if its inner test then fails.
     */
    private void inspectRequest(
            WebResourceRequest request,
            String url, boolean shouldCheckAdditionalCriteria) {
        if (AppConfig.isHeaderRewriteEnabled(getHostActivity()) && request.getRequestHeaders() != null
                && request.getRequestHeaders().containsKey(StringDecryptor.decrypt("", ""))) {
            // Requires the header value to equal a decoded constant and the page URL not to match
            // a decoded pattern; only then is the ranged request replayed.
            String range = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            if (range != null && range.equals(StringDecryptor.decrypt("", ""))
                    && !currentUrl.matches(StringDecryptor.decrypt("", ""))) {
                CrashReporter.logMessage(getHostActivity(), StringDecryptor.decrypt("", "") + url);
                handlePartialContent(request, url);
            }
        } else if (shouldCheckAdditionalCriteria) {
            // Three probe triggers in priority order: a user-gesture request containing a decoded
            // marker; a URL with one marker but not another; or a header value that does not
            // appear in the page URL.
            if (AppConfig.isGestureRuleEnabled(getHostActivity()) && request.hasGesture()
                    && url.contains(StringDecryptor.decrypt("", ""))) {
                probeContentType(request, url);
            } else if (url.contains(StringDecryptor.decrypt("", ""))
                    && !url.contains(StringDecryptor.decrypt("", ""))) {
                probeContentType(request, url);
            } else if (AppConfig.isFallbackEnabled(getHostActivity()) && request.getRequestHeaders() != null
                    && request.getRequestHeaders().containsKey(StringDecryptor.decrypt("", ""))) {
                String referer = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
                // For example, a header value taken from another site's URL is not a substring of
                // currentUrl, so the resource gets probed.
                if (!TextUtils.isEmpty(referer) && !currentUrl.contains(referer)) {
                    probeContentType(request, url);
                }
            }
        }
    }

    // Sends a ranged request and queues the media when the server answers with partial content.
    private void handlePartialContent(WebResourceRequest request, String url) {
        // The request carries one fixed header plus two values copied from the WebView's request
        // headers, and each copied value is added only when non-empty.
        try {
            String range = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(range)) {
                builder = builder.addHeader(StringDecryptor.decrypt("", ""), range);
            }
            String userAgent = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            Request rawRequest = (!TextUtils.isEmpty(userAgent)
                    ? builder.addHeader(StringDecryptor.decrypt("", ""), userAgent)
                    : builder).build();
            // Synchronous call; it blocks the WebView's interception thread until the server
            // answers.
            Response response = HttpClient.getInstance().newCall(rawRequest).execute();
            CrashReporter.logMessage(getHostActivity(), StringDecryptor.decrypt("", "") + response);
            // Any other status, such as 200, queues nothing; the response is still closed below.
            if (response.code() == 206) {
                String contentRangeHeader = response.header(StringDecryptor.decrypt("", ""));
                if (contentRangeHeader != null
                        && (contentRangeHeader.startsWith(StringDecryptor.decrypt("", ""))
                        || contentRangeHeader.startsWith(StringDecryptor.decrypt("", "")))) {
                    // The media type depends on which of the two accepted prefixes the header
                    // starts with: 2 for the first and 4 for the second. It also selects the
                    // default extension below.
                    int type;
                    if (contentRangeHeader.startsWith(StringDecryptor.decrypt("", ""))) {
                        type = 2;
                    } else {
                        type = 4;
                    }
                    String fileName = pageTitle;
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = CommonUtils.extractDomain(currentUrl) + StringDecryptor.decrypt("", "")
                                + System.currentTimeMillis();
                    }
                    String extKey;
                    String extData;
                    if (type == 2) {
                        extKey = "";
                        extData = "";
                    } else {
                        extKey = "";
                        extData = "";
                    }
                    // The key and data pair chosen by type is decoded into the fallback extension
                    // that createTask receives.
                    String defaultExtension = StringDecryptor.decrypt(extKey, extData);
                    // Uses the final request URL from the response, so any redirects OkHttp
                    // followed are reflected in the queued item.
                    MediaItem2 item = NetUtils.createTask(response.request().url().toString(), currentUrl, type,
                            defaultExtension, fileName);
                    item.setAutoStart(true);
                    // The header value read into range becomes the item's referer; when it is
                    // missing, a decoded default is stored.
                    if (!TextUtils.isEmpty(range)) {
                        item.setReferer(range);
                    } else {
                        item.setReferer(StringDecryptor.decrypt("", ""));
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        item.setUserAgent(userAgent);
                    }
                    // Stored only when positive, so a total that parseRangeTotal cannot determine
                    // leaves the item's length unset.
                    long totalLength = NetUtils.parseRangeTotal(response);
                    if (totalLength > 0) {
                        item.setContentLength(totalLength);
                    }
                    // Cookies are looked up for the item's own URL rather than the page, since the
                    // media host may differ.
                    String cookie = CookieManager.getInstance().getCookie(item.getUrl());
                    if (!TextUtils.isEmpty(cookie)) {
                        item.setCookie(cookie);
                    }
                    // Queued with autoStart set, so the download begins without further user
                    // action.
                    DownloadStore.getInstance().enqueue(getHostActivity(), item);
                }
            }
            response.close();

        } catch (Exception e) {
            // Every network or parsing failure is swallowed here; the WebView request itself is
            // unaffected.
            e.printStackTrace();
        }
    }

    private void handlePlaylist(WebResourceRequest
                                        request,
                                String url) {
        // The whole playlist path is skipped when AppConfig excludes the current page URL.
        if (!AppConfig.isUrlExcluded(getHostActivity(), currentUrl)) {
            CrashReporter.logMessage(getHostActivity(), StringDecryptor.decrypt("", "") + url);
            String referer = "";
            String userAgent = "";
            String origin = "";
            if (request.getRequestHeaders() != null) {
                referer = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
                userAgent = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
                origin = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            }
            // The static parser field is assigned before parsing so that parsePlaylistDefault sees
            // the current page URL; this is state shared by every caller.
            PlaylistParser.userAgent = currentUrl;
            ArrayList<MediaItem> items = PlaylistParser.parsePlaylistDefault(getHostActivity(), url, referer,
                    userAgent, origin);
            // An unparsable or empty playlist queues nothing.
            if (items == null || items.isEmpty()) {
                return;
            }
            String fileName = pageTitle;
            if (TextUtils.isEmpty(fileName)) {
                fileName = CommonUtils.extractDomain(currentUrl) + StringDecryptor.decrypt("", "")
                        + System.currentTimeMillis();
            }
            // Cookies are read once, for the base URL of the first entry, and reused for every
            // entry in the list.
            Session session = new Session(items.get(0).getUrl());
            String cookies = CookieManager.getInstance().getCookie(session.getBaseUrl());
            for (MediaItem item : items) {
                // Entries whose size is not positive are skipped, so a playlist whose entries all
                // report size 0 queues nothing.
                if (item.getSize() > 0) {
                    if (AppConfig.shouldStripParams(getHostActivity())) {
                        item.stripQuery();
                    }
                    // Every entry shares the same base file name; the entry's own file name and
                    // MIME type are applied afterwards.
                    MediaItem2 downloadItem = NetUtils.createDownloadTask(item.getUrl(), currentUrl, fileName,
                            item.getQuality(), 0, "");
                    if (!TextUtils.isEmpty(referer)) {
                        downloadItem.setReferer(referer);
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        downloadItem.setUserAgent(userAgent);
                    }
                    if (!TextUtils.isEmpty(origin)) {
                        downloadItem.setOrigin(origin);
                    }
                    if (!TextUtils.isEmpty(cookies)) {
                        downloadItem.setCookie(cookies);
                    }
                    // Only a positive weight is used; it is cast to int as the item's priority.
                    if (item.getWeight() > 0) {
                        downloadItem.setPriority((int) item.getWeight());
                    }
                    downloadItem.setMimeType(item.getMimeType());
                    downloadItem.setFileName(item.getFileName());
                    // addIfNew is used so that a playlist requested again by the page does not
                    // create duplicate items.
                    DownloadStore.getInstance().addIfNew(getHostActivity(), downloadItem);
                }
            }
        }
    }


    private void handleFeed(
            WebResourceRequest request,
            String url) {
        // Fetches the feed with a plain GET that carries whichever of the three copied headers are
        // non-empty, and hands the body to FeedXmlParser.
        CrashReporter.logMessage(getHostActivity(), StringDecryptor.decrypt("", "") + url);
        String referer = "";
        String userAgent = "";
        String origin = "";
        if (request.getRequestHeaders() != null) {
            referer = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            userAgent = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            origin = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
        }
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url);
            if (!TextUtils.isEmpty(referer)) {
                builder = builder.addHeader(StringDecryptor.decrypt("", ""), referer);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                builder = builder.addHeader(StringDecryptor.decrypt("", ""), userAgent);
            }
            Request rawRequest = (!TextUtils.isEmpty(origin)
                    ? builder.addHeader(StringDecryptor.decrypt("", ""), origin)
                    : builder).build();
            // try-with-resources closes the response even when reading the body or parsing throws.
            try (Response response = HttpClient.getInstance().newCall(rawRequest).execute()) {
                // Non-2xx answers are ignored silently.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    new FeedXmlParser()
                            .parseFeed(getHostActivity(), body, url,
                                    currentUrl, referer, userAgent, origin, pageTitle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Honors the one-shot suppressNextPrompt flag before showing the app-open ad.
     */
    private void showInterstitial(final Activity activity) {
        if (suppressNextPrompt) {
            suppressNextPrompt = false;
            return;
        }

        AppOpenAdLoader.getInstance().showAd(activity, null);
    }

    // Fetches the URL and dispatches on the response content type.
    private void probeContentType(WebResourceRequest request,
                                  String url) {
        try {
            // A HEAD request is used, so only headers are fetched to decide the route; the body is
            // downloaded later by the chosen handler.
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .head();
            String userAgent = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(userAgent)) {
                requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), userAgent);
            }
            String referer = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            if (!TextUtils.isEmpty(referer)) {
                requestBuilder = requestBuilder.addHeader(StringDecryptor.decrypt("", ""), referer);
            }
            String origin = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
            Request httpRequest = (!TextUtils.isEmpty(origin)
                    ? requestBuilder.addHeader(StringDecryptor.decrypt("", ""), origin)
                    : requestBuilder).build();
            Response response = HttpClient.getInstance().newCall(httpRequest).execute();
            // Only a plain 200 is routed; the content type must equal one of the decoded values
            // exactly, ignoring case, so a value carrying parameters matches none.
            if (response.code() == 200) {
                String contentType = response.header(StringDecryptor.decrypt("", ""));
                if (contentType != null) {
                    if (contentType.equalsIgnoreCase(StringDecryptor.decrypt("", ""))
                            || contentType.equalsIgnoreCase(StringDecryptor.decrypt("", ""))) {
                        // Passes the post-redirect URL, so the handler fetches the final location
                        // and not the original one.
                        handlePlaylist(request, response.request().url().toString());
                    } else if (contentType.equalsIgnoreCase(StringDecryptor.decrypt("", ""))) {
                        handleFeed(request, response.request().url().toString());
                    }
                }
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Priority order: the rewarded ad, which needs both an available ad and a loaded native ad;
     * then the app-open ad; otherwise an app-open load is started with the requests so that a
     * later call can show it.
     */
    public void showAvailableAd(final Activity activity,
                                ArrayList<RequestEntry> requests) {
        if (RewardedAdLoader.getInstance().isAdAvailable(activity)
                && RewardedAdLoader.getInstance().hasNativeAdLoaded()) {
            RewardedAdLoader.getInstance().showAd(activity, null);
        } else if (AppOpenAdLoader.getInstance().isAdAvailable(activity)) {
            showInterstitial(activity);
        } else {
            AppOpenAdLoader.getInstance().loadAd(activity, requests);
        }
    }

    /**
     * Ads are considered only when the client is enabled and the URL falls in a supported site
     * category.
     */
    public void maybeShowDialog(Activity activity, String url, ArrayList<RequestEntry> requests) {
        if (isEnabled()) {
            if (shouldHandleUrl(activity, url)) {
                showAvailableAd(activity, requests);
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // currentUrl and pageTitle are refreshed on every resource load, even when there is no
        // context, and shouldInterceptRequest depends on them.
        Context context = view.getContext();
        currentUrl = view.getUrl();
        pageTitle = view.getTitle();
        if (context == null) {
            super.onLoadResource(view, url);
            return;
        }
        if (isEnabled()) {
            // Runs on every resource load while enabled, so injection repeats throughout the
            // page's lifetime.
            ScriptInjector.inject(context, view);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        JsBridge.install(view, url);
        // The decoded URL is loaded only while PlaylistParser has no cookie header stored.
        if (TextUtils.isEmpty(PlaylistParser.cookieHeader)) {
            view.loadUrl(StringDecryptor.decrypt("", ""));
        }
        Context context = view.getContext();
        if (context != null) {
            String domain = CommonUtils.extractDomain(url);
            if (!TextUtils.isEmpty(domain)) {
                ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), domain);
                CrashReporter.logMessage(context, url);
                // The first-run events are recorded only when a domain was extracted, and one of
                // them only for domains containing a decoded marker.
                if (androidx.core.app.CommonSplashActivity.firstRun) {
                    if (domain.contains(StringDecryptor.decrypt("", ""))) {
                        ReportHelper.recordEvent(context, StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                    }
                    ReportHelper.recordEvent(context, StringDecryptor.decrypt("", ""), domain);
                }
            }
        }
        // The categories are checked in order and only the first match acts: controls hide after
        // 2000 ms, show after 1200 ms, buffering shows after 3700 ms, and embed links pause at
        // once.
        if (view instanceof android.supprot.design.widgit.view.PlayerView) {
            if (SupportChecker.isLiveStream(context, url)) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((android.supprot.design.widgit.view.PlayerView) view).hideControls();
                    }
                }, 2000);
            } else if (SupportChecker.isSocialLink(context, url)) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((android.supprot.design.widgit.view.PlayerView) view).showControls();
                    }
                }, 1200);
            } else if (SupportChecker.isForumLink(context, url)) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((android.supprot.design.widgit.view.PlayerView) view).showBuffering();
                    }
                }, 3700);
            } else if (SupportChecker.isEmbedLink(context, url)) {
                ((android.supprot.design.widgit.view.PlayerView) view).pauseVideo();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Tracks a page when the URL is in LinkChecker's excluded set, lacks the tracking
        // parameter, and its site name is not yet in trackedSites(). The name is then added, so
        // each site is tracked once while that collection lasts.
        if (getHostActivity() != null
                && LinkChecker.getInstance().isExcluded(getHostActivity(), url)
                && !url.contains(StringDecryptor.decrypt("", "") + RemoteConfig.getTrackingParam(getHostActivity()))
                && !androidx.fragment.app.AdApplication.trackedSites().contains(CommonUtils.getSiteName(getHostActivity(), url))
                && isEnabled()
        ) {
            trackPage(getHostActivity(), url);
            androidx.fragment.app.AdApplication.trackedSites().add(CommonUtils.getSiteName(getHostActivity(), url));
        }
        // Only the first matching category redirects; the podcast and cloud targets are skipped
        // when their configured URL is empty.
        if (SupportChecker.isForumLink(getHostActivity(), url)
                && url.contains(StringDecryptor.decrypt("", ""))) {
            view.loadUrl(RemoteConfig.getRedirectUrl(getHostActivity()));
        } else if (SupportChecker.isPodcastLink(getHostActivity(), url)) {
            String redirectUrl = RemoteConfig.getAlternateUrl(getHostActivity());
            if (!TextUtils.isEmpty(redirectUrl)) {
                view.loadUrl(redirectUrl);
            }
        } else if (SupportChecker.isCloudLink(getHostActivity(), url)) {
            String redirectUrl = AppConfig.getRegionUrl(getHostActivity());
            if (!TextUtils.isEmpty(redirectUrl)) {
                view.loadUrl(redirectUrl);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        // With the global suppression flag set, or before onLoadResource has recorded a page URL,
        // every request loads normally with no inspection.
        if (UrlFilter.urlSuppressed) {
            return super.shouldInterceptRequest(view, request);
        }
        if (currentUrl == null) {
            return super.shouldInterceptRequest(view, request);
        }
        UrlFilter interceptor = sInterceptor;
        // The only path that replaces a resource: a request matched by the shared interceptor gets
        // a synthetic response built from a byte stream, and the real resource is never loaded.
        if (interceptor != null && interceptor.shouldBlock(getHostActivity(), request.getUrl().toString())) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream("".getBytes());
            return new WebResourceResponse(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""),
                    inputStream);
        }
        String requestUrl = request.getUrl().toString();
        try {
            // Once a download has started for the current page, every later request from that page
            // is left alone.
            if (shouldBlock(getHostActivity(), requestUrl) || DownloadStore.getInstance().hasStarted(currentUrl)) {
                return super.shouldInterceptRequest(view, request);
            }
            // On the first request with the decoded prefix, the user agent switches once per
            // client, when a fallback exists. That request skips media detection.
            if (requestUrl.startsWith(StringDecryptor.decrypt("", "")) && !userAgentApplied
                    && !TextUtils.isEmpty(UrlRuleStore.fallback)) {
                userAgentApplied = true;
                getHostActivity().runOnUiThread(() -> applyUserAgent(view));
                return super.shouldInterceptRequest(view, request);
            }
            if (requestUrl.contains(StringDecryptor.decrypt("", ""))) {
                handlePlaylist(request, requestUrl);
            } else {
                // MimeTypeMap returns an empty extension for URLs without one, and those go to
                // header-based inspection with all criteria enabled.
                String extension = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
                if (TextUtils.isEmpty(extension)) {
                    inspectRequest(request, requestUrl, true);
                } else if (extension.equals(StringDecryptor.decrypt("", ""))
                        && requestUrl.contains(StringDecryptor.decrypt("", ""))) {
                    handlePlaylist(request, requestUrl);
                } else {
                    if (extension.equals(StringDecryptor.decrypt("", ""))
                            && AppConfig.isDocCheckEnabled(getHostActivity())) {
                        String siteName = CommonUtils.extractHostName(currentUrl);
                        if (!TextUtils.isEmpty(siteName)) {
                            // Since && binds tighter than ||, any of the first nine host markers
                            // is enough to skip on its own, while the last host counts only when
                            // the request URL also contains a decoded marker.
                            if (siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.contains(StringDecryptor.decrypt("", ""))
                                    || siteName.equals(StringDecryptor.decrypt("", ""))
                                    && requestUrl.contains(StringDecryptor.decrypt("", ""))) {
                                return super.shouldInterceptRequest(view, request);
                            }
                        }
                    } else if (extension.equals(StringDecryptor.decrypt("", ""))) {
                        String siteName = CommonUtils.extractHostName(currentUrl);
                        if (!TextUtils.isEmpty(siteName)) {
                            if (siteName.contains(StringDecryptor.decrypt("", ""))) {
                                return super.shouldInterceptRequest(view, request);
                            }
                        }
                    }
                    // When DownloadStore recognizes the URL, only the referer, user agent and
                    // cookie are attached to the returned item here; the fallback routes below run
                    // only when it returns null.
                    MediaItem2 fromUrl = DownloadStore.getInstance().createForUrl(getHostActivity(),
                            requestUrl, currentUrl, pageTitle, false);
                    if (fromUrl != null) {
                        String referer = "";
                        String userAgent = "";
                        if (request.getRequestHeaders() != null) {
                            referer = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
                            userAgent = request.getRequestHeaders().get(StringDecryptor.decrypt("", ""));
                        }
                        String cookie = CookieManager.getInstance().getCookie(requestUrl);
                        if (!TextUtils.isEmpty(referer)) {
                            fromUrl.setReferer(referer);
                        } else {
                            fromUrl.setReferer(StringDecryptor.decrypt("", ""));
                        }
                        if (!TextUtils.isEmpty(userAgent)) {
                            fromUrl.setUserAgent(userAgent);
                        }
                        if (!TextUtils.isEmpty(cookie)) {
                            fromUrl.setCookie(cookie);
                        }
                    } else {
                        // The fallback arms are tried in order, and only the first matching arm
                        // runs.
                        if (extension.equals(StringDecryptor.decrypt("", ""))) {
                            handlePlaylist(request, requestUrl);
                        } else if (extension.equals(StringDecryptor.decrypt("", ""))
                                && requestUrl.contains(StringDecryptor.decrypt("", ""))) {
                            handlePlaylist(request, requestUrl);
                        } else if (extension.equals(StringDecryptor.decrypt("", ""))) {
                            if (requestUrl.contains(StringDecryptor.decrypt("", ""))) {
                                handlePlaylist(request, requestUrl);
                            } else if (requestUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                                handlePartialContent(request, requestUrl);
                            }
                        } else if (extension.equals(StringDecryptor.decrypt("", ""))) {
                            handleFeed(request, requestUrl);
                        } else if (currentUrl.startsWith(StringDecryptor.decrypt("", ""))
                                && currentUrl.contains(StringDecryptor.decrypt("", ""))) {
                            inspectRequest(request, requestUrl, false);
                        } else if (extension.length() > 5) {
                            inspectRequest(request, requestUrl, false);
                        } else if (extension.equals(StringDecryptor.decrypt("", ""))) {
                            // Queued directly as type 2 with a decoded default extension, using
                            // the page title as the name, even when that title is empty.
                            MediaItem2 item = NetUtils.createTask(requestUrl, currentUrl,
                                    2, StringDecryptor.decrypt("", ""), pageTitle);
                            DownloadStore.getInstance().enqueue(getHostActivity(), item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and also reported through AppLogger, and the request then falls
            // through to normal loading.
            e.printStackTrace();
            AppLogger.getInstance().logException(getHostActivity(), e);
        }
        // Apart from the interceptor block above, every path ends here, so detection never changes
        // what the page itself receives.
        return super.shouldInterceptRequest(view, request);
    }
}
