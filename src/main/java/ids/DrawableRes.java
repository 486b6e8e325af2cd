/*
 * Exposes R.drawable.download_notification_icon as the constant NOTIFICATION_ICON.
 */
package ids;

import all.video.downloader.allvideodownloader.R;

public final class DrawableRes {
    public static final int NOTIFICATION_ICON = R.drawable.download_notification_icon;
}
