/*
 * Exercises two fallbacks under Robolectric. One is sharing when only the system chooser can take
 * the intent. The other is picking the save folder when the public Pictures path already holds a
 * plain file of that name. Both tests build their screen through the shared Ui rule.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import start.Ui;

/** The save and share paths' branches: no WhatsApp to share to, no public Pictures folder to save in. */
@RunWith(RobolectricTestRunner.class)
public class StatusFileHelperTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void shareWithoutWhatsAppOffersTheChooser() {
        // Registers a chooser activity with a default-category ACTION_CHOOSER filter so that a
        // chooser intent resolves; no other share target is registered.
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // With checkActivities on, an intent that no registered activity handles is not recorded
        // as started, so the share path has to reach the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = screens.start(Activity.class);
        // The file need not exist: only the intent built for it is checked, and its inner intent
        // must be typed as images for the .jpg name.
        StatusFileHelper.share(activity, new StatusRecord(new File(Environment.getExternalStorageDirectory(), "a.jpg")), "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("image/*", started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void saveFolderFallsBackToTheAppsOwnPictures() throws Exception {
        // A plain file named like the save folder sits under public Pictures, so no folder can be
        // made there, and getSaveDirectory must give the same name under the app's own external
        // Pictures folder.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Status Saver").createNewFile();
        File own = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(own, "Status Saver"), StorageDirectoryHelper.getSaveDirectory(RuntimeEnvironment.getApplication()));
    }
}
