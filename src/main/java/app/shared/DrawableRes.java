/*
 * Exposes the help icon drawable id of the generated R class.
 */
package app.shared;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int helpIcon = R.drawable.help_icon;
}
