/*
 * Drives download records through a shared download engine and reacts to each lifecycle callback
 * it reports. startDownload builds a transfer task from a record by choosing its URL, possibly
 * moving its directory and adding request headers, then attaches one shared listener and starts
 * the engine. The listener routes callbacks to private handlers. These post DownloadEvent on the
 * EventBus, keep wake-lock, pinned-list and speed bookkeeping per file path, and call the subclass
 * hooks updateState, refreshNotification and showCompleted. Failures can schedule delayed retries
 * with per-path backoff in a static map, or restart the record after changing its directory, retry
 * count or range JSON. Completion either hands the file to a TaskRunner created by reflection for
 * further processing or finishes through completeDownload, and onConvertFinished moves the
 * processed output into place.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.supprot.design.widgit.open_ad.AppOpenManager;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.backoff.BackoffState;
import org.greenrobot.eventbus.EventBus;
import app.device.OsInfo;
import app.download.DownloadEngine;
import app.download.DownloadListener;
import app.download.TransferTask;
import app.download2.AuthHeaderStore;
import app.download2.DownloadStore;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import app.download2.UrlRuleStore;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import events.DownloadEvent;
import app.event.DownloadEvent2;
import app.event.DownloadStatusEvent;
import app.log.AppLogger;
import app.model.DownloadOption;
import app.model.MediaItem2;
import app.records.RecordDao;
import app.res.StringDecryptor;
import app.support.SupportChecker;
import app.task.TaskRunner;
import app.ui.ColorRes;
import app.ui.MessageStringIds;
import app.webbridge.FlagChecker;
import app.widget.Toaster;

/**
 * Subclasses supply only the three UI hooks. The listener and backoff map are static and shared by
 * every instance, while the throttling timestamps and the retry handler belong to each instance.
 */
public abstract class DownloadTask {
    /**
     * Start of the current one-second window in onProgress; only the first progress callback after
     * the window ends posts a DownloadEvent and refreshes the wake-lock and pinned-list entries.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Start of the 350 ms window that throttles refreshNotification calls from onProgress.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Created once by getListener and reused for every task. Its callbacks call methods on the
     * DownloadTask.this captured at creation, so every download is reported through the instance
     * that first created it.
     */
    private static DownloadListener downloadListener;
    /**
     * Maps a file path to its last retry delay in seconds. nextBackoff adds entries; clearBackoff
     * removes them on progress, pause, completion and on failures where the record is still
     * available.
     */
    private static HashMap<String, BackoffState> backoffStates = new HashMap<>();
    /**
     * Built on the first scheduleRetry; the no-argument Handler constructor binds it to the looper
     * of the thread making that call.
     */
    private Handler retryHandler;

    /**
     * Used for the engine's warning callback: it only republishes the task state, with no cleanup.
     */
    private void notifyChanged(TransferTask task) {
        EventBus.getDefault().post(new DownloadEvent(task));
        updateState(task);
    }

    /**
     * After this, any retry message already queued finds no entry in hasBackoff and is ignored
     * when delivered.
     */
    public static void clearBackoffs() {
        if (backoffStates != null) {
            backoffStates.clear();
        }
    }

    /**
     * A null or empty path is ignored. Because progress calls this, a download that moves forward
     * starts again at an 8-second delay on its next failure.
     */
    public static void clearBackoff(String path) {
        if (backoffStates != null) {
            if (!TextUtils.isEmpty(path)) {
                backoffStates.remove(path);
            }
        }
    }

