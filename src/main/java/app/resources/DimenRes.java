/*
 * Exposes two dimension resource ids, the width and the margin used for the download dialog.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class DimenRes {
    public static final int DIALOG_WIDTH = R.dimen.download_dialog_width;
    public static final int DIALOG_MARGIN = R.dimen.download_dialog_margin;
}
