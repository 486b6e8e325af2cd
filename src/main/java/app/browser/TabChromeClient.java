/*
 * Forwards one tab's WebChromeClient callbacks to the host activity: progress, titles, icons,
 * fullscreen custom views, file choosers and opening or closing windows. When progress reaches 100
 * on the active tab, the tab's LightningView is marked load complete. Received site icons are
 * saved as PNG files in the cache directory on a background executor, named by host hash. A static
 * last-host check skips a write when the host repeats.
 */
package app.browser;

import app.download2.BackgroundExecutor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.res.LayoutIds;

import java.io.File;
import java.io.FileOutputStream;

import tabs.HostActivity;

import app.util.CommonUtils;
import app.util.LinkChecker;
import app.web.WebViewChromeClient;

public class TabChromeClient extends WebViewChromeClient {

    private final HostActivity activity;
    private final LightningView tabView;

    /**
     * Shared by all tabs, so only consecutive repeats are skipped. Icons for a.com, b.com, then
     * a.com again write a file three times.
     */
    private static String lastIconHost;

    TabChromeClient(HostActivity activity, LightningView lightningView) {
        super(activity);
        this.activity = activity;
        tabView = lightningView;
    }

    private void cacheIcon(String pageUrl, Bitmap icon) {
        if (icon == null || pageUrl == null) return;

        String host = Uri.parse(pageUrl).getHost();
        // URLs without a host, such as about:blank, never produce a file.
        if (TextUtils.isEmpty(host)) return;

        if (TextUtils.equals(host, lastIconHost)) return; // nothing new
        lastIconHost = host;

        BackgroundExecutor.getInstance().execute(() -> saveIconToFile(host, icon));
    }

    private void saveIconToFile(String host, Bitmap icon) {
        FileOutputStream out = null;
        try {
            // The name comes from host.hashCode(), so two hosts with the same hash share and
            // overwrite one file.
            File iconFile = new File(activity.getCacheDir(), host.hashCode() + ".png");
            out = new FileOutputStream(iconFile);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeStream(out);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A 1x1 transparent bitmap, so no visible poster is drawn before a video starts.
        return Bitmap.createBitmap(new int[]{Color.TRANSPARENT}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public View getVideoLoadingProgressView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return inflater.inflate(LayoutIds.videoLoadingProgress, null);
    }

    @Override
    public void onCloseWindow(WebView window) {
        activity.closeWindow(tabView);
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog,
                                  boolean isUserGesture, final Message resultMsg) {
        // A new window is allowed only on a user gesture, or when there is no tab. The opener's
        // URL must also pass the popup check. Returning true means the activity takes over
        // resultMsg.
        if (tabView == null || isUserGesture) {
            if (LinkChecker.getInstance().isPopupBlocked(activity, view.getUrl())) {
                return false;
            }
            activity.openWindow(resultMsg, tabView);
            return true;
        }
        return false;
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress from background tabs is not shown and does not set the load-complete flag.
        if (tabView.isActive()) {
            activity.updateProgress(progress);
            if (progress == 100) {
                tabView.setLoadComplete(true);
            }
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        activity.updateTab(tabView);
        cacheIcon(view.getUrl(), icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.updateTab(tabView);
        if (view != null && view.getUrl() != null) {
            activity.updateTitle(title, view.getUrl());
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.showCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        activity.showFileChooser(filePathCallback);
        return true;
    }

    /**
     * Variant that also passes the requested orientation.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        activity.showOrientedCustomView(view, callback, requestedOrientation);
    }
}