    /**
     * The delivered message carries the Record tag. It restarts the record only if its path still
     * has a backoff entry, so pausing, progressing or completing in the meantime cancels the
     * retry.
     */
    private void scheduleRetry(TransferTask task) {
        if (retryHandler == null) {
            retryHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Context context = FileDownloadHelper.getAppContext();
                    if (context != null) {
                        Record record = (Record) msg.obj;
                        if (record != null && hasBackoff(record.getAbsolutePath2(context))) {
                            final long timestamp = System.currentTimeMillis();
                            // A second time gate at delivery: the stored time from AppSettings is
                            // checked again because it may have changed during the delay.
                            if (timestamp > AppSettings.getInstance(context).getLastTime()) {
                                startDownload(FileDownloadHelper.getAppContext(), record);
                            }
                        }
                    }
                }
            };
        }
        if (retryHandler != null) {
            final long timestamp = System.currentTimeMillis();
            if (timestamp > AppSettings.getInstance(FileDownloadHelper.getAppContext()).getLastTime()) {
                // nextBackoff records the new delay before the size check. A retry that is too far
                // away is still counted, so later calls keep doubling.
                long timeout = nextBackoff(task.getFilePath());
                // Delays of one day (86,400,000 ms) or more are not scheduled. The 14th
                // consecutive call gives 8 × 2^13 = 65,536 s and is sent; the 15th gives 131,072
                // s, and neither it nor later calls are sent until the path's backoff is cleared.
                if (timeout < 86400000L) {
                    Message msg = Message.obtain();
                    msg.obj = task.getTag();
                    retryHandler.sendMessageDelayed(msg, timeout);
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", "") + timeout);
                }
            }
        }
    }

    /**
     * Handles one specific failure text on Android 11 and above. It picks a writable directory and
     * then either renames the file in place or moves the record there and restarts it.
     */
    private void relocateFile(Context context, Record record, TransferTask task, String errorMessage) {
        if (context == null || record == null || task == null) {
            return;
        }
        // Returns on an empty message, an older SDK or any other error text, so all other failures
        // leave the record untouched.
        if (TextUtils.isEmpty(errorMessage) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                !errorMessage.equals(StringDecryptor.decrypt("", ""))) {
            return;
        }
        ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                Build.MODEL + StringDecryptor.decrypt("", "") + OsInfo.getVersion());
        File targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                StringDecryptor.decrypt("", ""));
        File documentsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                StringDecryptor.decrypt("", ""));
        // Fall back from public Downloads to Documents, then to app-private storage
        if (!isWritableDir(targetDir)) {
            if (isWritableDir(documentsDir)) {
                targetDir = documentsDir;
            } else {
                // getExternalFilesDir returns null when shared storage is unavailable, which is
                // why the cache-directory path follows.
                targetDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (targetDir == null) {
                    targetDir = new File(context.getCacheDir().getAbsolutePath() +
                            StringDecryptor.decrypt("", ""));
                }
                // The results of mkdirs are not checked here; the comparison below and the
                // engine's own file handling deal with the directory as it ends up.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                    if (!targetDir.isDirectory()) {
                        targetDir.mkdirs();
                    }
                }
            }
        }
        // The record is already in the chosen directory, so changing the location would not help.
        // The file name is sanitized instead and saved with updateRecordKey, with no restart from
        // this branch.
        if (TextUtils.equals(record.getDirectory(), targetDir.getAbsolutePath())) {
            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                    Build.MODEL + StringDecryptor.decrypt("", "") + OsInfo.getVersion() +
                            StringDecryptor.decrypt("", "") + record.getDirectory() +
                            StringDecryptor.decrypt("", "") + record.getFileName());
            record.setFileName(DownloadHelper.sanitizeFileName(context, record.getFileName()));
            RecordDao.getInstance().updateRecordKey(context, record);
        } else {
            // The new directory is saved both in the record and as the app's download directory
            // setting, so later downloads use it as well.
            record.setDirectory(targetDir.getAbsolutePath());
            RecordDao.getInstance().updateRecordContent(context, record);
            AppSettings.getInstance(context).setDownloadDir(targetDir.getAbsolutePath());
            AppSettings.getInstance(context).save(context);
            // The engine id comes from the URL and task.getFilePath(), which is still the old
            // path. This resets the entry for the failed location, not the new one.
            DownloadEngine.getInstance().resetTask(
                    FileDownloadUtils.generateId(task.getUrl(), task.getFilePath()),
                    task.getFilePath());
            startDownload(FileDownloadHelper.getAppContext(), record);
        }
    }

    /**
     * Counts failures whose message UrlClassifier treats as special, at most four times per
     * record. On the third counted failure, if little has been downloaded, it marks the record
     * with error code 1 and restarts it. Error code 1 and a count of 4 keep this branch from
     * running again for that record.
     */
    private void handleRetryCount(Context context, Record record, TransferTask task, String errorMessage) {
        if (context == null || record == null || task == null) {
            return;
        }
        if (AppConfig.isRetryFallbackEnabled(context) && record.getErrorCode() != 1 && record.getRetryCount() < 4 &&
                UrlClassifier.isSpecialScheme(errorMessage)) {
            record.setRetryCount(record.getRetryCount() + 1);
            // The threshold is 1% of the total. For 1,000,000 total bytes it is 10,000.0, so 8,000
            // bytes restarts and 50,000 does not; a fourth failure then only raises the count to
            // 4. With a total of 0, only a download with no bytes qualifies.
            if (record.getRetryCount() == 3 && task.getSoFarBytes() <= (task.getTotalBytes() / 100.0f)) {
                record.setErrorCode(1);
                record.setRetryCount(4);
                RecordDao.getInstance().updateRecordContent(context, record);
                DownloadEngine.getInstance().resetTask(
                        FileDownloadUtils.generateId(task.getUrl(), task.getFilePath()),
                        task.getFilePath());
                startDownload(FileDownloadHelper.getAppContext(), record);
                ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""),
                        record.getName());
            }
        }
    }

    /**
     * Checks a directory by creating and deleting a probe file in it. It returns true unless an
     * exception is thrown, so a false result from createNewFile, such as when the probe already
     * exists, still counts as writable.
     */
    private boolean isWritableDir(File dir) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }
            File file = new File(dir.getAbsolutePath(),
                    StringDecryptor.decrypt("", ""));
            file.createNewFile();
            file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Success bookkeeping shared by completeDownload and the partial-file recovery in onFailure.
     * It reports the record, optionally media-scans the file, updates counters, marks the stored
     * status 2 and notifies the user by event or toast.
     */
    private void onSuccess(TransferTask task) {
        final Context context = FileDownloadHelper.getAppContext();
        if (context != null) {
            Record record = (Record) task.getTag();
            ReportHelper.reportRecord(context, record, 1);
            if (AppSettings.getInstance(context).isAutoSync()) {
                AppUtils.scanMediaFile(context, task.getFilePath());
            }
            AppSettings.getInstance(context).setDownloadCount(AppSettings.getInstance(context).getDownloadCount() + 1);
            // Records with no MIME type increase the AppSettings badge count; others increase the
            // SettingsStore text-zoom value. Only AppSettings is saved on the next line.
            if (TextUtils.isEmpty(record.getMimeType())) {
                AppSettings.getInstance(context).setBadgeCount(AppSettings.getInstance(context).getBadgeCount() + 1);
            } else {
                SettingsStore.getInstance(context).setTextZoom(SettingsStore.getInstance(context).getTextZoom() + 1);
            }
            AppSettings.getInstance(context).save(context);

            // The stored status is keyed by record.getLength(), the same key used for statuses 1,
            // 4 and 5 elsewhere. Status 2 here matches the in-memory index set below.
            RecordDao.getInstance().updateStatusAndTime(context, record.getLength(), 2);
            if (AppConfig.isEventEnabled(FileDownloadHelper.getAppContext())) {
                EventBus.getDefault().post(new DownloadEvent2(record));
            } else {
                Toaster.makeText(context, context.getString(MessageStringIds.FILE_SAVED_FORMAT, record.getFileName()),
                        null, context.getResources().getColor(ColorRes.COLOR_SUCCESS),
                        Toast.LENGTH_LONG, false, true).show();
            }
            ReportHelper.reportOpen(context);

            record.setIndex(2);
            // 3 × 1024 × 1024 = 3,145,728 bytes; only files smaller than this are reported by
            // reportSixChunks.
            if (task.getTotalBytes() < 3 * 1024 * 1024L) {
                ReportHelper.reportSixChunks(context, record.getName(), record.getCover());
            }
        }
    }

    /**
     * Maps engine callbacks to handlers: started to onQueued, connected to onStarted, paused to
     * onFinished, retry to onFailedWithCode, warn to notifyChanged. Pending, progress and failure
     * go to the handlers with the same names.
     */
    private DownloadListener getListener() {
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                @Override
                protected void onComplete(TransferTask task) {
                    Record record = (Record) task.getTag();
                    // Index 3 marks the first stage, downloaded from record.getContent(). The
                    // record is set to index 1 and the file renamed by a substring replacement. If
                    // the rename works, startDownload fetches the next stage from
                    // record.getCover(), since the index is no longer 3.
                    if (record.getIndex() == 3) {
                        record.setIndex(1);
                        RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(),
                                record.getLength(), 1);
                        updateState(task);
                        EventBus.getDefault().post(new DownloadEvent(task));
                        String filePath = task.getFilePath();
                        String destPath = filePath.replace(
                                StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                        try {
                            if (new File(filePath).renameTo(new File(destPath))) {
                                // The finished task's wake-lock entry is removed before
                                // startDownload registers a new task under the same path.
                                WakeLockTaskManager.getInstance().removeTask(task.getFilePath());
                                startDownload(FileDownloadHelper.getAppContext(), record);
                                // If the rename fails or throws, the first-stage file is completed
                                // as a normal download below.
                                return;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        DownloadTask.this.completeDownload(task);
                        return;
                    }
                    // A known total that differs from the stored one is saved in the record's
                    // lastModified field.
                    if (task.getTotalBytes() > 0 && task.getTotalBytes() != record.getLastModified()) {
                        record.setLastModified(task.getTotalBytes());
                        RecordDao.getInstance().updateRecordContent(FileDownloadHelper.getAppContext(),
                                record);
                    }
                    // Records with content need processing. The descriptor joins the file path and
                    // two paths derived from it. When AppOpenManager.f is set, a TaskRunner runs
                    // on it at once; otherwise the record is parked at index 5 with a status
                    // event.
                    if (!TextUtils.isEmpty(record.getContent())) {
                        String filePath = task.getFilePath();
                        String fv = filePath.replace(StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                        String fd = filePath.replace(StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                        String descr = StringDecryptor.decrypt("", "") +
                                filePath +
                                StringDecryptor.decrypt("", "") + fv +
                                StringDecryptor.decrypt("", "") + fd;
                        try {
                            if (AppOpenManager.f) {
                                record.setIndex(4);
                                // The size field holds the start time of processing. startDownload
                                // compares it with the current time to treat index 4 as still
                                // running for ten minutes.
                                record.setSize(System.currentTimeMillis());
                                RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(),
                                        record.getLength(), 4);
                                EventBus.getDefault().post(new DownloadEvent(task));
                                // The class is resolved at run time and needs a public no-argument
                                // constructor and the TaskRunner type. Any failure here is caught
                                // below and falls back to completeDownload, so the raw file is
                                // still delivered.
                                TaskRunner taskRunner =
                                        (TaskRunner) Class.forName(
                                                        StringDecryptor.decrypt("", ""))
                                                .getConstructor().newInstance();
                                taskRunner.run(descr, task);
                                ReportHelper.recordEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                                AppLogger.getInstance().logError(FileDownloadHelper.getAppContext(),
                                        StringDecryptor.decrypt("", "") +
                                                record.getName());
                            } else {
                                record.setIndex(5);
                                RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(),
                                        record.getLength(), 5);
                                EventBus.getDefault().post(new DownloadStatusEvent());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            DownloadTask.this.completeDownload(task);
                        }
                    } else if (record.requiresProcessing()) {
                        String filePath = task.getFilePath();
                        String fv = filePath.replace(StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", ""));
                        String descr = StringDecryptor.decrypt("", "") +
                                filePath +
                                StringDecryptor.decrypt("", "") + fv;
                        try {
                            if (AppOpenManager.f) {
                                record.setIndex(4);
                                record.setSize(System.currentTimeMillis());
                                RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(),
                                        record.getLength(), 4);
                                EventBus.getDefault().post(new DownloadEvent(task));
                                TaskRunner taskRunner =
                                        (TaskRunner) Class.forName(
                                                        StringDecryptor.decrypt("", ""))
                                                .getConstructor().newInstance();
                                taskRunner.run(descr, task);
                                ReportHelper.recordEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                                AppLogger.getInstance().logError(FileDownloadHelper.getAppContext(),
                                        StringDecryptor.decrypt("", "") +
                                                record.getName());
                            } else {
                                record.setIndex(5);
                                RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(),
                                        record.getLength(), 5);
                                EventBus.getDefault().post(new DownloadStatusEvent());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            DownloadTask.this.completeDownload(task);
                        }
                    } else {
                        // Plain downloads with nothing to process finish directly.
                        DownloadTask.this.completeDownload(task);
                    }
                }

                @Override
                protected void onFailure(TransferTask task, Throwable throwable) {
                    DownloadTask.this.onFailure(task, throwable);
                }

                @Override
                protected void onStarted(TransferTask task) {
                    DownloadTask.this.onQueued(task);
                }

                @Override
                protected void onWarn(TransferTask task) {
                    DownloadTask.this.notifyChanged(task);
                }

                @Override
                protected void onConnected(TransferTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                    // The isContinue flag is passed on as the second argument of onStarted.
                    DownloadTask.this.onStarted(task, isContinue);
                }

                @Override
                protected void onPaused(TransferTask task, long soFarBytes, long totalBytes) {
                    // A pause runs the full per-path cleanup in onFinished, including clearing the
                    // backoff, so a queued retry for that path is dropped.
                    DownloadTask.this.onFinished(task);
                }

                @Override
                protected void onPending(TransferTask task, long expectedBytes, long offset) {
                    DownloadTask.this.onPending(task);
                }

                @Override
                protected void onProgress(TransferTask task, long downloadedBytes, long totalBytes) {
                    DownloadTask.this.onProgress(task, downloadedBytes, totalBytes);
                }

                @Override
                protected void onRetry(TransferTask task, Throwable throwable, int retryingTimes, long soFarBytes) {
                    // retryingTimes arrives as the code; only the value 1 schedules a backoff
                    // retry.
                    DownloadTask.this.onFailedWithCode(task, retryingTimes);
                }
            };
        }
        return downloadListener;
    }

    /**
     * Called from onFinished, completeDownload and, at most every 350 ms, from onProgress.
     */
    public abstract void refreshNotification(TransferTask task);

    /**
     * Called when the state changes: queued, started, pending, warned, retried, failed, and when
     * the first stage of an index-3 record finishes.
     */
    public abstract void updateState(TransferTask task);

    /**
     * Called once per completeDownload, after the completion counters are saved, and only when the
     * app context is non-null.
     */
    public abstract void showCompleted(Context context, TransferTask task);

    // Retry delay per path: starts at 8 seconds and doubles on each call
    private long nextBackoff(String key) {
        // Recreates the map if it is null, so later puts do not fail.
        if (backoffStates == null) {
            backoffStates = new HashMap<>();
        }
        if (!TextUtils.isEmpty(key)) {
            BackoffState state = backoffStates.get(key);
            long seconds;
            if (state == null) {
                state = new BackoffState();
                backoffStates.put(key, state);
                seconds = 8;
            } else {
                // For example, a stored 16 becomes 32 and 32,000 ms is returned.
                seconds = state.getDelay() * 2;
            }
            // Guards against overflow: if the millisecond value wraps to zero or below, the delay
            // returns to 8 s.
            if (seconds * 1000L <= 0L) {
                seconds = 8;
            }
            state.setDelay(seconds);
            return seconds * 1000L;
        }
        // An empty key records nothing, so hasBackoff is false for it and the handler ignores any
        // retry for it.
        return 8 * 1000L;
    }

    private boolean hasBackoff(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return backoffStates != null && backoffStates.containsKey(key);
        }
    }

    // Stores the common prefix of the array entries separately and keeps only their suffixes
    private void resolveJsonRanges(Record record) {
        // Works only when the cover parses as JSON and has no stored prefix yet. It needs an array
        // with at least two entries; a missing array or a single entry throws and is caught below.
        if (record.hasCover()) {
            try {
                JSONObject jsonObject = new JSONObject(record.getCover());
                String ranges = jsonObject.optString(StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(ranges)) {
                    JSONArray array = jsonObject.optJSONArray(StringDecryptor.decrypt("", ""));
                    String part = array.getString(0);
                    String second = array.getString(1);
                    if (part.startsWith(StringDecryptor.decrypt("", ""))) {
                        // Searches from the last separator backward for the longest prefix of the
                        // first entry that the second entry also starts with. For example, with
                        // separator S, the entries aSbSc and aSbSd give the prefix aSbS.
                        int index = part.lastIndexOf(StringDecryptor.decrypt("", ""));
                        // The loop stops at index 0, so a separator at the start never forms a
                        // prefix. Each prefix includes its separator (index + 1).
                        while (index > 0) {
                            String prefix = part.substring(0, index + 1);
                            if (second.startsWith(prefix)) {
                                ranges = prefix;
                                break;
                            }
                            index = part.lastIndexOf(StringDecryptor.decrypt("", ""), index - 1);
                        }
                        if (!TextUtils.isEmpty(ranges)) {
                            jsonObject.put(StringDecryptor.decrypt("", ""), ranges);
                            int len = ranges.length();
                            JSONArray newArray = new JSONArray();
                            for (int i = 0; i < array.length(); i++) {
                                // If any later entry lacks the shared prefix, it returns without
                                // saving, and the record keeps its original JSON.
                                if (!array.getString(i).startsWith(ranges)) {
                                    return;
                                }
                                newArray.put(array.getString(i).substring(len));
                            }
                            jsonObject.put(StringDecryptor.decrypt("", ""), newArray);
                            record.setJsonRanges(jsonObject.toString());
                            RecordDao.getInstance().updateRecordValue(FileDownloadHelper.getAppContext(),
                                    record, record.getCover());
                            // The rewritten JSON is saved and the record restarted with it, within
                            // the same failure callback.
                            startDownload(FileDownloadHelper.getAppContext(), record);
                            CrashReporter.logMessage(FileDownloadHelper.getAppContext(),
                                    StringDecryptor.decrypt("", "") + record.getFileName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on connection. The task is registered for the wake lock, the cached error text for the
     * path is dropped and the task id is marked 99 in the pinned list.
     */
    private void onStarted(TransferTask task, boolean overwrite) {
        EventBus.getDefault().post(new DownloadEvent(task));

        WakeLockTaskManager.getInstance().addTask(task.getFilePath(), task);

        updateState(task);

        UrlClassifier.removeFromCache(FileDownloadHelper.getAppContext(), task.getFilePath());
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
    }

    /**
     * Central failure handling. It releases the wake lock, caches the error text, decides between
     * retry, recovery and metadata changes, and then may restart the record through
     * handleRetryCount, relocateFile or resolveJsonRanges. The finally block posts a DownloadEvent
     * even when this handling throws.
     */
    private void onFailure(TransferTask task, Throwable exception) {
        try {
            Record record = (Record) task.getTag();
            WakeLockTaskManager.getInstance().removeTask(task.getFilePath());
            WakeLockTaskManager.getInstance().releaseWakeLock(FileDownloadHelper.getAppContext());
            // A missing exception or message becomes an empty string, so every contains and
            // startsWith check below is false for it.
            String errorMessage = exception == null || exception.getMessage() == null ? "" : exception.getMessage();
            final boolean hasKnownError = !TextUtils.isEmpty(errorMessage) && errorMessage.contains(
                    StringDecryptor.decrypt("", ""));
            UrlClassifier.putCache(FileDownloadHelper.getAppContext(), task.getFilePath(), errorMessage);

            updateState(task);

            SpeedTracker.removeEntry(task.getFilePath());

            // Retry handling runs for error type 2, for messages with the known substring and for
            // HTTP exceptions; other failures only reach the range check at the end.
            if (task.getErrorType() == 2 || hasKnownError || exception instanceof FileDownloadHttpException) {
                // The backoff retry is queued first. The available-record branch below clears the
                // path's entry right away, so in that branch the queued message is ignored on
                // delivery.
                scheduleRetry(task);
                ReportHelper.classifyRecord(FileDownloadHelper.getAppContext(), record, 2, errorMessage);

                if (RecordHelper.isRecordAvailable(FileDownloadHelper.getAppContext(), record)) {
                    clearBackoff(task.getFilePath());
                    if (errorMessage.contains(
                            StringDecryptor.decrypt("", ""))) {
                        DownloadEngine.getInstance().resetTask(
                                FileDownloadUtils.generateId(task.getUrl(), task.getFilePath()),
                                task.getFilePath());
                        CrashReporter.logMessage(FileDownloadHelper.getAppContext(),
                                StringDecryptor.decrypt("", "") + task.getFilePath());
                    }
                    DownloadStore.getInstance().removeTasks(record.getName());
                    // The web-page route is taken only when uploads are enabled, the name is
                    // flagged and the sort order is odd; otherwise the option is submitted to
                    // SupportChecker.
                    if (AppConfig.isUploadEnabled(FileDownloadHelper.getAppContext()) &&
                            FlagChecker.isFlagged(FileDownloadHelper.getAppContext(), record.getName()) && record.getSortOrder() % 2 == 1) {
                        WebPageLoader.getInstance().load(FileDownloadHelper.getAppContext(),
                                new DownloadOption(
                                        record.getName(), record.getCount(),
                                        record.getLength()));
                    } else {
                        SupportChecker.submit(FileDownloadHelper.getAppContext(), new DownloadOption(
                                record.getName(), record.getCount(),
                                record.getLength()));
                    }
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(),
                            StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    CrashReporter.logMessage(FileDownloadHelper.getAppContext(),
                            StringDecryptor.decrypt("", "") + record.getFileName());
                    ReportHelper.reportNineChunksAlt(FileDownloadHelper.getAppContext(), record.getName(), record.getCover(), errorMessage);
                } else if (record.getSortOrder() > AppConfig.getRetryLimit(FileDownloadHelper.getAppContext()) && SupportChecker.isSupported(FileDownloadHelper.getAppContext(), record.getName()) && errorMessage.contains(StringDecryptor.decrypt("", "")) &&
                        task.getSoFarBytes() > task.getTotalBytes() / 2) {
                    File file = new File(task.getFilePath() + StringDecryptor.decrypt("", ""));
                    file.renameTo(new File(task.getFilePath()));
                    record.setIndex(2);
                    RecordDao.getInstance().updateRecordContent(FileDownloadHelper.getAppContext(), record);
                    onSuccess(task);
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), record.getName());
                } else if (errorMessage != null && errorMessage.contains(StringDecryptor.decrypt("", ""))
                        && !errorMessage.startsWith(StringDecryptor.decrypt("", ""))) {
                    record.setTitle("");
                    RecordDao.getInstance().updateRecordContent(FileDownloadHelper.getAppContext(), record);
                } else if (errorMessage != null && errorMessage.startsWith(StringDecryptor.decrypt("", "")) &&
                        record.getName().startsWith(StringDecryptor.decrypt("", ""))) {
                    record.setDescription(StringDecryptor.decrypt("", ""));
                    RecordDao.getInstance().updateRecordContent(FileDownloadHelper.getAppContext(), record);
                }

                // Extra reporting only for failures with no bytes received and no known error
                // text.
                if (!hasKnownError && task.getSoFarBytes() == 0) {
                    ReportHelper.reportNineChunks(FileDownloadHelper.getAppContext(),
                            record.getName(), record.getCover(), errorMessage);
                }

                if (record.getSortOrder() > AppConfig.getRetryLimit(FileDownloadHelper.getAppContext())) {
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""),
                            CommonUtils.extractDomain(record.getName()));
                    CrashReporter.logMessage(FileDownloadHelper.getAppContext(),
                            StringDecryptor.decrypt("", "") + record.getName() +
                                    StringDecryptor.decrypt("", "") + record.getCount());
                }

                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(StringDecryptor.decrypt("", ""))) {
                    Toaster.makeText(FileDownloadHelper.getAppContext(),
                            FileDownloadHelper.getAppContext().getString(MessageStringIds.DOWNLOAD_FAILED),
                            null, FileDownloadHelper.getAppContext().getResources().getColor(ColorRes.COLOR_ERROR),
                            Toast.LENGTH_LONG, false, true).show();
                }

                if (!record.hasCover()) {
                    CrashReporter.logMessage(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", "") +
                            errorMessage + StringDecryptor.decrypt("", "") +
                            task.getUrl() + StringDecryptor.decrypt("", "") +
                            task.getFilePath());
                }

                // Both checks may call startDownload, independently and in this order; neither
                // looks at what the other did.
                handleRetryCount(FileDownloadHelper.getAppContext(), record, task, errorMessage);
                relocateFile(FileDownloadHelper.getAppContext(), record, task, errorMessage);
            }

            // This range check runs for every failure with the matching text, whether or not the
            // retry branch ran.
            if (errorMessage != null && errorMessage.contains(StringDecryptor.decrypt("", ""))) {
                resolveJsonRanges(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EventBus.getDefault().post(new DownloadEvent(task));
        }
    }

    /**
     * Reached on pause. It removes all per-path state (wake lock, speed samples, pinned id, cached
     * error, backoff) and refreshes the notification.
     */
    private void onFinished(TransferTask task) {
        EventBus.getDefault().post(new DownloadEvent(task));

        WakeLockTaskManager.getInstance().removeTask(task.getFilePath());
        WakeLockTaskManager.getInstance().releaseWakeLock(FileDownloadHelper.getAppContext());
        refreshNotification(task);
        SpeedTracker.removeEntry(task.getFilePath());
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).removeId(
                FileDownloadHelper.getAppContext(), task.getId());
        UrlClassifier.removeFromCache(FileDownloadHelper.getAppContext(), task.getFilePath());
        clearBackoff(task.getFilePath());
    }

    /**
     * Same registration as onQueued: the wake lock is kept and the pinned id set to 99 while the
     * engine holds the task.
     */
    private void onPending(TransferTask task) {
        EventBus.getDefault().post(new DownloadEvent(task));
        WakeLockTaskManager.getInstance().addTask(task.getFilePath(), task);
        updateState(task);
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
    }

    private void onProgress(TransferTask task, long bytesDownloaded, long taskTotalBytes) {
        // The first callback for a path only seeds a speed sample. Later callbacks add a sample
        // only when no event is posted in that tick.
        if (!SpeedTracker.hasEntry(task.getFilePath())) {
            SpeedTracker.recordSample(task.getFilePath(), bytesDownloaded);
        }
        // Callbacks 400, 900 and 1,100 ms after the last post give one post, at 1,100 ms. The
        // pinned id moves from 99 to 100 once progress is reported.
        if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
            lastUpdateTime = System.currentTimeMillis();
            EventBus.getDefault().post(new DownloadEvent(task));

            WakeLockTaskManager.getInstance().addTask(task.getFilePath(), task);
            PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                    FileDownloadHelper.getAppContext(), task.getId(), 100);
            PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                    FileDownloadHelper.getAppContext(), task.getId(), 100);
        } else {
            SpeedTracker.recordSample(task.getFilePath(), bytesDownloaded);
        }
        if (System.currentTimeMillis() - lastRefreshTime >= 350) {
            lastRefreshTime = System.currentTimeMillis();
            refreshNotification(task);
        }
        // Any progress clears the backoff for the path, so the next failure waits 8 s again.
        clearBackoff(task.getFilePath());
    }

    private void onFailedWithCode(TransferTask task, int errorCode) {
        SpeedTracker.removeEntry(task.getFilePath());
        EventBus.getDefault().post(new DownloadEvent(task));
        updateState(task);

        // Only the first engine retry schedules a backoff retry; later retrying counts change
        // state without scheduling one.
        if (errorCode == 1) {
            scheduleRetry(task);
        }
    }

    private void onQueued(TransferTask task) {
        EventBus.getDefault().post(new DownloadEvent(task));
        WakeLockTaskManager.getInstance().addTask(task.getFilePath(), task);
        updateState(task);
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
        PinnedList.getInstance(FileDownloadHelper.getAppContext()).updateIds(
                FileDownloadHelper.getAppContext(), task.getId(), 99);
    }

    /**
     * Creates and starts the engine task for a record. It picks the URL by stage, may move the
     * record into app-private storage, adds headers, sets the shared listener and takes the wake
     * lock. The selected count setting is updated at the end.
     */
    public void startDownload(Context context, Record record) {
        if (!DownloadEngine.getInstance().isConnected()) {
            DownloadEngine.getInstance().connect();
        }
        // Wi-Fi is required unless the user has confirmed otherwise in settings or SupportChecker
        // exempts this record's name.
        boolean wifiRequired = !AppSettings.getInstance(context).isConfirmed();
        if (SupportChecker.skipsWifiCheck(context, record.getName())) {
            wifiRequired = false;
        }
        if (record.getIndex() == 4) {
            // A processing step started less than ten minutes ago is still considered running
            if (System.currentTimeMillis() - record.getSize() <= 600000L) {
                CrashReporter.logMessage(context, StringDecryptor.decrypt("", ""));
                return;
            }
            CrashReporter.logMessage(context, StringDecryptor.decrypt("", ""));
            record.setIndex(5);
            RecordDao.getInstance().updateStatusAndTime(context, record.getLength(), 5);
        }
        // Index 3 downloads the first stage from content; every other index downloads from the
        // cover.
        String url = record.getIndex() == 3 ? record.getContent() : record.getCover();
        try {
            int sdk = Build.VERSION.SDK_INT;
            // On Android 11 and above, records that need processing or are in the first stage are
            // downloaded into context.getFilesDir(). A completed record (index 2) is reset to
            // index 1 first.
            if (sdk >= Build.VERSION_CODES.R && (record.requiresProcessing() || record.getIndex() == 3)) {
                if (record.getIndex() == 2) {
                    record.setIndex(1);
                    RecordDao.getInstance().updateStatusAndTime(context, record.getLength(), 1);
                }
                String filesDir = context.getFilesDir().getAbsolutePath();
                if (!record.getDirectory().equals(filesDir)) {
                    if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // On Android 14 and above, the file is created while the record still
                        // points to its old directory, before the directory is switched.
                        record.getFile(context).createNewFile();
                    }
                    record.setDirectory(context.getFilesDir().getAbsolutePath());
                    RecordDao.getInstance().updateRecordContent(context, record);
                    // These getFile calls run after setDirectory, so any existing file at the new
                    // location is deleted before the download writes there.
                    if (record.getFile(context).exists()) {
                        record.getFile(context).delete();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while switching storage is only logged; the task is still created with
            // whatever directory the record has.
            e.printStackTrace();
        }
        // The path comes from the record's current directory, so any switch above must finish
        // first. The engine retries twice with a 10,000 ms timeout and reports progress every
        // 1,000 ms.
        TransferTask task = DownloadEngine.getInstance().create(url).setPath(record.getAbsolutePath2(context))
                .setTag(record).setWifiRequired(wifiRequired).setRetryTimes(2).setTimeoutMs(10000)
                .setProgressIntervalMs(1000);
        // The referer header is skipped when empty, equal to one excluded value or blocked for
        // this name by UrlRuleStore; cookies follow the same blocking rule below.
        if (!TextUtils.isEmpty(record.getReferer()) && !record.getReferer().equals(StringDecryptor.decrypt("", ""))
                && !UrlRuleStore.isRefererBlocked(context, record.getName())) {
            task.addHeader(StringDecryptor.decrypt("", ""), record.getReferer());
        }
        if (AppConfig.needsExtraHeader(context, record.getName())) {
            task.addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        }
        if (!TextUtils.isEmpty(record.getCookie()) && !UrlRuleStore.isCookieBlocked(context, record.getName())) {
            task.addHeader(StringDecryptor.decrypt("", ""), record.getCookie());
        }
        // The origin header is sent only for records with a cover or names that SupportChecker
        // marks as needing it.
        if (!TextUtils.isEmpty(record.getOrigin())
                && (record.hasCover() || SupportChecker.requiresOrigin(context, record.getName()))) {
            task.addHeader(StringDecryptor.decrypt("", ""), record.getOrigin());
        }
        if (!TextUtils.isEmpty(record.getUserAgent())) {
            task.addHeader(StringDecryptor.decrypt("", ""), record.getUserAgent());
        }
        // When an auth header name is configured, it is sent with one of three values: the
        // record's own token, the stored default when AppConfig allows it for this cover URL, or
        // an empty value.
        if (!TextUtils.isEmpty(AuthHeaderStore.getHeaderName(context))) {
            if (TextUtils.isEmpty(record.getAuthToken())) {
                if (AppConfig.usesDefaultAuth(context, record.getCover())) {
                    task.addHeader(AuthHeaderStore.getHeaderName(context), AuthHeaderStore.getHeaderValue(context));
                } else {
                    task.addHeader(AuthHeaderStore.getHeaderName(context), "");
                }
            } else {
                task.addHeader(AuthHeaderStore.getHeaderName(context), record.getAuthToken());
            }
        }
        task.asQueued().enqueue();
        task.setListener(downloadListener = getListener());
        DownloadEngine.getInstance().start(downloadListener, false);
        // The wake-lock entry is keyed by the same path the task uses, so later cleanup with
        // task.getFilePath() removes it.
        WakeLockTaskManager.getInstance().addTask(record.getAbsolutePath2(context), task);
        WakeLockTaskManager.getInstance().acquireWakeLock(FileDownloadHelper.getAppContext());
        // A positive count is saved as the selected count, or 10,000 when it equals the count of
        // the first stored item for this name; a count of zero or less leaves the setting
        // unchanged.
        if (record.getCount() > 0) {
            ArrayList<MediaItem2> items = DownloadStore.getInstance().getTasks(record.getName());
            if (items != null && items.size() > 0 && record.getCount() == items.get(0).getCount()) {
                AppSettings.getInstance(context).setSelectedCount(10000);
            } else {
                AppSettings.getInstance(context).setSelectedCount(record.getCount());
            }
        }
    }

    /**
     * Finishes a processed record. Result 0 uses the converted output; any other result keeps the
     * downloaded source. The chosen file is moved to the download directory under the record's
     * file name, and the record is stored with status 2.
     */
    public void onConvertFinished(TransferTask task, int result) {
        Context context = FileDownloadHelper.getAppContext();
        String eventName = StringDecryptor.decrypt("", "");
        String first;
        String second;
        if (result == 0) {
            first = "";
            second = "";
        } else {
            first = "";
            second = "";
        }
        ReportHelper.recordEvent(context, eventName, StringDecryptor.decrypt(first, second));
        Record record = (Record) task.getTag();
        // The target directory comes from StorageUtils, replacing the app-private directory that
        // startDownload may have set.
        record.setDirectory(StorageUtils.getDownloadDirPath(FileDownloadHelper.getAppContext()));
        File target = new File(record.getDirectory(), record.getFileName());
        String sourcePath = task.getFilePath();
        String tempPath = sourcePath.replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        // Marked processed before the move, so the in-memory record carries the flag even if the
        // move fails.
        record.setProcessed(true);
        try {
            new File(tempPath).delete();
            // On success the raw source is deleted and the output path becomes the file to move;
            // otherwise the raw source itself is moved.
            if (result == 0) {
                new File(sourcePath).delete();
            }
            String outputPath = sourcePath.replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            if (result == 0) {
                sourcePath = outputPath;
            }
            // Files.move with REPLACE_EXISTING overwrites a file already at the target; below
            // Android 11, File.renameTo is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Files.move(new File(sourcePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                new File(sourcePath).renameTo(target);
            }
            // These updates run only if the move did not throw; a failure skips them and leaves
            // the stored status unchanged.
            RecordDao.getInstance().updateRecordContent(FileDownloadHelper.getAppContext(), record);
            RecordDao.getInstance().updateStatusAndTime(FileDownloadHelper.getAppContext(), record.getLength(), 2);
            // After a successful result 0 the output has already been moved away; for other
            // results this removes any leftover output.
            new File(outputPath).delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Common end point for finished downloads: success handling, full per-path cleanup, completion
     * counters and the showCompleted hook.
     */
    public void completeDownload(TransferTask task) {
        onSuccess(task);
        EventBus.getDefault().post(new DownloadEvent(task));
        WakeLockTaskManager.getInstance().removeTask(task.getFilePath());
        WakeLockTaskManager.getInstance().releaseWakeLock(FileDownloadHelper.getAppContext());
        refreshNotification(task);
        UrlClassifier.removeFromCache(FileDownloadHelper.getAppContext(), task.getFilePath());
        SpeedTracker.removeEntry(task.getFilePath());
        Context context = FileDownloadHelper.getAppContext();
        if (context != null) {
            // While the completed count is below 10, the completed total is increased; after that
            // the prompt count is raised once, from 0 to 1.
            if (AppSettings.getInstance(context).getCompletedCount() < 10) {
                AppSettings.getInstance(context).setCompletedTotal(AppSettings.getInstance(context).getCompletedTotal() + 1);
                AppSettings.getInstance(context).save(context);
            } else if (AppSettings.getInstance(context).getPromptCount() < 1) {
                AppSettings.getInstance(context).setPromptCount(AppSettings.getInstance(context).getPromptCount() + 1);
                AppSettings.getInstance(context).save(context);
            }
            showCompleted(context, task);
            PinnedList.getInstance(context).removeId(FileDownloadHelper.getAppContext(), task.getId());
            PinnedList.getInstance(context).removeId(FileDownloadHelper.getAppContext(), task.getId());
        }
        // Clearing the backoff last means a retry still queued for this path is ignored.
        clearBackoff(task.getFilePath());
    }
}
