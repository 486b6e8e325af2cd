package app.download;

import android.content.Context;

import app.download2.TaskDispatcher;
import app.task.DownloadTask;
import app.util.TaskNotifier;

public class NotificationDispatcher extends TaskNotifier {

    private static NotificationDispatcher instance;

    public static NotificationDispatcher getInstance() {
        if (instance == null) {
            instance = new NotificationDispatcher();
        }
        return instance;
    }

    @Override
    public void refreshNotification(DownloadTask task) {
        DownloadNotificationManager.getInstance().refresh(TaskDispatcher.getAppContext(), task);
    }

    @Override
    public void updateState(DownloadTask task) {
        DownloadNotificationManager.getInstance().show(TaskDispatcher.getAppContext(), task);
    }

    @Override
    public void showFailed(Context context, DownloadTask task) {

    }
}
