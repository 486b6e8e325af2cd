/*
 * Constant string resource ids for the saved-file message and the failure message of a download.
 */
package app.ui;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int FILE_SAVED_FORMAT = R.string.download_file_saved;
    public static final int DOWNLOAD_FAILED = R.string.download_failed;
}
