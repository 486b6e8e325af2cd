/*
 * Immutable holder of a url and two flags. The two-argument constructor delegates with download
 * set to false, so only the three-argument form marks a url for downloading. The url itself is
 * stored unchecked, null included.
 */
package app.event;

/**
 * A url for the browser to open: a video page a tab could not load, or a link pasted to download.
 */
public class DownloadEvent3 {
    private final String url;
    private final boolean newTab;
    private final boolean download;

    public DownloadEvent3(String url, boolean newTab) {
        this(url, newTab, false);
    }

    public DownloadEvent3(String url, boolean newTab, boolean download) {
        this.url = url;
        this.newTab = newTab;
        this.download = download;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNewTab() {
        return newTab;
    }

    /** The url was given to be downloaded. */
    public boolean isDownload() {
        return download;
    }
}
