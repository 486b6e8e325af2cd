/*
 * Checks two things DownloadHelper does for a new download's file. makeUniqueFileName must return
 * a name that is not taken by a file in the download directory, by a partial .temp file, or by a
 * saved record. The rename dialog must report the new file to its callback. Each test creates the
 * directory when it is missing so its files can be written.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.supprot.design.widgit.vo.Record;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

import app.records.RecordDao;
import app.resources.ViewIdRes;

/** A new download's file name: none that a file, a download under way or a saved record has already. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void aNameInUseIsNotGivenAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = FileUtils.getDownloadDir(app);
        // Either the directory is already there or it can be made; any other result fails here
        // instead of later.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, "file.mp4").createNewFile());
        // Only the .temp file exists for part.mp4, standing for a download under way.
        assertTrue(new File(dir, "part.mp4.temp").createNewFile());
        Record saved = new Record();
        saved.setFileName("saved.mp4");
        // Only the file name is set, since that is what the name check looks at.
        RecordDao.getInstance().insertRecord(app, saved);

        // A name nobody uses comes back unchanged.
        assertEquals("free.mp4", DownloadHelper.makeUniqueFileName(app, "free.mp4"));
        for (String name : new String[]{"file.mp4", "part.mp4", "saved.mp4"}) {
            String unique = DownloadHelper.makeUniqueFileName(app, name);
            assertNotEquals(name, unique);
            // The replacement must itself be free in all three places.
            assertFalse(unique, new File(dir, unique).exists() || new File(dir, unique + ".temp").exists());
            assertFalse(unique, RecordDao.getInstance().recordExists(app, unique));
        }
    }

    @Test
    public void aRenameTellsTheCallerOfTheNewFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = FileUtils.getDownloadDir(app);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        Record record = AppUtils.createRecord(app, "http://localhost/clip.mp4", "http://localhost/watch", 2, "clip.mp4");
        // The record's file must exist, so that the rename has something to move.
        assertTrue(record.getLocalFile(app).createNewFile());
        record.setLength(RecordDao.getInstance().insertRecord(app, record));
        File[] renamed = new File[1];
        // The callback receives the old and the new file, and only the new one is kept for the
        // check.
        DownloadHelper.showRenameDialogWithCallback(activity, record, "Rename", "Taken", null, new HashMap<>(),
                (from, to) -> renamed[0] = to);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIdRes.nameInput)).setText("holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The typed name gets the record's .mp4 extension and stays in the same directory.
        assertEquals(new File(dir, "holiday.mp4"), renamed[0]);
    }
}
