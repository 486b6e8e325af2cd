/*
 * Updates download records kept by RecordDao and posts resumable downloads to a Handler.
 * updateRecord matches a handled task to its record, usually raises the record's sort order, posts
 * a RecordEvent on EventBus and notifies a RecordListener. Its finally block still raises the
 * order whenever the main path did not finish. scheduleRecords and scheduleRecentRecords post
 * what-8 messages, pinned PinnedList ids first and spaced 100 ms apart, which handleRecordMessage
 * consumes. isRecordAvailable, markRecordSkipped and advanceRecord test or move a record's sort
 * order against AppConfig's limit.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import androidx.core.app.BaseActivity;

import java.util.ArrayList;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import app.download2.DownloadStore;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import app.records.RecordDao;
import app.res.StringDecryptor;
import app.webbridge.FlagChecker;
import app.model.DownloadOption;
import app.model.MediaItem2;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import events.RecordEvent;
import org.greenrobot.eventbus.EventBus;
import app.support.SupportChecker;

public class RecordHelper {

    /**
     * onCreated fires when updateRecord handles the last task of a page. onUpdated fires after any
     * order raise whose previous value was not the skipped order.
     */
    public interface RecordListener {
        void onCreated(Record r);

        void onUpdated(Record r);
    }

    /**
     * Receives a record from handleRecordMessage when its download status is one of the resumable
     * states checked there.
     */
    public interface RecordCallback {
        void onRecord(Record record);
    }

    /**
     * Does nothing without a task or when the record id is 0. With useTasks, the task is the one
     * whose id equals taskInfo's item id, or the last sorted task for pageUrl when the item id is
     * 0. Without useTasks, the record's order is only raised.
     */
    public static void updateRecord(Context context, String pageUrl, boolean useTasks, DownloadOption taskInfo, RecordListener listener) {
        if (taskInfo == null || taskInfo.getRecordId() == 0)
            return;

        // succ is set once the record has been stored and the event posted. The finally block
        // reads it to choose the fallback, which also runs when an exception is thrown earlier.
        boolean succ = false;
        Record record = null;
        try {
            if (useTasks) {
                MediaItem2 item = null;
                boolean isLast = false;
                ArrayList<MediaItem2> items = DownloadStore.getInstance().getSortedTasks(pageUrl);
                if (taskInfo.getItemId() != 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId() == taskInfo.getItemId()) {
                            item = items.get(i);
                            break;
                        }
                    }
                } else if (items.size() > 0) {
                    item = items.get(items.size() - 1);
                    isLast = true;
                }

                // With no matching task, the record gets the missing order instead of a raise. The
                // return still runs the finally block, which only adds work when no record was
                // found.
                if (item == null) {
                    record = RecordDao.getInstance().findRecordById(context, taskInfo.getRecordId());
                    if (record != null) {
                        record.setSortOrder(DownloadOption.getMissingOrder());
                        RecordDao.getInstance().updateRecordContent(context, record);

                        succ = true;
                        EventBus.getDefault().post(new RecordEvent(record));
                        ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                        CrashReporter.logMessage(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", "") + record.getFileName());
                    }
                    return;
                }
                record = RecordDao.getInstance().findRecordById(context, taskInfo.getRecordId());
                // A missing record, or a task whose name differs from the record's name, ends the
                // main path with succ false. The finally block then still raises a record that was
                // found.
                if (record == null || !item.getName().equals(record.getName()))
                    return;

                // Only the last task of the page reports creation, including the name and cover
                // pair sent through ReportHelper.
                if (isLast) {
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    CrashReporter.logMessage(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", "") + record.getFileName());
                    if (listener != null) {
                        listener.onCreated(record);
                    }

                    ReportHelper.reportPair(FileDownloadHelper.getAppContext(), record.getName(), record.getCover());
                }

                // The order rises by one per handled task, for example from 2 to 3.
                record.setSortOrder(record.getSortOrder() + 1);

                record.setFileName(item.getFileName());

                // The task's note is copied only for supported pages and only when it is
                // non-empty, so an empty note never clears an existing one.
                if (!TextUtils.isEmpty(pageUrl) && SupportChecker.isPageSupported(context, pageUrl)) {
                    if (!TextUtils.isEmpty(item.getNote())) {
                        record.setNote(item.getNote());
                    }
                }

                // Unlike the other paths, this one stores through updateRecordValue together with
                // the task's file name.
                RecordDao.getInstance().updateRecordValue(context, record, item.getFileName());

                succ = true;
                EventBus.getDefault().post(new RecordEvent(record));
                // sortOrder - 1 is the value before the raise, so a record that held the skipped
                // order is saved but onUpdated is not called.
                if (record.getSortOrder() - 1 != DownloadOption.getSkippedOrder()) {
                    if (listener != null)
                        listener.onUpdated(record);
                }
                ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                CrashReporter.logMessage(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", "") + record.getFileName());
            } else {
                // Without tasks, a found record is raised and saved. A missing record leaves succ
                // false, and the fallback looks it up once more.
                record = RecordDao.getInstance().findRecordById(context, taskInfo.getRecordId());
                if (record != null) {
                    record.setSortOrder(record.getSortOrder() + 1);
                    RecordDao.getInstance().updateRecordContent(context, record);
                    succ = true;
                    EventBus.getDefault().post(new RecordEvent(record));
                    if (record.getSortOrder() - 1 != DownloadOption.getSkippedOrder()) {
                        if (listener != null)
                            listener.onUpdated(record);
                    }
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    CrashReporter.logMessage(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", "") + record.getFileName());
                }
            }
        } finally {
            // Fallback when the update above did not complete
            if (!succ) {
                // A record fetched earlier is reused rather than read again. When no record exists
                // even now, only a report event is logged.
                if (record == null) {
                    record = RecordDao.getInstance().findRecordById(context, taskInfo.getRecordId());
                }
                if (record != null) {
                    record.setSortOrder(record.getSortOrder() + 1);
                    RecordDao.getInstance().updateRecordContent(context, record);
                    EventBus.getDefault().post(new RecordEvent(record));
                    if (record.getSortOrder() - 1 != DownloadOption.getSkippedOrder()) {
                        if (listener != null)
                            listener.onUpdated(record);
                    }
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                } else {
                    ReportHelper.logEvent(FileDownloadHelper.getAppContext(), StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                }
            }
        }
    }

    /**
     * Returns the first non-null record that is not in state 1000, 1001 or 1002 and whose
     * FileDownloadUtils.generateId of cover and absolute path equals downloadId. Returns null if
     * there is no match or if context or the list is null.
     */
    private static Record findRecord(Context context, int downloadId, ArrayList<Record> records) {
        if (context == null || records == null)
            return null;

        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            if (r == null)
                continue;
            if (r.getState() == 1000 || r.getState() == 1001 || r.getState() == 1002)
                continue;
            if (downloadId == FileDownloadUtils.generateId(r.getCover(), r.getAbsolutePath2(context))) {
                return r;
            }
        }

        return null;
    }

    public static void scheduleRecords(Context context, ArrayList<Record> records, Handler handler, String notifTag) {
        if (context == null || records == null || handler == null)
            return;

        // Logs a report event each time scheduling starts.
        ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

        ArrayList<Integer> pageKeys = PinnedList.getInstance(context).getIds(context);

        // Appends the key of each record that is not in state 1000, 1001 or 1002 and whose index
        // is not 2, after the pinned ids. Keys already present are not added again.
        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            if (r.getState() == 1000 || r.getState() == 1001 || r.getState() == 1002)
                continue;
            if (r.getIndex() == 2)
                continue;
            int key = FileDownloadUtils.generateId(r.getCover(), r.getAbsolutePath2(context));
            if (!pageKeys.contains(key)) {
                pageKeys.add(key);
            }
        }

        // The delay comes from the position in the key list, so pinned ids go first. Skipped keys
        // still take their slot; for example, the fourth key is sent after 300 ms even if none of
        // the first three were sent.
        for (int i = 0; i < pageKeys.size(); i++) {
            int key = pageKeys.get(i).intValue();
            Record r = findRecord(context, key, records);
            if (r == null)
                continue;
            byte taskState = FileDownloader.getImpl().getStatusIgnoreCompleted(key);
            // Only paused, error, invalid, toFileDownloadService and toLaunchPool statuses are
            // posted; any other status posts nothing.
            if (taskState == FileDownloadStatus.paused ||
                    taskState == FileDownloadStatus.error ||
                    taskState == FileDownloadStatus.INVALID_STATUS ||
                    taskState == FileDownloadStatus.toFileDownloadService ||
                    taskState == FileDownloadStatus.toLaunchPool) {
                Message message = Message.obtain();
                message.obj = r;
                message.what = 8;
                handler.sendMessageDelayed(message, i * 100L);
            }
        }

        // The toast appears only when a tag is given and the context is a BaseActivity. The 1 is
        // passed to showToast unchanged.
        if (!TextUtils.isEmpty(notifTag) && context instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) context;
            act.showToast(notifTag, 1);
        }
    }

    /**
     * Same posting as scheduleRecords, but limited to the pinned ids from PinnedList and without
     * the start event or the toast.
     */
    public static void scheduleRecentRecords(Context context, ArrayList<Record> records, Handler handler) {
        if (context == null || records == null || handler == null)
            return;

        ArrayList<Integer> pageKeys = PinnedList.getInstance(context).getIds(context);

        for (int i = 0; i < pageKeys.size(); i++) {
            int key = pageKeys.get(i).intValue();
            Record r = findRecord(context, key, records);
            if (r == null)
                continue;
            byte taskState = FileDownloader.getImpl().getStatusIgnoreCompleted(key);
            if (taskState == FileDownloadStatus.paused ||
                    taskState == FileDownloadStatus.error ||
                    taskState == FileDownloadStatus.INVALID_STATUS ||
                    taskState == FileDownloadStatus.toFileDownloadService ||
                    taskState == FileDownloadStatus.toLaunchPool) {
                Message message = Message.obtain();
                message.obj = r;
                message.what = 8;
                handler.sendMessageDelayed(message, i * 100L);
            }
        }
    }

    /**
     * True only when all of these hold: the record's order is within the limit and is not the
     * missing order, the feature is enabled, its path is on a special host, its name is supported,
     * and the record found by using its getLength() value as an id also has an order within the
     * limit.
     */
    public static boolean isRecordAvailable(Context context, Record record) {
        if (context == null || record == null)
            return false;

        if (record.getSortOrder() > AppConfig.getSortOrderLimit(context))
            return false;
        if (record.getSortOrder() == DownloadOption.getMissingOrder())
            return false;

        if (!AppConfig.isSortOrderEnabled(context))
            return false;

        if (!UrlClassifier.isSpecialHost(context, record.getAbsolutePath2(context)))
            return false;

        if (!SupportChecker.isNameSupported(context, record.getName())) {
            return false;
        }

        Record r = null;
        r = RecordDao.getInstance().findRecordById(context, record.getLength());
        if (r != null && r.getSortOrder() <= AppConfig.getSortOrderLimit(context))
            return true;

        return false;
    }

    /**
     * Moves a record to the skipped order under the same checks as isRecordAvailable, minus the
     * second lookup. A record that already has the skipped order is left alone.
     */
    static void markRecordSkipped(Context context, Record record) {
        if (context == null || record == null)
            return;

        if (record.getSortOrder() > AppConfig.getSortOrderLimit(context) || record.getSortOrder() == DownloadOption.getMissingOrder() || record.getSortOrder() == DownloadOption.getSkippedOrder())
            return;

        if (!AppConfig.isSortOrderEnabled(context))
            return;

        if (!UrlClassifier.isSpecialHost(context, record.getAbsolutePath2(context)))
            return;

        if (!SupportChecker.isNameSupported(context, record.getName())) {
            return;
        }

        record.setSortOrder(DownloadOption.getSkippedOrder());
        RecordDao.getInstance().updateRecordContent(context, record);
    }

    public static void handleRecordMessage(Context context, Message message, BaseAdapter adapter, RecordCallback callback) {
        if (context == null || message == null)
            return;

        // message.obj must be a Record, as scheduleRecords posts it; any other object type makes
        // this cast throw ClassCastException.
        Record record = (Record) message.obj;
        if (record == null)
            return;

        // The adapter is refreshed only when advanceRecord changed the order; the status check
        // below runs either way.
        if (advanceRecord(context, record)) {
            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            CrashReporter.logMessage(context, StringDecryptor.decrypt("", "") + record.getFileName());
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        int key = FileDownloadUtils.generateId(record.getCover(), record.getAbsolutePath2(context));
        byte taskState = FileDownloader.getImpl().getStatusIgnoreCompleted(key);
        // The empty branch lets the listed statuses fall through to the callback; every other
        // status returns here.
        if (taskState == FileDownloadStatus.paused ||
                taskState == FileDownloadStatus.error ||
                taskState == FileDownloadStatus.INVALID_STATUS ||
                taskState == FileDownloadStatus.toFileDownloadService ||
                taskState == FileDownloadStatus.toLaunchPool) {
        } else {
            return;
        }

        if (callback != null) {
            callback.onRecord(record);
        }
    }

    /**
     * Returns true only after saving a new order, which requires the order to be over the limit,
     * the feature enabled and the name supported. Example: with limit 5 and order 7, the order
     * becomes 5, or 4 when the offset option is on and FlagChecker flags the name.
     */
    public static boolean advanceRecord(Context context, Record record) {
        if (context == null || record == null)
            return false;

        if (record.getSortOrder() <= AppConfig.getSortOrderLimit(context))
            return false;

        if (!AppConfig.isSortOrderEnabled(context))
            return false;

        if (!SupportChecker.isNameSupported(context, record.getName())) {
            return false;
        }

        if (AppConfig.isSortOrderOffsetEnabled(context) &&
                FlagChecker.isFlagged(context, record.getName())) {
            record.setSortOrder(AppConfig.getSortOrderLimit(context) - 1);
        } else {
            record.setSortOrder(AppConfig.getSortOrderLimit(context));
        }

        RecordDao.getInstance().updateRecordContent(context, record);

        return true;
    }

}
