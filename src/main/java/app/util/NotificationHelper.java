/*
 * Base class for transfer notifications: subclasses supply the subtext and the activity that a tap
 * opens. This class handles channel setup, the choice of title and the builder defaults.
 * buildNotification calls createChannels first. On API 26 and later that registers a
 * low-importance and a high-importance channel once per helper instance. It then returns a
 * NotificationCompat.Builder bound to a channel id from StringDecryptor. The NotificationManager
 * is looked up once and cached per instance.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.download.TransferTask;
import ids.DrawableRes;
import app.res.StringDecryptor;

public abstract class NotificationHelper {

     /**
      * Filled lazily by getNotificationManager and reused by createChannels.
      */
     private NotificationManager notificationManager;
     /**
      * Per-instance guard, so each helper registers its channels at most once.
      */
     private boolean channelsCreated;


    public String getNotificationTitle(TransferTask task) {
        // Assumes getRecord returns a Record or null; another type would throw ClassCastException
        // here. A null record or an empty decoded file name falls back to the task's default
        // title.
        Record record = (Record) task.getRecord();
        if (record != null && !TextUtils.isEmpty(record.getDecodedFileName())) {
            return record.getDecodedFileName();
        } else {
            return task.getDefaultTitle();
        }
    }

    public NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(StringDecryptor.decrypt
                    ("", ""));
        }
        return notificationManager;
    }

    public void createChannels(Context context) {
        // Notification channels do not exist before API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        } else {
            if (channelsCreated) {
                return;
            }
            // Set before the channels are created, so any later call returns early even if the
            // creation below threw.
            channelsCreated = true;
        }
        final String LOW_IMPORTANCE_CHANNEL_ID = StringDecryptor.decrypt
                ("", "");

        final String DEFAULT_IMPORTANCE_CHANNEL_ID = StringDecryptor.decrypt("",
                "");

        NotificationManager notificationManager = getNotificationManager(context);

        NotificationChannel lowImportanceChannel = NotificationChannelFactory.newNotificationChannel(LOW_IMPORTANCE_CHANNEL_ID, StringDecryptor.decrypt
                        ("", ""),
                NotificationManager.IMPORTANCE_LOW);
        lowImportanceChannel.setDescription(StringDecryptor.decrypt
                ("", ""));
        // The low-importance channel is silenced, with no vibration and no notification light.
        lowImportanceChannel.enableVibration(false);
        lowImportanceChannel.enableLights(false);
        notificationManager.createNotificationChannel(lowImportanceChannel);

        NotificationChannel defaultImportanceChannel = NotificationChannelFactory.newNotificationChannel(DEFAULT_IMPORTANCE_CHANNEL_ID, StringDecryptor.decrypt
                        ("", ""),
                NotificationManager.IMPORTANCE_HIGH);
        defaultImportanceChannel.setDescription(StringDecryptor.decrypt("", ""));
        notificationManager.createNotificationChannel(defaultImportanceChannel);

    }

    public NotificationCompat.Builder buildNotification(Context context, int notificationId, String
            title) {
        createChannels(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                StringDecryptor.decrypt("", ""));
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(false);
        mBuilder.setDefaults(32);
        mBuilder.setSubText(getSubText(context));
        // Titles longer than 24 characters keep their first 24 characters plus a suffix from
        // StringDecryptor. Example: a 30-character name keeps characters 0 to 23 and drops the
        // last six.
        final int LENGTH = 24;
        String newTitle = title.length() > LENGTH ? (title.substring(0, LENGTH) + StringDecryptor.decrypt("",
                "")) : title;
        // Appending the current time makes each built notification its own group, so the system
        // does not bundle it with earlier ones.
        mBuilder.setGroup(context.getPackageName() + System.currentTimeMillis());
        mBuilder.setContentTitle(newTitle);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Intent intent = new Intent(context,getTargetActivity());
        // With request code 0 and FLAG_UPDATE_CURRENT, calls that target the same activity share
        // and update a single PendingIntent rather than creating new ones.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pi);
        mBuilder.setSmallIcon(DrawableRes.NOTIFICATION_ICON);

        return mBuilder;
    }

    public abstract String getSubText(Context context);

    public abstract Class getTargetActivity();
}
