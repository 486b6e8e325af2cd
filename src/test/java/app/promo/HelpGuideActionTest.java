/*
 * Opens the main screen on a first run and clicks the guide panel's button. It checks that the
 * click starts the help screen, hides the panel and clears the first-run flag in AppSettings. A
 * second launch then reads the cleared flag and shows neither the panel nor the home page's help
 * banner. The flag lives in stored settings shared by every test, so the After method sets it
 * back.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ViewIds;
import app.util.AppSettings;
import video.downloader.videodownloader.activity.MainTabsActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;
import start.Ui;

/** The first-run guide panel of the main screen: "Learn how" opens the help, and the panel shows no more. */
@RunWith(RobolectricTestRunner.class)
public class HelpGuideActionTest {
    @Rule
    public final Ui screens = new Ui();

    @After
    public void firstRunAgain() {
        // Without this reset, the next test would start as if the guide had already been seen.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setFirstRun(true);
    }

    @Test
    public void theGuideShowsOnce() {
        MainTabsActivity host = screens.start(MainTabsActivity.class);
        View panel = host.findViewById(ViewIds.hostGuidePanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        host.findViewById(ViewIds.hostGuideButton).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(AppSettings.getInstance(host).isFirstRun());

        // A fresh activity, so the panel's state comes only from the stored flag.
        host = screens.start(MainTabsActivity.class);
        assertEquals(View.GONE, host.findViewById(ViewIds.hostGuidePanel).getVisibility());
        assertEquals("nor the home page's help banner", View.GONE, host.findViewById(ViewIds.helpBanner).getVisibility());
    }
}
