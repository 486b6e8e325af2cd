/*
 * Exposes drawable ids from the generated R class for the bookmark, thumbnail, file-list and toast
 * images.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class DrawableIds {
    public static final int bookmarkEmpty = R.drawable.bookmark_empty;
    public static final int thumbPlaceholder = R.drawable.thumb_placeholder;
    /**
     * These five constants all point at drawables of the files_ group, whatever their own prefix.
     */
    public static final int img_empty = R.drawable.files_empty;
    public static final int ic_delete = R.drawable.files_delete;
    public static final int ic_exit_selection = R.drawable.files_close;
    public static final int ic_more = R.drawable.files_more;
    public static final int ic_select_all = R.drawable.files_select_all;
    public static final int toastIcon = R.drawable.download_toast_icon;
}
