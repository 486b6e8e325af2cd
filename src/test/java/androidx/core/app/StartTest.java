/*
 * Robolectric tests of app start-up. They check what the application object's onCreate has set,
 * that the launcher path into MainActivity stops at its dialog, and that MainActivity hands over
 * to MainTabsActivity. The hand-over is driven directly through loadSplashAd, handOverAfter and
 * handOver.
 */
package androidx.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import start.Ui;
import video.downloader.videodownloader.activity.MainActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;
import video.downloader.videodownloader.app.BrowserApp;

/** The start: BrowserApp, the licence check in MainActivity, and the splash base's hand-over. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void appStartRunsBrowserAppOnCreate() {
        // The assertions show what BrowserApp's onCreate has set by the time any test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrowserApp);
        assertTrue(androidx.fragment.app.AdApplication.coldStart);
        assertEquals(RuntimeEnvironment.getApplication(), FileDownloadHelper.getAppContext());
        assertTrue(android.supprot.design.widgit.open_ad.AppOpenManager.d);
    }

    @Test
    public void launcherStopsAtTheLicenceDialog() {
        // The launch intent comes from the package manager, as the home screen's would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = screens.start(MainActivity.class, launch);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new update is available", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Nothing is started while the dialog shows, and coldStart has been cleared by then.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(androidx.fragment.app.AdApplication.coldStart);
    }

    /**
     * A plain start without the launcher intent, from which each test drives the hand-over itself.
     */
    private MainActivity startedSplash() {
        return screens.start(MainActivity.class);
    }

    private static void assertHandedOver(MainActivity activity) {
        // A hand-over means MainTabsActivity was started and the splash is finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashWithNoAdFillGoesOn() {
        MainActivity activity = startedSplash();
        // An empty ad list means no fill, so the splash goes on at once.
        activity.loadSplashAd(0, new ArrayList<>());
        assertHandedOver(activity);
    }

    @Test
    public void splashGoesOnAfterTheDelay() {
        MainActivity activity = startedSplash();
        activity.handOverAfter(1000L);
        // Idling 900 ms of a 1000 ms delay starts nothing; the next 100 ms reaches the delay, and
        // the hand-over happens.
        Ui.idle(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Ui.idle(100);
        assertHandedOver(activity);
    }

    @Test
    public void splashGoesOnAtOnceOnlyOnce() {
        MainActivity activity = startedSplash();
        activity.handOver();
        // The second call starts nothing more: after the one hand-over, no further intent is
        // queued.
        activity.handOver();
        assertHandedOver(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
