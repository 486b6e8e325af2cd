/*
 * Names the accent and white color ids. SURFACE shares its color with AttrIds.statusBarColor.
 */
package app.resources;

import all.video.downloader.allvideodownloader.R;

public final class ColorRes {
    public static final int ACCENT = R.color.browser_accent;
    public static final int SURFACE = R.color.white;
}
