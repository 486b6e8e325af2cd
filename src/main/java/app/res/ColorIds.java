/*
 * Exposes two color resource ids from the generated R class as named constants.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class ColorIds {
    public static final int homeNightBackground = R.color.home_night_background;
    public static final int toastColor = R.color.download_toast;
}
