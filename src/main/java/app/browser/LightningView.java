/*
 * Wraps one browser tab around a recycled WebView. The full constructor inflates the tab layout
 * and puts the WebView in its frame. It then wires the chrome client, view client, download
 * listener, touch and gesture handling and a JavaScript bridge, applies settings and queues a
 * first blank load. Callers then drive the tab through loadUrl, pause/resume and navigation; each
 * of these returns quietly when no WebView is set. Touches feed a drag tracker and a
 * GestureDetector: drags and flings show or hide the toolbar, and a confirmed long press asks the
 * WebView for the pressed link, which comes back through UrlHandler. about:blank stands for the
 * home page, so updateViewForUrl shows the shared home view in place of the WebView.
 */
package app.browser;

import app.promo.MiniGuideController;

import feedback.BrowserRemoteSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import app.res.LayoutIds;

import app.res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.Map;

import tabs.HostActivity;

import app.webbridge.WebAppBridge;

import app.util.AppConfig;

import app.util.CommonUtils;

import app.util.UrlFilter;

import app.adloader.AdBase;

import app.adloader.BannerAdLoader;

import app.download2.UrlRuleStore;

import app.promo.WebFallbackPrompt;

import app.web.InterceptingWebClient;

import ads.AdManager;

import downloads.DownloadHandler;

import prefs.BrowserPrefs;

import splash.LinkMenu;

public class LightningView {

    private static final String TAG = "LightningView";

    // Internal WebView reference
    private WebView webView;

    // User interface components
    private View rootView;
    /**
     * Holds the activity's shared home view while this tab shows about:blank; updateViewForUrl
     * moves that view in here and toggles visibility against the WebView.
     */
    private FrameLayout homeContainer;
    private GestureDetector gestureDetector;

    // URL and title management
    private String url;
    private String title;
    /**
     * Only a stored flag; setPaused writes it, while pauseWebView and resumeWebView leave it
     * alone.
     */
    private boolean paused;

    // Loading state
    private int progress;
    /**
     * Set to true by TabChromeClient when this tab is active and progress reaches 100; in this
     * class only setLoadComplete writes it.
     */
    private boolean loadComplete = false;

    /**
     * Gates updateViewForUrl and isHomeShown, so an inactive tab never swaps the home view in and
     * never reports it as shown.
     */
    private boolean active;
    private final HostActivity activity;
    private boolean restoreOnLaunch;

    private long timestamp;
    /**
     * Stays -1 until a caller assigns an id with setPageId.
     */
    private int pageId = -1;

    // HTTP headers to be sent with requests
    private final Map<String, String> extraHeaders = new ArrayMap<>();

    /**
     * Set by TouchTracker on any touch event and cleared in setActive when the tab becomes
     * inactive.
     */
    public boolean userTouched;

    /**
     * This constructor sets only the activity, so rootView, webView, homeContainer and
     * gestureDetector stay null, and the WebView methods do nothing until setWebView is called.
     */
    public LightningView(HostActivity activity) {
        this.activity = activity;
    }

    /**
     * Used to handle long press interaction with links.
     */
    private final UrlHandler urlHandler = new UrlHandler(this);

    /**
     * Holds the tab only through a weak reference, so a queued long-press message does not keep a
     * discarded tab alive; if the tab is collected, the message is dropped.
     */
    private static class UrlHandler extends Handler {
        private final WeakReference<LightningView> ownerRef;

        UrlHandler(LightningView view) {
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // WebView.requestFocusNodeHref fills the bundle's "url" key with the pressed node's
            // href; it can be null when the node is not a link, and handleLongPress then falls
            // back to the hit test.
            String url = msg.getData().getString("url");
            LightningView owner = ownerRef.get();
            if (owner != null) {
                owner.handleLongPress(url);
            }
        }
    }

