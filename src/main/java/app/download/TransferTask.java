/*
 * Wraps a FileDownloader BaseDownloadTask in fluent setters and read-only getters, with one
 * wrapper per task that TransferTask.of finds again. The setters return this, so a task can be
 * configured in one chain, turned into a queued task with asQueued, and then started by
 * DownloadEngine.start.
 */
package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;

import java.io.IOException;

/**
 * One FileDownloader task (BaseDownloadTask) under the names the download code uses. The wrapper is kept in the
 * task itself, so every callback of a task hands on the same TransferTask. Its tag is the task's Record.
 */
public class TransferTask {
    /** The key of the task's own tag that holds its wrapper. */
    private static final int WRAPPER_KEY = 1;

    private final BaseDownloadTask task;

    private TransferTask(BaseDownloadTask task) {
        this.task = task;
        // The wrapper registers itself under WRAPPER_KEY in the keyed tag store. That store is
        // separate from the plain tag that setTag and getRecord use, so the two never overwrite
        // each other.
        task.setTag(WRAPPER_KEY, this);
    }

    /** The wrapper of a FileDownloader task, made on first use. */
    public static TransferTask of(BaseDownloadTask task) {
        // If nothing sits under WRAPPER_KEY, or another kind of object does, a new wrapper is made
        // and takes that slot. Otherwise every call for the same task returns the same object.
        Object wrapper = task.getTag(WRAPPER_KEY);
        if (wrapper instanceof TransferTask) {
            return (TransferTask) wrapper;
        }
        return new TransferTask(task);
    }

    public BaseDownloadTask getTask() {
        return task;
    }

    public TransferTask setPath(String path) {
        task.setPath(path);
        return this;
    }

    public TransferTask setTag(Object tag) {
        task.setTag(tag);
        return this;
    }

    public TransferTask setWifiRequired(boolean wifiRequired) {
        task.setWifiRequired(wifiRequired);
        return this;
    }

    /** How often a failed connection is tried again before the task fails. */
    public TransferTask setRetryTimes(int times) {
        task.setAutoRetryTimes(times);
        return this;
    }

    /** The connect and read timeout of the engine's connections. */
    public TransferTask setTimeoutMs(int timeoutMs) {
        // Unlike the other setters, this one writes the engine-wide timeout. It therefore applies
        // to the next connection of every task, not only this one.
        DownloadEngine.getInstance().setTimeout(timeoutMs);
        return this;
    }

    /** The least time between two progress callbacks. */
    public TransferTask setProgressIntervalMs(int intervalMs) {
        task.setCallbackProgressMinInterval(intervalMs);
        return this;
    }

    public TransferTask addHeader(String name, String value) {
        task.addHeader(name, value);
        return this;
    }

    public TransferTask setListener(DownloadListener listener) {
        task.setListener(listener);
        return this;
    }

    /** The task as one of a queue, started by DownloadEngine.start with its listener. */
    public BaseDownloadTask.InQueueTask asQueued() {
        // This queued form is what DownloadEngine.start runs, together with the other tasks that
        // share its listener.
        return task.asInQueueTask();
    }

    public int getId() {
        return task.getId();
    }

    public String getUrl() {
        return task.getUrl();
    }

    public String getFilePath() {
        return task.getTargetFilePath();
    }

    public Object getTag() {
        return task.getTag();
    }

    /** The Record the task downloads. */
    public Object getRecord() {
        return task.getTag();
    }

    /** The FileDownloader status (FileDownloadStatus: -3 completed, -2 paused, -1 error, 3 progress...). */
    public byte getStatus() {
        return task.getStatus();
    }

    public long getSoFarBytes() {
        return task.getLargeFileSoFarBytes();
    }

    public long getTotalBytes() {
        return task.getLargeFileTotalBytes();
    }

    /** The speed in KB/s. */
    public int getSpeed() {
        return task.getSpeed();
    }

    /** The title of a task without a record: the name of its file. */
    public String getDefaultTitle() {
        return task.getFilename();
    }

    /** Why the task failed: 1 it waits for Wi-Fi, 2 the connection failed, 0 anything else. */
    public int getErrorType() {
        // A network-policy exception, which FileDownloader raises when Wi-Fi is required but
        // absent, gives 1.
        Throwable cause = task.getErrorCause();
        if (cause instanceof FileDownloadNetworkPolicyException) {
            return 1;
        }
        // FileDownloader's own IOException subclasses are recognised by the com.liulishuo. prefix
        // and fall to 0. Only IOExceptions from other code, such as java.net errors, count as type
        // 2.
        if (cause instanceof IOException && !cause.getClass().getName().startsWith("com.liulishuo.")) {
            return 2;
        }
        return 0;
    }
}
