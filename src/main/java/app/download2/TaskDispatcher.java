/*
 * Holds a process-wide application Context and turns three kinds of requests into work items on
 * the shared TaskQueue. The three kinds are a URL vetted by a DownloadChecker, a local file that
 * already exists, and a DownloadTask the checker accepts. Each enqueue method returns true only
 * when it added an item and false for rejected or incomplete input. The nested interfaces only
 * declare factory and callback shapes used elsewhere.
 */
package app.download2;

import check.DownloadChecker;
import chunk.ChunkRequest;
import model.DownloadTask;
import net.UrlConnection;
import queue.TaskFactory;
import queue.TaskQueue;
import source.FileSource;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class TaskDispatcher {
    /**
     * Static so any class can reach it through getAppContext; it stays null until setAppContext is
     * called.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean enqueueUrlTask(int taskId, long fileSize, String url, String filePath, DownloadChecker checker) {
        if (filePath == null || url == null) {
            return false;
        }

        // A non-zero result is both the go-ahead and the first value of the ChunkRequest; zero
        // means nothing is queued.
        int valid = checker.check(url, taskId);
        if (valid != 0) {
            TaskQueue.getInstance().add(TaskFactory.createChunkTask(taskId, fileSize, new ChunkRequest(valid, url, filePath)));
            return true;
        }

        return false;
    }

    public static boolean enqueueFileTask(int taskId, String filePath, boolean skipExisting, boolean isPartial) {
        // When skipExisting is true the method returns false before the path is even checked.
        if (skipExisting) {
            return false;
        }

        if (filePath == null) {
            return false;
        }

        File targetFile = new File(filePath);
        // A path that does not exist yet returns false; only files already on disk become file
        // tasks.
        if (targetFile.exists()) {
            TaskQueue.getInstance().add(TaskFactory.createFileTask(taskId, targetFile, isPartial));
            return true;
        }

        return false;
    }

    public static boolean enqueueTask(int taskId, DownloadTask dlTask, DownloadChecker checker, boolean isPartial) {
        // The checker alone decides; the task's URL and path are read only after it accepts.
        if (checker.accepts(dlTask)) {
            TaskQueue.getInstance().add(TaskFactory.createDownloadTask(taskId, dlTask.getUrl(), dlTask.getPath(), isPartial));
            return true;
        }

        return false;
    }

    public interface UrlFactory {
        UrlConnection create(String url) throws MalformedURLException;
    }

    public interface FileTaskFactory {
        FileSource create(File file) throws IOException;
        boolean isReady();
    }

    public interface RangeCallback {
        int onResult(int rangeType, String rangeValue, String fallbackValue);
        int onError(String errorText, String fallbackValue);
    }

    public interface ProgressCallback {
        int onProgress(int progress, String url, String title, long size);
    }
}
