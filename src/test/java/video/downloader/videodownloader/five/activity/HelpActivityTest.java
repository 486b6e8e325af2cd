package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import start.Ui;

/** The help: next, previous and skip move through the four pages and close it. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Rule
    public final Ui screens = new Ui();

    private static void click(HelpActivity help, int id) {
        help.findViewById(id).performClick();
        Ui.idle(500);
    }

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
}
