/*
 * Drives one real download through the files screen's Downloading list, served by the local test
 * host. setUp enqueues the record, opens the screen and waits until the downloader reports
 * progress and the list shows a row. Each test then clicks the row's icons and waits on three
 * views of the same download: FileDownloader's status, the saved record in RecordDao, and the list
 * row. The downloaded bytes are compared with the served body, which shows that nothing was lost
 * or repeated across a pause or a failure.
 */
package app.files.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.download.DownloadActions;
import app.download.DownloadScanner;
import app.records.RecordDao;
import app.res.ViewIds;
import app.util.AppUtils;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.five.activity.FilesActivity;

/** The rows of the Downloading page: progress, pause and resume, retry after a failure, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListAdapterTest {
    @Rule
    public final Ui screens = new Ui();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A 300 KiB body, together with Host.delayMs, keeps the download in progress while the row is
     * clicked; a smaller body could finish before the first wait ends.
     */
    private final byte[] body = Host.bytes(300 * 1024);
    private Record record;
    private FilesActivity activity;

    @Before
    public void setUp() throws Exception {
        // the browser host starts the scanner before the files screen can open (else it hands over to the host)
        DownloadScanner.getInstance().initialize(app);
        Host.delayMs = 40;
        record = AppUtils.createRecord(app, Host.serve("clip.mp4", body), Host.url("page.html"), 2, "clip.mp4");
        DownloadActions.enqueueDownload(app, record);
        activity = screens.start(FilesActivity.class, new Intent(app, FilesActivity.class).putExtra("position", 1));
        // Both conditions are needed, because the status can report progress before the list has
        // drawn the row, and row() returns null while the list is empty.
        Ui.waitFor(() -> status() == 3 && row() != null);
    }

    @Test
    public void showsItsProgressAndIsPausedAndResumedFromWhereItStopped() throws Exception {
        // Waits until the row's status and size texts take their in-progress form before pausing.
        Ui.waitFor(() -> text(ViewIds.status).endsWith("/S") && text(ViewIds.size).contains("/"));
        row().findViewById(ViewIds.moreIcon).performClick();
        Ui.waitFor(() -> status() == -2);
        Ui.waitFor(() -> "paused".equals(text(ViewIds.status)));
        // Removing the host delay lets the resumed download finish quickly.
        Host.delayMs = 0;
        row().findViewById(ViewIds.moreIcon).performClick();
        // The end of the download is seen in the saved record, looked up by the id kept in length,
        // reaching index 2; after that the row leaves the list.
        Ui.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).getIndex() == 2);
        Ui.waitFor(() -> row() == null);
        // The last Range header the host received belongs to the resumed request; a request
        // starting at byte 0 would mean the partial data was thrown away.
        String resumedFrom = Host.ranges.get(Host.ranges.size() - 1);
        assertFalse(resumedFrom, resumedFrom.equals("bytes=0-") || resumedFrom.equals("bytes=0-0"));
        assertArrayEquals(body, Files.readAllBytes(record.getLocalFile(app).toPath()));
    }

    @Test
    public void aFailedDownloadIsRetriedWhenAsked() throws Exception {
        // Stopping the host in the middle of the transfer makes the download fail with status -1.
        Host.stopServer();
        Ui.waitFor(() -> status() == -1);
        String failed = text(ViewIds.status);
        assertFalse(failed, failed.isEmpty() || failed.equals("paused"));
        Host.restartServer();
        Host.delayMs = 0;
        // On a failed row the same icon starts the download again.
        row().findViewById(ViewIds.moreIcon).performClick();
        Ui.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).getIndex() == 2);
        assertArrayEquals(body, Files.readAllBytes(record.getLocalFile(app).toPath()));
    }

    @Test
    public void deletedWithItsPartialFile() throws Exception {
        row().findViewById(ViewIds.moreIcon).performClick();
        Ui.waitFor(() -> status() == -2);
        // While paused, the unfinished data sits beside the target path with a .temp suffix.
        File partial = new File(record.getAbsolutePath2(app) + ".temp");
        assertTrue(partial.exists());
        // The info icon asks for confirmation first, and the positive button of that dialog
        // deletes.
        row().findViewById(ViewIds.infoIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()) == null);
        Ui.waitFor(() -> !partial.exists());
        // Once the download is deleted, the downloader no longer knows it, so its status reads 0.
        assertEquals(0, status());
        Ui.waitFor(() -> row() == null); // the list hears of it on the main thread
    }

    private byte status() {
        // The downloader identifies the task by its url, taken from cover, and by its target path.
        return FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(app));
    }

    /** The row of the download, while it is listed. */
    private View row() {
        ListView list = activity.findViewById(ViewIds.list_view);
        // Only the first child is read, since the test has one download and a non-empty list holds
        // just its row.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) row().findViewById(id)).getText().toString();
    }
}
