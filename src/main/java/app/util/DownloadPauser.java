/*
 * Pauses one or all downloads in the FileDownloader engine, after first marking the matching app
 * records as skipped through RecordHelper. A failure to mark is printed and logged but never stops
 * the pause. The single pause finds the engine task by the id FileDownloader derives from the
 * record's cover url and its absolute path, so both must match what the download was started with.
 */
package app.util;

import android.content.Context;
import android.supprot.design.widgit.vo.Record;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import app.log.AppLogger;

import java.util.List;

public class DownloadPauser {

    public static void pause(Context context, Record record) {
        if (context == null || record == null) {
            return;
        }
        try {
            RecordHelper.markRecordSkipped(context, record);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }

        FileDownloader.getImpl().pause(FileDownloadUtils.generateId(
                record.getCover(), record.getAbsolutePath2(context)));
    }

    public static void pauseAll(Context context, List<Record> records) {
        // A null context, a null list or an empty list does nothing, not even the engine-wide
        // pause.
        if (context == null || records == null || records.size() == 0) {
            return;
        }
        for (Record record : records) {
            try {
                // Records with state 1000, 1001 or 1002, or with index 2, stay unmarked; each
                // record has its own try, so one failure does not skip the rest.
                if (record.getState() != 1000
                        && record.getState() != 1002
                        && record.getState() != 1001
                        && record.getIndex() != 2) {
                    RecordHelper.markRecordSkipped(context, record);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.getInstance().logException(context, e);
            }
        }

        // After the records are marked, every engine task is paused at once and DownloadTask's
        // backoffs are cleared.
        FileDownloader.getImpl().pauseAll();
        DownloadTask.clearBackoffs();
    }

}
