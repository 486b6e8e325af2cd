package video.downloader.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import start.Ui;

/** The feedback screen: an empty text is not sent; a text is sent and the caller gets RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void sendsOnlyAText() {
        FeedbackActivity feedback = screens.start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(ViewIds.feedbackText)).setText("  ");
        feedback.findViewById(ViewIds.feedbackSend).performClick();
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(ViewIds.feedbackText)).setText("The list is empty");
        feedback.findViewById(ViewIds.feedbackSend).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }
}
