/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers must check
 * the SDK level first.
 */
package app.util;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

}
