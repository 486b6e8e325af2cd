/*
 * Passes each download the WebView starts to DownloadStore, with the page url and title read from
 * the same WebView.
 */
package downloads;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import app.download2.DownloadStore;

/**
 * The download listener of a browser tab: a file the page hands to the web view for download
 * (a link the web view cannot show) becomes a download task of the page it came from.
 */
public class DownloadHandler implements DownloadListener {

    private final Activity activity;
    private final WebView webView;

    public DownloadHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // The page url and title are read when the callback fires, so they belong to whatever page
        // the web view shows at that moment.
        DownloadStore.getInstance().addDownload(activity, url, webView.getUrl(), webView.getTitle(), mimetype,
                contentDisposition, contentLength);
    }
}
