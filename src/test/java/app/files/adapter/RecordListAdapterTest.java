package app.files.adapter;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.download.DownloadActions;
import app.download.DownloadHost;
import app.records.RecordDao;
import app.res.ViewIds;
import app.util.AppUtils;
import video.downloader.videodownloader.five.activity.FilesActivity;

/** The finished downloads: deleted with their file from the row's menu, and left out when their file is gone. */
@RunWith(RobolectricTestRunner.class)
public class RecordListAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deletedWithItsFileOrDroppedWhenTheFileIsGone() throws Exception {
        try (DownloadHost host = new DownloadHost(64 * 1024)) {
            Record kept = AppUtils.createRecord(app, host.url("kept.mp4"), host.url("page.html"), 2, "kept.mp4");
            DownloadActions.enqueueDownload(app, kept);
            DownloadHost.waitFor(() -> kept.getLength() > 0
                    && RecordDao.getInstance().findRecordById(app, kept.getLength()).getIndex() == 2);
            Record lost = lost();
            FilesActivity activity = Robolectric.buildActivity(FilesActivity.class,
                    new Intent(app, FilesActivity.class).putExtra("position", 2)).setup().get();
            DownloadHost.waitFor(() -> row(activity, "kept.mp4") != null && row(activity, "lost.mp4") != null);

            row(activity, "kept.mp4").findViewById(ViewIds.recordMore).performClick();
            ShadowDialog.getLatestDialog().findViewById(ViewIds.menuDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DownloadHost.waitFor(() -> RecordDao.getInstance().findRecordById(app, kept.getLength()) == null
                    && !kept.getLocalFile(app).exists() && row(activity, "kept.mp4") == null);

            row(activity, "lost.mp4").findViewById(ViewIds.recordRow).performClick();
            DownloadHost.waitFor(() -> RecordDao.getInstance().findRecordById(app, lost.getLength()) == null
                    && row(activity, "lost.mp4") == null);
        }
    }

    /** A finished download whose file was removed outside the app. */
    private Record lost() {
        Record record = AppUtils.createRecord(app, "http://media.invalid/lost.mp4", "http://page.invalid/", 2, "lost.mp4");
        record.setIndex(2);
        record.setLength(RecordDao.getInstance().insertRecord(app, record));
        return record;
    }

    private static View row(FilesActivity activity, String name) {
        ListView list = activity.findViewById(ViewIds.fileList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.recordTitle);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
