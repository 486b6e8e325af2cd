/*
 * Makes the older and the newer statuses folders under external storage, fills them with dated
 * files, and checks which names StatusScanner.scanStatuses returns and in what order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the grid lists: the media files of both statuses folders, newest first. */
@RunWith(RobolectricTestRunner.class)
public class StatusScannerTest {

    @Test
    public void listsTheMediaOfBothFoldersNewestFirst() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File legacy = new File(root, "WhatsApp/Media/.Statuses");
        File media = new File(root, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        legacy.mkdirs();
        // A folder named old.MP4 is made too, which also creates the newer statuses folder; it has
        // a media extension yet must not be listed.
        new File(media, "old.MP4").mkdirs();
        String[] names = {"legacy.jpg", ".nomedia", "notes.txt", "clip.3gp"};
        for (int i = 0; i < names.length; i++) {
            // Even indexes go to the older folder and odd ones to the newer one, each with a later
            // time: legacy.jpg 1,000,000, .nomedia 2,000,000, notes.txt 3,000,000, clip.3gp
            // 4,000,000.
            File file = new File(i % 2 == 0 ? legacy : media, names[i]);
            file.createNewFile();
            file.setLastModified(1_000_000L * (i + 1));
        }
        List<String> listed = new ArrayList<>();
        for (StatusItem item : StatusScanner.scanStatuses()) listed.add(item.getFileName());
        // .nomedia and notes.txt are left out, and clip.3gp (4,000,000) comes before legacy.jpg
        // (1,000,000).
        assertEquals(List.of("clip.3gp", "legacy.jpg"), listed);
    }
}
