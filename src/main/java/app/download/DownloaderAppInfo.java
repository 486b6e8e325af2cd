/*
 * A lazily created, synchronized singleton LinkOpener whose buildSuffix returns the same fixed
 * string for any context.
 */
package app.download;

import android.content.Context;

import app.util.LinkOpener;

public class DownloaderAppInfo extends LinkOpener {

    private static DownloaderAppInfo instance;

    private DownloaderAppInfo() {
        super();
    }

    public static synchronized DownloaderAppInfo getInstance() {
        if (instance == null) {
            instance = new DownloaderAppInfo();
        }
        return instance;
    }

    @Override
    public String buildSuffix(Context context) {
        return "AllVideoDownloader";
    }
}
