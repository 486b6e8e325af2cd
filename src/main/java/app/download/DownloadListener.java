/*
 * Adapts FileDownloader's large-file listener to the app. Each of its callbacks turns the
 * BaseDownloadTask into its TransferTask with TransferTask.of, then calls the matching abstract
 * method with the long byte counts. The wrapper is cached inside the task, so a subclass receives
 * the same TransferTask object in every callback of one task and can compare or key by it.
 * Subclasses implement only the on* methods.
 */
package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

/**
 * A FileDownloader listener that hands each callback on with the task's TransferTask.
 */
public abstract class DownloadListener extends FileDownloadLargeFileListener {

    /**
     * The task finished successfully.
     */
    protected abstract void onComplete(TransferTask task);

    /**
     * The task stopped with an error. The throwable is the cause FileDownloader reported, which
     * TransferTask.getErrorType also sorts into types.
     */
    protected abstract void onFailure(TransferTask task, Throwable throwable);

    /** The task began to run. */
    protected abstract void onStarted(TransferTask task);

    /** The same task is running already: only its state is shown again. */
    protected abstract void onWarn(TransferTask task);

    /** The server answered: the total, and whether the download continues a partial file. */
    protected abstract void onConnected(TransferTask task, String etag, boolean isContinue, long soFarBytes,
                                        long totalBytes);

    /** The task was paused. */
    protected abstract void onPaused(TransferTask task, long soFarBytes, long totalBytes);

    /**
     * The task was queued and is waiting to start; the counts are the ones known at that point.
     */
    protected abstract void onPending(TransferTask task, long soFarBytes, long totalBytes);

    /**
     * Called repeatedly while bytes arrive, no more often than the task's progress interval
     * allows.
     */
    protected abstract void onProgress(TransferTask task, long soFarBytes, long totalBytes);

    /** A failed connection is tried again (retryingTimes counts the tries). */
    protected abstract void onRetry(TransferTask task, Throwable throwable, int retryingTimes, long soFarBytes);

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // TransferTask.of creates the wrapper here if the task was made without
        // DownloadEngine.create and so was never wrapped.
        onPending(TransferTask.of(task), soFarBytes, totalBytes);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        onStarted(TransferTask.of(task));
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes,
                             long totalBytes) {
        onConnected(TransferTask.of(task), etag, isContinue, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        onProgress(TransferTask.of(task), soFarBytes, totalBytes);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
        onRetry(TransferTask.of(task), ex, retryingTimes, soFarBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        onComplete(TransferTask.of(task));
    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        onPaused(TransferTask.of(task), soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        onFailure(TransferTask.of(task), e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        onWarn(TransferTask.of(task));
    }
}
