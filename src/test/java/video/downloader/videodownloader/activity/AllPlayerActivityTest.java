/*
 * Drives the video player as the files screen and DownloadActions open it. It checks which record
 * plays first, stepping through the playlist with the platform prev and next controls, and the
 * resume position. It also checks the remux that runs when the player is left with back, and the
 * success and failure outcomes of that remux. Host makes the media files, and ffmpeg and ffprobe
 * are run directly, so both tools must be on the path. The first test clears the static converted
 * flag before it expects a remux to set it.
 */
package video.downloader.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadActions;
import app.download.DownloadScanner;
import app.records.RecordDao;
import app.res.ViewIds;
import app.util.AppUtils;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.five.activity.FilesActivity;

/** The player opened from the completed tab: the playlist, the saved position and the remux on exit (ffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class AllPlayerActivityTest {
    @Rule
    public final Ui screens = new Ui();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The player control's button of that platform id (the controls are a window of their own). */
    private static View control(AllPlayerActivity player, String name) {
        // The media controller is added as a window of its own, so the last window the Ui rule
        // reports is taken as the newest; the id is looked up by name in the android package
        // because the controls use platform ids.
        List<View> windows = Ui.windows();
        return windows.get(windows.size() - 1).findViewById(player.getResources().getIdentifier(name, "id", "android"));
    }

    @Test
    public void playsThePlaylistSavesThePositionAndRemuxesOnExit() throws Exception {
        // converted is static and outlives a test, so it is cleared before this remux must set it.
        AllPlayerActivity.converted = false;
        Record a = Host.record("http://localhost/a.mp4", Host.make("a.mp4", false));
        Host.record("http://localhost/b.mp4", Host.make("b.mp4", false));
        DownloadScanner.getInstance().initialize(app);
        // Position 2 opens the files screen on its completed tab.
        FilesActivity files = screens.start(FilesActivity.class, new Intent(app, FilesActivity.class).putExtra("position", 2));
        ListView list = files.findViewById(ViewIds.fileList);
        list.getChildAt(1).performClick(); // the rows are newest first: b.mp4, a.mp4
        // The player starts from the intent that the row click recorded on the files screen.
        AllPlayerActivity player = screens.start(AllPlayerActivity.class, shadowOf(files).getNextStartedActivity());
        Ui.idle(0);
        VideoView video = player.findViewById(ViewIds.playerVideo);
        assertEquals("a.mp4", player.getTitle().toString());
        assertEquals(a.getAbsolutePath2(app), shadowOf(video).getVideoPath());
        // From a.mp4, prev moves to b.mp4 and next comes back to a.mp4, each changing the title.
        control(player, "prev").performClick();
        assertEquals("b.mp4", player.getTitle().toString());
        control(player, "next").performClick();
        assertEquals("a.mp4", player.getTitle().toString());

        // With a duration of 3000 and a position of 1500, the attribute saved below is 50, the
        // share watched as a percentage.
        shadowOf(video).setDuration(3000);
        video.seekTo(1500);
        // Back starts the remux, and the player finishes only once it is done, so the test waits
        // for that.
        player.onBackPressed();
        Ui.waitFor(player::isFinishing);
        // Records are looked up by the id that getLength holds, since the id returned by
        // insertRecord is stored with setLength.
        Record saved = RecordDao.getInstance().findRecordById(app, a.getLength());
        assertEquals(50, saved.getAttributes());
        assertEquals("a_f_.mp4", saved.getFileName());
        assertTrue(saved.isStarred());
        // The remux writes a_f_.mp4 beside the source, stars the record and deletes the original
        // file.
        assertFalse(a.getLocalFile(app).exists());
        // ffprobe exits with 0 only when it can read the new file as media.
        assertEquals(0, new ProcessBuilder("ffprobe", "-v", "error", saved.getAbsolutePath2(app)).start().waitFor());
        assertTrue(AllPlayerActivity.converted);
    }

    @Test
    public void remuxesOnlyOnceAndAFailedRemuxKeepsTheFileAndTheScreen() throws Exception {
        // A text file given an .mp4 name, which ffmpeg cannot remux.
        File junk = new File("target/made/junk.mp4");
        junk.getParentFile().mkdirs();
        Files.write(junk.toPath(), "not a video".getBytes());
        Record record = Host.record("http://localhost/junk.mp4", junk);
        Activity files = screens.start(Activity.class);
        DownloadActions.openRecord(files, record);
        AllPlayerActivity player = screens.start(AllPlayerActivity.class, shadowOf(files).getNextStartedActivity());
        player.onBackPressed();
        // A failed remux shows this toast and keeps the player open.
        Ui.waitFor(() -> "Conversion failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isFinishing());
        Record kept = RecordDao.getInstance().findRecordById(app, record.getLength());
        // The record keeps its old name and its file, and no _f_ output is left beside it.
        assertEquals("junk.mp4", kept.getFileName());
        assertTrue(kept.getLocalFile(app).exists());
        assertFalse(new File(kept.getDirectory(), "junk_f_.mp4").exists());
        player.onBackPressed(); // starred now: no second try
        assertTrue(player.isFinishing());
    }

    /** A file with no extension (read as MPEG-TS) in a folder whose name has a dot: the MP4 is made beside it. */
    @Test
    public void remuxesAFileWithNoExtensionInADottedFolderToItsOwnName() throws Exception {
        Record record = AppUtils.createRecord(app, "http://localhost/clip", Host.PAGE, 2, "clip");
        // Moves the record into a folder whose name contains dots; the output must still be named
        // from the file alone, so clip becomes clip_f_.mp4 in this same folder.
        record.setDirectory(new File(record.getDirectory(), "com.example.app").getAbsolutePath());
        new File(record.getDirectory()).mkdirs();
        // ffmpeg copies the streams of a made MP4 into MPEG-TS at the record's path, giving a real
        // media file with no extension; it must exit with 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-i", Host.make("clip.mp4", false).getPath(),
                "-c", "copy", "-f", "mpegts", record.getAbsolutePath2(app)).inheritIO().start().waitFor());
        record.setIndex(2);
        // The id returned by insertRecord goes into the length field, which is what the lookup
        // below reads.
        record.setLength(RecordDao.getInstance().insertRecord(app, record));
        Activity files = screens.start(Activity.class);
        DownloadActions.openRecord(files, record);
        AllPlayerActivity player = screens.start(AllPlayerActivity.class, shadowOf(files).getNextStartedActivity());
        player.onBackPressed();
        Ui.waitFor(player::isFinishing);
        Record saved = RecordDao.getInstance().findRecordById(app, record.getLength());
        assertEquals("clip_f_.mp4", saved.getFileName());
        assertEquals(record.getDirectory(), saved.getDirectory());
        assertEquals(0, new ProcessBuilder("ffprobe", "-v", "error", saved.getAbsolutePath2(app)).start().waitFor());
        assertFalse(record.getLocalFile(app).exists());
    }

    @Test
    public void opensAtMost35VideosWithTheOpenedOneAndResumesItWhereItWasLeft() throws Exception {
        // Forty records with ids 1 to 40, built in memory and never inserted.
        ArrayList<Record> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            Record record = AppUtils.createRecord(app, "http://localhost/" + i, Host.PAGE, 2, i + ".mp4");
            record.setLength(i + 1);
            record.setEnabled(true);
            list.add(record);
        }
        // The last record, 39.mp4, is opened; with a timestamp of 3000 and attributes of 40 it
        // must resume at 40 percent, that is 1200.
        Record last = list.get(39);
        last.setTimestamp(3000);
        last.setAttributes(40);
        Activity files = screens.start(Activity.class);
        DownloadActions.openRecordWithPermission(files, last, list);
        Intent intent = shadowOf(files).getNextStartedActivity();
        // Of the 40 records given, the list under this key holds 36, that is 35 plus the opened
        // one, and the title check shows the opened one plays.
        assertEquals(36, intent.getParcelableArrayListExtra("hyfaY85R").size());
        AllPlayerActivity player = screens.start(AllPlayerActivity.class, intent);
        assertEquals("39.mp4", player.getTitle().toString());
        assertEquals(1200, ((VideoView) player.findViewById(ViewIds.playerVideo)).getCurrentPosition());
    }
}
