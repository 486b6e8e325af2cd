/*
 * Exposes the notification permission message string id.
 */
package app.sharedres;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int permissionMessage = R.string.download_permission_notify;
}
