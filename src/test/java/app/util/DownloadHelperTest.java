package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.supprot.design.widgit.vo.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.records.RecordDao;

/** A new download's file name: none that a file, a download under way or a saved record has already. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void aNameInUseIsNotGivenAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = FileUtils.getDownloadDir(app);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, "file.mp4").createNewFile());
        assertTrue(new File(dir, "part.mp4.temp").createNewFile());
        Record saved = new Record();
        saved.setFileName("saved.mp4");
        RecordDao.getInstance().insertRecord(app, saved);

        assertEquals("free.mp4", DownloadHelper.makeUniqueFileName(app, "free.mp4"));
        for (String name : new String[]{"file.mp4", "part.mp4", "saved.mp4"}) {
            String unique = DownloadHelper.makeUniqueFileName(app, name);
            assertNotEquals(name, unique);
            assertFalse(unique, new File(dir, unique).exists() || new File(dir, unique + ".temp").exists());
            assertFalse(unique, RecordDao.getInstance().recordExists(app, unique));
        }
    }
}
