/*
 * Exposes the InputDialog style id of the generated R class as inputDialog.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class StyleIds {
    public static final int inputDialog = R.style.InputDialog;
}
