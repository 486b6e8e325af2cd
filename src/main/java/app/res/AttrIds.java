/*
 * Maps color and drawable ids of the generated R class to constants. statusBarColor refers to the
 * same white color as ColorRes.SURFACE.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class AttrIds {
    public static final int loading_background = R.color.loading_background;
    public static final int thumbnailPlaceholder = R.drawable.files_thumb_placeholder;
    public static final int mainStatusBarColor = R.color.browser_primary_dark;
    public static final int statusBarColor = R.color.white;
}
