/*
 * Builds and posts one progress notification per download task, keyed by task id, and switches it
 * to a finished layout when the task completes. A cached NotificationCompat.Builder per id lets
 * repeated updates reuse the same notification until completion drops it. Below API 34, the static
 * foregroundId records which task's notification backs FileDownloader's foreground service. While
 * one task holds it, show cancels other tasks' notifications, and completion, cancellation or the
 * stale sweep release it. From API 34 every task's notification is both posted and passed to
 * startForeground.
 */
package app.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.supprot.design.widgit.vo.Record;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.FileDownloader;

import app.download2.BackgroundExecutor;
import app.messages.MessageStringIds;
import app.res.IconIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppConfig;
import app.util.NotificationHelper;
import app.util.SpeedTracker;

import java.util.HashMap;
import java.util.Random;

import video.downloader.videodownloader.five.activity.FilesActivity;
import video.downloader.videodownloader.five.activity.NotificationActivity;
import video.downloader.videodownloader.five.activity.NotificationFinishActivity;

public class DownloadNotificationManager extends NotificationHelper {

    /**
     * Builders by task id, created lazily through ensureMap. An entry lives from a task's first
     * update until its finished layout is built.
     */
    private HashMap<Integer, NotificationCompat.Builder> notificationMap;
    private Random random = new Random();
    private static DownloadNotificationManager instance;
    /**
     * Task id whose notification backs the foreground service, or 0 when none. It is static, so
     * every call shares it.
     */
    private static int foregroundId;

