package splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import app.download.DownloadActions;
import app.records.RecordDao;
import app.res.StringIds;
import app.util.AppUtils;
import start.Ui;
import video.downloader.videodownloader.activity.AllPlayerActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** The start-up inquiry of the main screen: resume the unfinished downloads, or play the finished video. */
@RunWith(RobolectricTestRunner.class)
public class StartInquiryDialogHelperTest {
    @Rule
    public final Ui screens = new Ui();

    private static final byte[] BODY = new byte[200 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private volatile boolean slow = true;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(BODY);
        // The host's free space and notification manager: Robolectric's StatFs says 0 bytes free, and the app asks for
        // the notification service under its hidden name (""), which the host serves here.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("", app.getSystemService(NotificationManager.class));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v.mp4", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            int to = range == null || range.endsWith("-") ? BODY.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            ex.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                for (int off = from; off <= to; off += 4096) {
                    out.write(BODY, off, Math.min(4096, to + 1 - off));
                    out.flush();
                    Thread.sleep(slow ? 200 : 0);
                }
            } catch (Exception e) {
                // the engine hung up (paused)
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        FileDownloader.getImpl().pauseAll();
        server.stop(0);
    }

    /** The engine's service, which Robolectric never starts by itself (see FileDownloader's notes). */
    private void connectEngine() {
        if (FileDownloader.getImpl().isServiceConnected()) return;
        FileDownloader.getImpl().bindService();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
    }

    private static byte status(Context context, Record record) {
        return FileDownloader.getImpl().getStatus(record.getCover(), record.getAbsolutePath2(context));
    }

    /** Starts the main screen and returns its start-up dialog once it shows this message. */
    private AlertDialog startWithDialog(int message) throws Exception {
        ShadowDialog.reset();
        screens.start(MainTabsActivity.class);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void anUnfinishedDownloadIsPausedOnCancelAndResumedOnConfirm() throws Exception {
        connectEngine();
        Record record = AppUtils.createRecord(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4",
                "http://page.example/", 2, "v.mp4");
        DownloadActions.enqueueDownload(app, record);
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.progress);

        AlertDialog dialog = startWithDialog(StringIds.dialogResumeDownload);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.paused);

        dialog = startWithDialog(StringIds.dialogResumeDownload);
        slow = false;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> status(app, record) == FileDownloadStatus.completed);
        assertArrayEquals(BODY, Files.readAllBytes(new File(record.getAbsolutePath2(app)).toPath()));
    }

    @Test
    public void aFinishedUnplayedVideoPlaysOnConfirm() throws Exception {
        Record record = AppUtils.createRecord(app, "http://example.com/v.mp4", "http://page.example/", 2, "done.mp4");
        record.setIndex(2);
        Files.write(new File(record.getAbsolutePath2(app)).toPath(), BODY);
        long id = RecordDao.getInstance().insertRecord(app, record);

        AlertDialog dialog = startWithDialog(StringIds.dialogStartPlay);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(AllPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue("played: no longer offered", RecordDao.getInstance().findRecordById(app, id).isEnabled());
    }
}
