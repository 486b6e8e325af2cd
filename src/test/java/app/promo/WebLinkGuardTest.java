/*
 * Passes an unsupported site's link to WebLinkGuard and follows its timing. First a mini guide
 * titled with the link appears, and after some idle time the full guide replaces it. Skipping the
 * full guide shows the unsupported message as a toast. A second link is then answered with the
 * toast at once, because the guide has been seen. The After method resets debug mode in
 * AppSettings so that later tests see the guide again.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.ViewIds;
import app.util.AppSettings;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** An unsupported site: the first time the guide (mini guide, then the full one), later the message at once. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkGuardTest {
    @Rule
    public final Ui screens = new Ui();

    private static final String MESSAGE = "Downloading from vimeo is not supported.";

    @After
    public void guideAgain() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDebugMode(false);
    }

    @Test
    public void guideFirstThenTheMessage() {
        MainTabsActivity host = screens.start(MainTabsActivity.class);
        WebLinkGuard.getInstance().checkAndOpen(host, "http://vimeo.com/1");
        // Lets the posted work run so that the mini guide is shown.
        Ui.idle(100);
        Dialog mini = ShadowDialog.getLatestDialog();
        assertEquals("http://vimeo.com/1", ((TextView) mini.findViewById(ViewIds.guideTitleText)).getText().toString());

        // Long enough for the mini guide to give way to the full guide.
        Ui.idle(3000);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue("the full guide replaces the mini one", guide.isShowing() && !mini.isShowing());
        guide.findViewById(ViewIds.guideSkipButton).performClick();
        assertEquals(MESSAGE, ShadowToast.getTextOfLatestToast());

        // Cleared so that the next assertion can only see a toast from the second call.
        ShadowToast.reset();
        WebLinkGuard.getInstance().checkAndOpen(host, "http://vimeo.com/2");
        assertEquals("the guide was seen: the message at once", MESSAGE, ShadowToast.getTextOfLatestToast());
    }
}
