/*
 * Gathers three string resource ids. NOTIFY_TITLE is bound to the more_apps_title string, so
 * editing that string changes this title.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int NOTIFY_TITLE = R.string.more_apps_title;
    public static final int cancel = R.string.cancel;
    public static final int STORAGE_SUMMARY = R.string.download_storage_summary;
}
