/*
 * Starts TwitterHelpActivity with the bFromMainPage extra set to true in both tests and checks its
 * pager. The first test expects three pages and that back finishes the activity. The second checks
 * that, after a recreate, the action button still advances the pager of the new instance.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.res.ViewIds;

import start.Ui;

/** The older help opens with its three guide pages; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class TwitterHelpActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void showsThreePages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterHelpActivity.class).putExtra("bFromMainPage", true);
        TwitterHelpActivity activity = screens.start(TwitterHelpActivity.class, intent);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextMovesOnWhenTheScreenWasMadeAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterHelpActivity.class).putExtra("bFromMainPage", true);
        // launch is used instead of start so that the controller can recreate the activity.
        // controller.get() then returns the new instance, not the one first created.
        ActivityController<TwitterHelpActivity> controller = screens.launch(TwitterHelpActivity.class, intent);
        controller.recreate();
        TwitterHelpActivity activity = controller.get();
        activity.findViewById(ViewIds.actionButton).performClick();
        // From page 0, one tap on the action button must land on page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
