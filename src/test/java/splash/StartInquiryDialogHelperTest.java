/*
 * Drives the main screen's start-up dialog against real download state. The first test runs a
 * download through the engine from the slow loopback server. It checks that the dialog's negative
 * button pauses the download and that its positive button resumes it to a byte-exact file. The
 * second test seeds a finished video record, then checks that confirming opens the player and
 * changes the stored record. Both tests get their dialog from startWithDialog, which restarts the
 * activity and waits for the shown dialog, while the Ui rule starts screens and idles the loopers.
 */
package splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.download.DownloadActions;
import app.records.RecordDao;
import app.res.StringIds;
import app.util.AppUtils;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.activity.AllPlayerActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** The start-up inquiry of the main screen: resume the unfinished downloads, or play the finished video. */
@RunWith(RobolectricTestRunner.class)
public class StartInquiryDialogHelperTest {
    /**
     * The rule owns the screens started in a test and the idling that every wait relies on.
     */
    @Rule
    public final Ui screens = new Ui();

    /**
     * 200 KB of seeded random bytes, the same on every run: at 8 KB per block the server sends 25
     * blocks, so at 400 ms between blocks one transfer lasts about ten seconds, long enough to
     * start the main screen mid-way.
     */
    private static final byte[] BODY = Host.bytes(200 * 1024);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The engine's status is keyed by the record's cover and its absolute path; the waits below
     * poll this until the wanted state shows.
     */
    private static byte status(Context context, Record record) {
        return FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(context));
    }

    /** Starts the main screen and returns its start-up dialog once it shows this message. */
    private AlertDialog startWithDialog(int message) throws Exception {
        // Clearing the shadow's dialog record first means getLatestDialog can only return a dialog
        // of this start, not the one the previous start in the same test left behind.
        ShadowDialog.reset();
        screens.start(MainTabsActivity.class);
        // The dialog can appear after start returns, so the wait needs both a dialog and
        // isShowing.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message text proves which inquiry this is (resume or play) before any button is
        // clicked.
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void anUnfinishedDownloadIsPausedOnCancelAndResumedOnConfirm() throws Exception {
        // idle(0) then runs the connection's callbacks before the download is enqueued.
        FileDownloader.getImpl().bindService(); // the engine runs (its service marks its files as converted)
        Ui.idle(0);
        Host.delayMs = 400;
        Record record = AppUtils.createRecord(app, Host.serve("v.mp4", BODY), "http://page.example/", 2, "v.mp4");
        DownloadActions.enqueueDownload(app, record);
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.progress);

        // The negative button is expected to pause; the poll waits until the engine itself reports
        // paused.
        AlertDialog dialog = startWithDialog(StringIds.dialogResumeDownload);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.paused);

        // A second start asks again since the download is still unfinished; delayMs drops to zero
        // so the resumed transfer ends quickly (handle reads it per block, so even a running
        // transfer speeds up).
        dialog = startWithDialog(StringIds.dialogResumeDownload);
        Host.delayMs = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.completed);
        // Comparing the whole file with BODY checks that pause and resume left exactly the served
        // bytes on disk.
        assertArrayEquals(BODY, Files.readAllBytes(new File(record.getAbsolutePath2(app)).toPath()));
    }

    @Test
    public void aFinishedUnplayedVideoPlaysOnConfirm() throws Exception {
        Record record = AppUtils.createRecord(app, "http://example.com/v.mp4", "http://page.example/", 2, "done.mp4");
        // Index 2 with the file already written is how Host.record also makes a finished video.
        record.setIndex(2);
        Files.write(new File(record.getAbsolutePath2(app)).toPath(), BODY);
        long id = RecordDao.getInstance().insertRecord(app, record);

        AlertDialog dialog = startWithDialog(StringIds.dialogStartPlay);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click starts the player through the main looper; 100 ms of idling lets it be
        // recorded before getNextStartedActivity reads it.
        Ui.idle(100);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(AllPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The record is read back by the id insertRecord returned, so the check sees the stored
        // flag, not the in-memory object.
        assertTrue("played: no longer offered", RecordDao.getInstance().findRecordById(app, id).isEnabled());
    }
}
