/*
 * Robolectric test of resuming a download across a restart. A file served by Host is enqueued,
 * paused part way, and left paused by loadAndResume. The engine's service is then unbound, and
 * MainTabsActivity is started to offer the resume. Confirming must finish the file from where it
 * stopped, not from byte zero.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.DialogInterface;
import android.supprot.design.widgit.vo.Record;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import app.records.RecordDao;
import app.res.StringIds;
import app.util.AppUtils;
import app.util.DownloadPauser;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadActionsTest {
    @Rule
    public final Ui screens = new Ui();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anUnfinishedDownloadResumesWhenTheAppStartsAgain() throws Exception {
        // The 300 KiB body is served with Host.delayMs at 40, and the test needs the download
        // still in progress when it pauses.
        byte[] body = Host.bytes(300 * 1024);
        Host.delayMs = 40;
        Record record = AppUtils.createRecord(app, Host.serve("clip.mp4", body), Host.url("page.html"), 2, "clip.mp4");
        DownloadActions.enqueueDownload(app, record);
        // 3 and -2 are FileDownloader's progress and paused statuses.
        Ui.waitFor(() -> status(record) == 3);
        DownloadPauser.pause(app, record);
        Ui.waitFor(() -> status(record) == -2);
        // The Downloading page restarts what runs, not what the user paused.
        DownloadActions.loadAndResume(app, null);
        // A fixed second passes, so a download resumed by mistake would have time to change the
        // status.
        long until = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(-2, status(record));
        // The app starts again in a new process: the engine's service is not connected yet.
        FileDownloader.getImpl().unBindService();
        Host.delayMs = 0;

        // The host finds the paused record and asks to resume it; the dialog is matched by its
        // message text.
        screens.start(MainTabsActivity.class);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().equals(app.getString(StringIds.dialogResumeDownload)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).getIndex() == 2);
        // Host.ranges keeps each request's Range header. The last one must not start at 0, or the
        // file was fetched again from the start.
        String resumedFrom = Host.ranges.get(Host.ranges.size() - 1);
        assertFalse(resumedFrom, resumedFrom.equals("bytes=0-") || resumedFrom.equals("bytes=0-0"));
        // The finished file matches the served body byte for byte.
        assertArrayEquals(body, Files.readAllBytes(record.getLocalFile(app).toPath()));
    }

    private byte status(Record record) {
        return FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(app));
    }
}