    /**
     * Shows the link or image menu for a long-pressed element.
     */
    private void handleLongPress(String url) {
        // Chooses the menu from the href and the current hit test. With an href, an image or
        // image-link hit shows the image menu (href plus image source), and any other hit shows
        // the link menu. Without an href, the hit test's extra serves as both URL and source; with
        // neither, nothing is shown.
        if (webView == null) return;
        try {
            WebView.HitTestResult result = webView.getHitTestResult();

            if (url != null) {
                if (result == null || result.getExtra() == null) {
                    LinkMenu.showLinkMenu(activity, url);
                } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    LinkMenu.showImageMenu(activity, url, result.getExtra(), webView);
                } else {
                    LinkMenu.showLinkMenu(activity, url);
                }
            } else if (result != null && result.getExtra() != null) {
                url = result.getExtra();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    LinkMenu.showImageMenu(activity, url, result.getExtra(), webView);
                } else {
                    LinkMenu.showLinkMenu(activity, url);
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged, and no menu appears for that press.
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void updateUserAgent(Context context, int userAgentChoice) {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();
        // Choice 2 uses UrlRuleStore's cached value; every other value, including unknown ones,
        // goes to the default branch.
        switch (userAgentChoice) {
            default:
                settings.setUserAgentString(UrlRuleStore.getUserAgent(activity));
                break;
            case 2:
                settings.setUserAgentString(UrlRuleStore.getCachedValue(activity));
                break;
        }
    }

    /**
     * 10 dp in pixels, computed once at class load. TouchTracker uses it both as the minimum drag
     * distance and as the maximum scroll offset for showing the toolbar.
     */
    private static final int swipeThreshold = CommonUtils.dpToPx(10.0f);
    /**
     * Shared by all tabs and overwritten by each full constructor; GestureListener divides fling
     * velocity by it.
     */
    private static float maxFlingVelocity;

    @SuppressLint("NewApi")
    private void applyWebSettings() {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();

        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // while blocking others.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
    }

    /**
     * Whether this tab is active.
     *
     * @return true if the tab is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Checks to see if the home container is shown.
     *
     * @return true if the home container is being shown.
     */
    public boolean isHomeShown() {
        // Also requires the tab to be active, so a background tab whose container is still visible
        // reports false.
        return homeContainer != null && homeContainer.getVisibility() == View.VISIBLE && isActive();
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    /**
     * Whether the root view of this tab is shown.
     *
     * @return true if the root view exists and is shown.
     */
    public boolean isShown() {
        return rootView != null && rootView.isShown();
    }

    /**
     * Makes the WebView load a blank page.
     */
    public void loadBlankPage() {
        if (webView == null) return;
        webView.loadUrl("about:blank");
    }

    /**
     * Load a url into the webView.
     *
     * @param url the url to load.
     */
    public void loadUrl(String url) {
        // A missing WebView or a null URL makes the call a no-op, and the home/web toggle is left
        // unchanged.
        if (webView == null || url == null) return;

        requestRootFocus();
        webView.setVisibility(View.VISIBLE);

        if (BrowserRemoteSettings.shouldUseHttps(activity, url)) {
            webView.loadUrl(url.replaceFirst("http:", "https:"), extraHeaders);
        } else {
            webView.loadUrl(url, extraHeaders);
            // Only a non-blank URL calls updateViewForUrl from here, which hides the home
            // container and shows the WebView.
            if (!url.equals("about:blank")) {
                updateViewForUrl(url);
            }
        }
    }

    /**
     * Calls the WebView onPause.
     */
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            Log.d(TAG, "WebView onPause: " + webView.getId());
        }
    }

    /**
     * Calls the WebView onResume method.
     */
    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
            Log.d(TAG, "WebView onResume: " + webView.getId());
        }
    }

    /**
     * Pauses the JavaScript timers unless an ad is open.
     */
    public void pauseTimers() {
        // WebView.pauseTimers is process-wide and affects every WebView, so it is skipped while
        // AdBase.adOpen is set to keep an open ad's page running.
        if (webView != null && !AdBase.adOpen) {
            webView.pauseTimers();
            Log.d(TAG, "Pausing JS timers");
        }
    }

    /**
     * Loads the banner ad while the home container is showing.
     */
    public void loadHomeBanner() {
        if (isHomeShown()) {
            // AdManager.banner is one shared loader, and only the tab showing home triggers a
            // load.
            AdManager.banner.loadAd(activity);
        }
    }

    /**
     * Reloads the webView.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Requests focus for the rootView if it does not have it.
     */
    public void requestRootFocus() {
        if (rootView != null && !rootView.hasFocus()) {
            rootView.requestFocus();
        }
    }

    /**
     * Resumes the JavaScript timers.
     */
    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
            Log.d(TAG, "Resuming JS timers");
        }
    }

    public void setRestoreOnLaunch(boolean restoreOnLaunch) {
        this.restoreOnLaunch = restoreOnLaunch;
    }

    /**
     * Stores the progress of this tab.
     *
     * @param progress how much progress to set.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Define whether the webView is paused or resumed.
     *
     * @param isPaused - true is paused and false is resumed.
     */
    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /**
     * Whether this tab is active.
     *
     * @param isActive - true is is active and false if it is not.
     */
    public void setActive(boolean isActive) {
        active = isActive;
        // The activity is notified before userTouched is cleared, so updateTab still sees the old
        // touch flag.
        activity.updateTab(this);

        // When we become inactive, we clear our user touch event
        if (!active) {
            userTouched = false;
        }
    }

    /**
     * Mark this Tab as being used most recently
     *
     * @param timestamp the time of most recent use
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the load complete flag.
     *
     * @param isComplete the new value.
     */
    public void setLoadComplete(boolean isComplete) {
        loadComplete = isComplete;
    }

    /**
     * Sets the page id of this tab.
     *
     * @param id the new id.
     */
    public void setPageId(int id) {
        pageId = id;
    }

    /**
     * Sets the title for the LightningView.
     *
     * @param title the new title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the url to be displayed by the LightningView.
     *
     * @param url the new url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets whether the WebView is visible or not.
     *
     * @param visibility the WebView visibility.
     */
    public void setWebVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    /**
     * Sets the WebView for the current LightningView.
     *
     * @param webview the WebView to use.
     */
    public void setWebView(WebView webview) {
        webView = webview;
    }

    /**
     * Displays the WebView contents.
     */
    public void showWebContent() {
        if (homeContainer != null) {
            homeContainer.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the current load.
     */
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Applies the user agent chosen in the preferences.
     *
     * @param context - the context to load prefs from
     */
    public void refreshUserAgent(Context context) {
        if (webView == null) return;
        int whichUserAgent = BrowserPrefs.getUserAgentChoice(context);
        updateUserAgent(context, whichUserAgent);
    }

    /**
     * Updates the current UI based on whether the users are on the home page or not.
     *
     * @param url the url to view.
     */
    public void updateViewForUrl(String url) {
        // Nothing changes unless the WebView, URL and home container exist and the tab is active.
        if (webView == null || url == null || homeContainer == null || !active) {
            return;
        }
        if (url.equals("about:blank")) {
            // Move the home view into this tab's container if it is attached elsewhere.
            TabbedHomeView homeView = activity.getHomeView();
            homeContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            activity.showToolbar();
            // The home view is one instance shared through the activity, and a View can have only
            // one parent. It is therefore detached from its previous container first, since
            // addView would otherwise throw IllegalStateException.
            if (homeView.getParent() != homeContainer) {
                if (homeView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) homeView.getParent();
                    parent.removeView(homeView);
                }
                homeContainer.addView(homeView);
                // The home view is pointed at this tab's WebView only when it is reattached, so
                // repeated blank loads in the same tab skip this step.
                homeView.setWebview(webView);
                homeContainer.requestLayout();
            }
            final BannerAdLoader bannerAd = AdManager.banner;
            // With a loaded banner the home view is told it is shown; otherwise an ad load is
            // started and onShown is not called here.
            if (bannerAd.hasAd()) {
                homeView.onShown(activity);
            } else {
                bannerAd.loadAd(activity);
            }
        } else {
            homeContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the current WebView page can navigate backward any further.
     *
     * @return true if it can, false otherwise
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Whether the current WebView can navigate forward
     *
     * @return true if it can, false otherwise
     */
    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    /**
     * Get the current progress of the LightningView.
     *
     * @return the progress as an integer.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Get the most recent time this WebView was used
     *
     * @return the timestamp of the most recent use
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the page id of this tab
     */
    public int getPageId() {
        return pageId;
    }

    /**
     * Get the current progress of the WebView.
     *
     * @return an integer representing the progress of the current page.
     */
    public int getWebProgress() {
        if (webView != null) {
            return webView.getProgress();
        } else {
            // A tab without a WebView reports 100, so it counts as fully loaded.
            return 100;
        }
    }

    /**
     * Get the extra headers associated with this LightningView.
     *
     * @return the extra headers.
     */
    Map<String, String> getExtraHeaders() {
        // Returns the live map rather than a copy, so entries added by the caller go out with
        // later loadUrl calls.
        return extraHeaders;
    }

    /**
     * Get the title of the LightningView. This is the title of the current page.
     *
     * @return the title as a string.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the url of the LightningView. This is the url of the current page.
     *
     * @return the url as a string.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get the current title of the WebView if not null, else it returns the title of the
     * LightningView which is also the last known title of the site.
     *
     * @return the current title or last known title as a String.
     */
    public String getDisplayTitle() {
        // Prefers the WebView's live title, then the stored title, then an empty string, so the
        // result is never null.
        if (webView != null && webView.getTitle() != null) {
            return webView.getTitle();
        } else if (title != null) {
            return title;
        } else {
            return "";
        }
    }

    /**
     * Get the current url of the WebView if not null, else it returns the url of the
     * LightningView, which is also the last known url of the site.
     *
     * @return the current url or last known url as a String.
     */
    public String getDisplayUrl() {
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        } else if (url != null) {
            return url;
        } else {
            return "";
        }
    }

    /**
     * Gets the root view for this tab.
     *
     * @return the main content view.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Get the WebView of the current tab.
     *
     * @return the WebView for this tab.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Navigate backwards through the history stack.
     */
    public void goBack() {
        if (webView != null) {
            // The static flag is raised before goBack, so it is already set when the back
            // navigation starts in the web client.
            InterceptingWebClient.suppressNextPrompt = true;
            webView.goBack();
        }
    }

    /**
     * Navigate forwards through the history stack.
     */
    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    /**
     * Configures the WebView settings.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void configureWebSettings(Context context) {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();

        // Records the WebView's built-in user agent once, before updateUserAgent below overrides
        // it; tabs created later keep the first value captured.
        if (TextUtils.isEmpty(UrlRuleStore.fallback)) {
            UrlRuleStore.fallback = settings.getUserAgentString();
        }

        settings.setGeolocationEnabled(false);
        int whichUserAgent = BrowserPrefs.getUserAgentChoice(activity);
        updateUserAgent(context, whichUserAgent);

        settings.setSaveFormData(BrowserPrefs.isSaveFormData(activity));
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // When this is false, new-window requests are not routed through
        // TabChromeClient.onCreateWindow.
        boolean showPopups = AppConfig.isPopupsEnabled(context);
        settings.setSupportMultipleWindows(showPopups);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Third-party cookies are enabled for this WebView only; the setting is per WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    public boolean isRestoreOnLaunch() {
        return restoreOnLaunch;
    }

    public boolean isPaused () { return paused; }

    /**
     * Watches vertical drags on the WebView and always returns false, so the WebView still scrolls
     * and clicks normally. At 3 px per dp the threshold is 30 px. A press at y=100 released at
     * y=160 gives +60 and shows the toolbar if scrollY is under 30. A release at y=40 gives -60
     * and hides it.
     */
    private class TouchTracker implements View.OnTouchListener {
        // Touch tracking
        float startY;
        float lastY;
        int action;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null) {
                return false;
            }
            userTouched = true;
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            action = event.getAction();
            lastY = event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                startY = lastY;
            } else if (action == MotionEvent.ACTION_UP) {
                final float distance = lastY - startY;
                if (distance > swipeThreshold && view.getScrollY() < swipeThreshold) {
                    activity.showToolbar();
                } else if (distance < -swipeThreshold) {
                    activity.hideToolbar();
                }
                // The start point is reset after each release, and the next ACTION_DOWN sets a new
                // one.
                startY = 0;
            }
            // Every event also goes to the gesture detector, which is where flings and long
            // presses are recognized.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A double tap clears this flag and the next confirmed press sets it again, so a long
         * press that follows a double tap opens no menu.
         */
        private boolean longPressArmed = true;

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressArmed = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Expresses vertical velocity as a percentage of the maximum fling velocity, truncated
            // toward zero. With a maximum of 8000, velocityY -1000 gives -12 and hides the
            // toolbar; +1280 gives 16 and shows it. Values from -10 to 15 change nothing.
            int velocityThreshold = (int) (100 * velocityY / maxFlingVelocity);
            if (velocityThreshold < -10) {
                activity.hideToolbar();
            } else if (velocityThreshold > 15) {
                activity.showToolbar();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressArmed) {
                // requestFocusNodeHref fills this message's data with the pressed node's href and
                // sends it to urlHandler, which calls handleLongPress.
                Message msg = urlHandler.obtainMessage();
                if (msg != null) {
                    msg.setTarget(urlHandler);
                    if (webView == null) return;
                    webView.requestFocusNodeHref(msg);
                }
            }
        }

        @Override
        public void onShowPress(MotionEvent event) {
            // Arm long press detection only after a press is confirmed
            longPressArmed = true;
        }
    }

    /**
     * Builds a ready tab around a supplied WebView. The WebView must be assigned before the
     * settings calls below, because they return early when it is null.
     */
    public LightningView(HostActivity activity, String url, WebView recycledWebView) {
        this.activity = activity;

        rootView = LayoutInflater.from(activity).inflate(LayoutIds.browserTab, null);

        FrameLayout webViewHolder = rootView.findViewById(ViewIds.webViewFrame);
        // Index 0 places the WebView beneath any other children already in the frame.
        webViewHolder.addView(recycledWebView, 0);

        homeContainer = rootView.findViewById(ViewIds.homeFrame);

        webView = recycledWebView;

        // Overwrites the static shared with every other tab; the value depends only on the device
        // configuration.
        maxFlingVelocity = ViewConfiguration.get(activity).getScaledMaximumFlingVelocity();

        webView.setDrawingCacheBackgroundColor(Color.WHITE);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setDrawingCacheEnabled(false);
        webView.setWillNotCacheDrawing(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        webView.setNetworkAvailable(true);

        // The clients receive this tab, so page callbacks update its progress, load flag and
        // title.
        webView.setWebChromeClient(new TabChromeClient(activity, this));
        webView.setWebViewClient(new BrowserWebViewClient(activity, this));
        webView.setDownloadListener(new DownloadHandler(activity, webView));

        gestureDetector = new GestureDetector(activity, new GestureListener());
        webView.setOnTouchListener(new TouchTracker());

        // Base settings first, then preference-driven ones; configureWebSettings also sets the
        // user agent.
        applyWebSettings();
        configureWebSettings(activity);

        WebAppBridge webBridge = new WebAppBridge(activity, webView);
        // Routes the bridge's page callbacks to activity state pages, the fallback prompt and the
        // guide; the loading state uses this tab's current display title.
        webBridge.setListener(new WebAppBridge.PageActionListener() {
            @Override
            public void setRefreshing(boolean refreshing) {
                activity.onRefreshStateChanged();
            }

            @Override
            public void showEmptyState() {
                activity.showStatePage(LayoutIds.emptyState, 2);
            }

            @Override
            public void showLoginState() {
                activity.showStatePage(LayoutIds.loginState, 1);
            }

            @Override
            public void showErrorState(String msg) {
                new WebFallbackPrompt().checkAndShow(activity, msg);
            }

            @Override
            public void showLoadingState() {
                MiniGuideController.getInstance().show(activity, getDisplayTitle(), true);
            }
        });
        // Exposes the bridge object to page JavaScript under this name, for every page this
        // WebView loads.
        webView.addJavascriptInterface(webBridge, "GetPear");

        // A non-blank URL is only stored as the WebView's tag while about:blank loads, and it is
        // not loaded here. A blank or whitespace-only URL loads nothing, and null loads the blank
        // page.
        if (url != null) {
            if (!url.trim().isEmpty()) {
                webView.setTag(url);
                webView.loadUrl("about:blank");
            }
        } else {
            loadBlankPage();
        }

        // Taken from UrlFilter.urlSuppressed once, when the tab is created.
        restoreOnLaunch = UrlFilter.urlSuppressed;
    }
}
