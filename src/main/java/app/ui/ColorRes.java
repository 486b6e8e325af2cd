/*
 * Constant colour resource ids for a successful and a failed download, read from the app's R
 * class.
 */
package app.ui;

import all.video.downloader.allvideodownloader.R;

public final class ColorRes {
    public static final int COLOR_SUCCESS = R.color.download_success;
    public static final int COLOR_ERROR = R.color.files_error;
}
