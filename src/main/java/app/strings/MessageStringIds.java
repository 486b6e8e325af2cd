/*
 * Exposes the notification permission settings message string id.
 */
package app.strings;

import all.video.downloader.allvideodownloader.R;

public final class MessageStringIds {
    public static final int notificationPermissionMessage = R.string.download_permission_settings_message;
}
