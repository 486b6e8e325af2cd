/*
 * Starts the main screen after storing night mode and checks its options menu. The ad item carries
 * the (AD) suffix yet stays hidden, the extra item is hidden on a first run, and the mode item is
 * checked for night mode. Clicking the mode item must store the other mode.
 */
package video.downloader.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ViewIds;
import mode.ModePrefs;
import start.Ui;

/** The main screen started by name: its options menu and its rules. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void menuRules() {
        // Night mode is stored before the activity starts, so the menu is built with the mode item
        // checked.
        ModePrefs.setMode(RuntimeEnvironment.getApplication(), AppCompatDelegate.MODE_NIGHT_YES);
        MainTabsActivity activity = screens.start(MainTabsActivity.class);
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem ad = menu.findItem(ViewIds.menuAd);
        assertTrue(ad.getTitle().toString().endsWith(" (AD)"));
        assertFalse("no promotion is flagged", ad.isVisible());
        assertFalse("hidden on the first run", menu.findItem(ViewIds.menuExtra).isVisible());
        assertTrue(menu.findItem(ViewIds.menuMode).isChecked());

        // Clicking the mode item must switch the stored mode from MODE_NIGHT_YES to MODE_NIGHT_NO.
        shadowOf(activity).clickMenuItem(ViewIds.menuMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, ModePrefs.getMode(activity));
    }
}