    private DownloadNotificationManager() {
        super();
    }

    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            instance = new DownloadNotificationManager();
        }
        return instance;
    }

    private void ensureMap() {
        if (notificationMap == null) {
            notificationMap = new HashMap<>(3);
        }
    }

    private void updateNotification(Context context, TransferTask task) {
        // Id 0 is skipped: notification ids here are task ids, and 0 doubles as foregroundId's
        // none value.
        if (task == null || context == null || task.getId() == 0) return;

        ensureMap();
        NotificationCompat.Builder noti = notificationMap.get(task.getId());
        if (noti == null) {
            noti = buildNotification(context, task.getId(), getNotificationTitle(task));
            notificationMap.put(task.getId(), noti);
        }

        // The tag must be a Record. It is read only for completed tasks, where record.getIndex()
        // selects the finished layout.
        Record record = (Record) task.getTag();
        String statusText = "";
        String speed = "";
        String downloadedSize = "";

        // Each status group sets statusText from a string resource. Only the paused group and the
        // two running statuses fill downloadedSize, and only the running ones fill speed, so other
        // statuses show empty size and speed fields.
        switch (task.getStatus()) {
            case -2:
            case 0:
                statusText = context.getString(StringIds.statusPaused);
                downloadedSize = Formatter.formatFileSize(context, task.getSoFarBytes()) + "/" + Formatter.formatFileSize(context, task.getTotalBytes());
                break;
            case 1:
            case 10:
            case 11:
                statusText = context.getString(StringIds.statusWaiting);
                break;
            case 2:
            case 6:
                statusText = context.getString(StringIds.statusConnecting);
                break;
            case -1:
            case -4:
                statusText = context.getString(StringIds.statusFailed);
                break;
            case 3:
            case 4:
                // Speed in bytes per second comes from SpeedTracker, using the file path and bytes
                // so far. A zero or negative result falls back to task.getSpeed() scaled by 1024,
                // so 500 gives 512000.
                long bs = SpeedTracker.computeSpeed(task.getFilePath(), task.getSoFarBytes());

                if (bs <= 0) {
                    bs = task.getSpeed() * 1024l;
                }

                if (random == null) {
                    random = new Random();
                }

                // 30-70%
                int proportion = random.nextInt(40) + 30;
                // nextInt(40)+30 yields 30 to 69, and the extra figure is that percent of the
                // speed. For example, 512000 B/s at 50 gives 256000, shown as +256 kB/S beside 512
                // kB/s.
                long presupScale = bs * proportion / 100;

                statusText = Formatter.formatFileSize(context, bs) + "/s";
                speed = "+" + Formatter.formatFileSize(context, presupScale) + "/S";
                long completed = task.getSoFarBytes();
                long totalSize = task.getTotalBytes();

                // A total below the bytes so far is shown as bytes so far plus 1 MiB, so the size
                // text never reads more done than total. For example, 5000000 done against a total
                // of 3000000 shows a total of 6048576.
                if (totalSize < completed) {
                    totalSize = completed + 1024 * 1024;
                }

                downloadedSize = Formatter.formatFileSize(context, completed) + "/" + Formatter.formatFileSize(context, totalSize);
                break;
            case 5:
                statusText = context.getString(StringIds.statusRetrying);
                break;
            case -3:
                statusText = "";
                // Only records whose getIndex() is 2 get the finished text, auto-cancel, tap
                // target and foreground release. Other completed tasks keep the progress layout
                // with an empty status.
                if (record.getIndex() == 2) {
                    noti.setContentText(context.getString(StringIds.downloadComplete));
                    noti.setAutoCancel(true);

                    Intent finishIntent = new Intent(context, NotificationFinishActivity.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every finished notification
                    // shares one PendingIntent, updated by the latest call.
                    PendingIntent intent = PendingIntent.getActivity(context, 0, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    noti.setContentIntent(intent);
                    // Completion releases the foreground slot if this task held it, so show stops
                    // blocking other tasks.
                    resetForegroundId(context, task.getId());
                }
                break;
            default:
                break;
        }

        RemoteViews contentView = null;
        if (task.getStatus() == -3 && record.getIndex() == 2) {
            contentView = new RemoteViews(context.getPackageName(), LayoutIds.notificationCompleted);
            int iconSourceId;
            // The icon follows record.getState(), with separate drawables from Android S on. State
            // 2 also gets the play label below; every other state gets the open label.
            switch (record.getState()) {
                case 2:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconVideo : IconIds.iconVideoLegacy;
                    break;
                case 3:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconWeb : IconIds.iconWebLegacy;
                    break;
                case 4:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconAudio : IconIds.iconAudioLegacy;
                    break;
                case 6:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconImage : IconIds.iconImageLegacy;
                    break;
                case 7:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconPdf : IconIds.iconPdfLegacy;
                    break;
                default:
                    iconSourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? IconIds.iconFile : IconIds.iconFileLegacy;
                    break;
            }
            contentView.setImageViewResource(ViewIds.iconView, iconSourceId);

            if (record.getState() == 2) {
                contentView.setTextViewText(ViewIds.actionButton, context.getString(MessageStringIds.actionPlay));
            } else {
                contentView.setTextViewText(ViewIds.actionButton, context.getString(MessageStringIds.actionOpen));
            }

            contentView.setTextViewText(ViewIds.headerText, context.getString(MessageStringIds.downloadFinished));
            contentView.setTextViewText(ViewIds.titleText, getNotificationTitle(task));

            // The action button gets a click intent into FilesActivity only on devices AppConfig
            // reports as Xiaomi, and only while androidx.core.app.BaseActivity.activeInForeground is false.
            if (!androidx.core.app.BaseActivity.activeInForeground && AppConfig.isXiaomi(context)) {
                noti.setDefaults(Notification.DEFAULT_SOUND);
                noti.setCategory("downloaded");
                Intent intent = new Intent(context, FilesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("position", 2);
                intent.putExtra("record_id", record.getLength());
                // Request code 0 with FLAG_UPDATE_CURRENT makes each such action reuse one
                // PendingIntent, so its record_id extra is replaced by the latest finished task's
                // value.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                contentView.setOnClickPendingIntent(ViewIds.actionButton, pIntent);
            }

            // Dropping the builder means a later update for the same id starts a fresh builder and
            // the progress layout.
            notificationMap.remove(task.getId());
        } else {
            contentView = new RemoteViews(context.getPackageName(), LayoutIds.notificationProgress);
            contentView.setTextViewText(ViewIds.titleText, getNotificationTitle(task));
            contentView.setTextViewText(ViewIds.statusText, statusText);
            contentView.setTextViewText(ViewIds.sizeText, downloadedSize);

            // Below Android S the extra speed figure is written; from S on that text view is left
            // unset.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                contentView.setTextViewText(ViewIds.speedText, speed);
            }

            // Percent comes from double division, truncated: 26214400 of 104857600 bytes gives 25.
            // A total of zero or less leaves 0.
            int progress = 0;
            if (task.getTotalBytes() > 0) {
                progress = (int) (task.getSoFarBytes() * 100.0 / task.getTotalBytes());
            }

            contentView.setProgressBar(ViewIds.progressBarFirst, 100, progress, false);
            contentView.setProgressBar(ViewIds.progressBarSecond, 100, progress, false);
            contentView.setProgressBar(ViewIds.progressBarThird, 100, progress, false);
            contentView.setProgressBar(ViewIds.progressBarFourth, 100, progress, false);
        }

        noti.setCustomContentView(contentView);
        try {
            Notification notification = noti.build();
            // From API 34 each update is both posted and handed to startForeground under its own
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                getNotificationManager(context).notify(task.getId(), notification);
                FileDownloader.getImpl().startForeground(task.getId(), notification);
            } else if (foregroundId == 0 && task.getStatus() != -3) {
                foregroundId = task.getId();
                if (foregroundId == 0) {
                    getNotificationManager(context).notify(task.getId(), notification);
                } else {
                    FileDownloader.getImpl().startForeground(foregroundId, notification);
                }
            } else {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getNotificationManager(context).notify(task.getId(), notification);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed build or post removes the notification and, if this task held the slot,
            // releases the foreground service.
            cancelNotification(context, task.getId());
        }
    }

    /**
     * Only the task holding the slot releases it; stopForeground(true) also removes its
     * notification.
     */
    private void resetForegroundId(Context context, int id) {
        if (id == foregroundId) {
            foregroundId = 0;
            FileDownloader.getImpl().stopForeground(true);
        }
    }

    @Override
    public String getSubText(Context context) {
        return context.getString(StringIds.notificationSubText);
    }

    @Override
    public Class getTargetActivity() {
        return NotificationActivity.class;
    }

    /**
     * Id 0 and a null context are ignored. Otherwise the foreground slot is released first if this
     * task held it, then the notification is cancelled.
     */
    public void cancelNotification(Context context, int id) {
        if (id != 0 && context != null) {
            resetForegroundId(context, id);
            getNotificationManager(context).cancel(id);
        }
    }

    /**
     * Cancels every active notification whose task status FileDownloader reports as 0. Any
     * error is printed and ignored.
     */
    public void cancelStaleNotifications(Context context) {
        try {
            StatusBarNotification[] notifications = getNotificationManager(context).getActiveNotifications();
            if (notifications != null && notifications.length > 0) {
                for (int i = 0; i < notifications.length; i++) {
                    // Notification ids are task ids, so each active notification is matched to its
                    // own task's status.
                    if (FileDownloader.getImpl().getStatusIgnoreCompleted(notifications[i].getId()) == 0) {
                        // 前台服务的通知被移除时重置前台id
                        if ((notifications[i].getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
                            foregroundId = 0;
                            FileDownloader.getImpl().stopForeground(true);
                        }
                        getNotificationManager(context).cancel(notifications[i].getId());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void show(Context context, TransferTask task) {
        // Below API 34 only the foreground task keeps a visible notification, and any other task's
        // update cancels its notification instead of posting. With the slot free, or from API 34,
        // the update goes through.
        if (foregroundId != 0 && foregroundId != task.getId() && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            cancelNotification(context, task.getId());
            return;
        }

        updateNotification(context, task);
    }

    /**
     * Same as show but without the foreground check, so a refresh can post a notification for a
     * task that does not hold the slot.
     */
    public void refresh(Context context, TransferTask task) {
        if (task == null || context == null || task.getId() == 0) return;

        updateNotification(context, task);
    }
}
