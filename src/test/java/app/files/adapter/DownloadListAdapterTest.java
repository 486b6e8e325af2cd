package app.files.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.download.DownloadActions;
import app.download.DownloadHost;
import app.records.RecordDao;
import app.res.ViewIds;
import app.util.AppUtils;
import video.downloader.videodownloader.five.activity.FilesActivity;

/** The rows of the Downloading page: pause and resume, retry after a failure, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadHost host;
    private Record record;
    private FilesActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost(300 * 1024);
        host.delayMs = 40;
        record = AppUtils.createRecord(app, host.url("clip.mp4"), host.url("page.html"), 2, "clip.mp4");
        DownloadActions.enqueueDownload(app, record);
        activity = Robolectric.buildActivity(FilesActivity.class,
                new Intent(app, FilesActivity.class).putExtra("position", 1)).setup().get();
        DownloadHost.waitFor(() -> status() == 3 && row() != null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void pausedAndResumedFromWhereItStopped() throws Exception {
        row().findViewById(ViewIds.moreIcon).performClick();
        DownloadHost.waitFor(() -> status() == -2);
        DownloadHost.waitFor(() -> "paused".equals(statusText()));
        host.delayMs = 0;
        row().findViewById(ViewIds.moreIcon).performClick();
        DownloadHost.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).getIndex() == 2);
        String resumedFrom = host.ranges.get(host.ranges.size() - 1);
        assertFalse(resumedFrom, resumedFrom.equals("bytes=0-") || resumedFrom.equals("bytes=0-0"));
        assertArrayEquals(host.body, Files.readAllBytes(record.getLocalFile(app).toPath()));
    }

    @Test
    public void aFailedDownloadIsRetriedWhenAsked() throws Exception {
        host.stop();
        DownloadHost.waitFor(() -> status() == -1);
        String failed = statusText();
        assertFalse(failed, failed.isEmpty() || failed.equals("paused"));
        host.restart();
        host.delayMs = 0;
        row().findViewById(ViewIds.moreIcon).performClick();
        DownloadHost.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).getIndex() == 2);
        assertArrayEquals(host.body, Files.readAllBytes(record.getLocalFile(app).toPath()));
    }

    @Test
    public void deletedWithItsPartialFile() throws Exception {
        row().findViewById(ViewIds.moreIcon).performClick();
        DownloadHost.waitFor(() -> status() == -2);
        File partial = new File(record.getAbsolutePath2(app) + ".temp");
        assertTrue(partial.exists());
        row().findViewById(ViewIds.infoIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadHost.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()) == null);
        DownloadHost.waitFor(() -> !partial.exists());
        assertEquals(0, status());
        assertNull(row());
    }

    private byte status() {
        return FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(app));
    }

    private View row() {
        ListView list = activity.findViewById(ViewIds.list_view);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private String statusText() {
        return ((TextView) row().findViewById(ViewIds.status)).getText().toString();
    }
}
