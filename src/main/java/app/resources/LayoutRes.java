/*
 * Exposes the layout ids of the URL dialog, its alternative form and the rename dialog.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class LayoutRes {
    public static final int urlDialog = R.layout.url_dialog;
    public static final int urlDialogAlt = R.layout.url_dialog_alt;
    public static final int renameDialog = R.layout.rename_dialog;
}
