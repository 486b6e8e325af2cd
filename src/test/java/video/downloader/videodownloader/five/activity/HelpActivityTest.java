/*
 * Drives HelpActivity under Robolectric by tapping its next, previous and skip views by id. It
 * checks the pager position and whether the activity is finishing. It then recreates the activity
 * and checks that each guide page with a view still shows its own step number. Each test gets its
 * activity from the Ui rule.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.files.GuidePageFragment;
import app.res.ViewIds;
import start.Ui;

/** The help: next, previous and skip move through the four pages and close it. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Rule
    public final Ui screens = new Ui();

    /**
     * Every tap goes through here, so Ui.idle(500) has returned before the caller's next tap or
     * assertion.
     */
    private static void click(HelpActivity help, int id) {
        help.findViewById(id).performClick();
        Ui.idle(500);
    }

    /**
     * Trace from page 0: two next taps reach 2, and the navigation layout acts as previous and
     * gives 1. Two more next taps reach 3, the last of four pages (0 to 3). Only a next tap there
     * finishes the screen.
     */
    @Test
    public void nextPreviousAndTheLastPageClose() {
        HelpActivity help = screens.start(HelpActivity.class);
        assertEquals(4, help.viewPager.getAdapter().getCount());
        click(help, ViewIds.actionButton);
        click(help, ViewIds.actionButton);
        assertEquals(2, help.viewPager.getCurrentItem());
        click(help, ViewIds.navigationLayout);
        assertEquals(1, help.viewPager.getCurrentItem());
        click(help, ViewIds.actionButton);
        click(help, ViewIds.actionButton);
        assertEquals(3, help.viewPager.getCurrentItem());
        assertFalse(help.isFinishing());
        click(help, ViewIds.actionButton);
        assertTrue(help.isFinishing());
    }

    @Test
    public void skipCloses() {
        HelpActivity help = screens.start(HelpActivity.class);
        click(help, ViewIds.skipButton);
        assertTrue(help.isFinishing());
    }

    @Test
    public void eachPageKeepsItsStepWhenTheScreenIsMadeAgain() {
        ActivityController<HelpActivity> controller = screens.launch(HelpActivity.class, null);
        controller.recreate();
        HelpActivity help = controller.get();
        int pages = 0;
        for (Fragment page : help.getSupportFragmentManager().getFragments()) {
            // Only guide pages that have a view are counted. The page with index argument 0 must
            // show "1", and index 2 must show "3".
            if (page instanceof GuidePageFragment && page.getView() != null) {
                pages++;
                TextView number = page.getView().findViewById(ViewIds.pageNumber);
                assertEquals(String.valueOf(page.requireArguments().getInt("index") + 1), number.getText().toString());
            }
        }
        // After recreation, exactly three guide pages must have views.
        assertEquals(3, pages);
    }
}
