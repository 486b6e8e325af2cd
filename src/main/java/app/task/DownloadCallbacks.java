/*
 * Holds the one listener through which the page parsers and the found-media store report back,
 * kept in static fields so any caller can reach it without a reference. setListener stores the
 * listener and the calling object together, so instance stays null until a listener has been set.
 * The interface carries found links, parse reports and start and finish events one way, and asks
 * back for file names and config lists.
 */
package app.task;

import java.util.List;

import app.model.DownloadOption;
import app.model.MediaItem2;

/**
 * Where the page parsers and the found-media store report to: one listener for the app (set by DownloadScanner).
 * instance is set with the listener, so it tells whether the app's download wiring runs.
 */
public class DownloadCallbacks {
    public static DownloadListener listener;
    public static DownloadCallbacks instance;

    /**
     * A later call replaces both fields; passing null clears listener but still sets instance.
     */
    public void setListener(DownloadListener downloadListener) {
        listener = downloadListener;
        instance = this;
    }

    public interface DownloadListener {
        /** The media found on a page (fromWebview: found while the page was shown). */
        void onLinksFound(String pageUrl, List<MediaItem2> list, boolean fromWebview);

        /** The report of a parse: how many links were found, and why or what when none. */
        void onReport(String url, int count, String reason, String json);

        /** The file name for an item that has none. */
        String resolveFileName(MediaItem2 item);

        /** An item got its size, type or date. */
        void onLinkUpdated(MediaItem2 item);

        /** A list of remote config for the parsers. */
        List<String> getConfigList();

        void onParseStarted(String url);

        void onParseFinished(String url, boolean success, DownloadOption option);
    }
}
