/*
 * Routes DownloadTask notification callbacks to DownloadNotificationManager with the app context
 * from FileDownloadHelper. refreshNotification posts without the foreground check, updateState
 * goes through it, and showCompleted does nothing.
 */
package app.download;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import app.util.DownloadTask;

public class NotificationDispatcher extends DownloadTask {

    private static NotificationDispatcher instance;

    public static NotificationDispatcher getInstance() {
        if (instance == null) {
            instance = new NotificationDispatcher();
        }
        return instance;
    }

    @Override
    public void refreshNotification(TransferTask task) {
        DownloadNotificationManager.getInstance().refresh(FileDownloadHelper.getAppContext(), task);
    }

    @Override
    public void updateState(TransferTask task) {
        DownloadNotificationManager.getInstance().show(FileDownloadHelper.getAppContext(), task);
    }

    @Override
    public void showCompleted(Context context, TransferTask task) {

    }
}
