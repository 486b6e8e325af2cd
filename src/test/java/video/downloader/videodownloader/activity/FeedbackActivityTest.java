/*
 * Covers the feedback screen and one rule of the settings screen. Send checks the text first and
 * finishes with RESULT_OK only when there is more than spaces. FeedbackIntentSender must be able
 * to start the screen from the application, without an activity. Two settings switches keep their
 * off state when the settings screen is built again.
 */
package video.downloader.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.FeedbackIntentSender;
import app.res.ViewIds;
import start.Ui;

/**
 * The feedback screen: an empty text is not sent; a text is sent and the caller gets RESULT_OK; it opens from a
 * context that is no activity too. A setting of the settings screen turned off stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void sendsOnlyAText() {
        FeedbackActivity feedback = screens.start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(ViewIds.feedbackText)).setText("  ");
        // A text of only spaces counts as empty: the click leaves the screen open.
        feedback.findViewById(ViewIds.feedbackSend).performClick();
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(ViewIds.feedbackText)).setText("The list is empty");
        // A real text is sent: the screen finishes and hands RESULT_OK back to its caller.
        feedback.findViewById(ViewIds.feedbackSend).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    @Test
    public void opensFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application is passed in place of an activity, so the started intent is recorded on
        // the application's shadow.
        new FeedbackIntentSender().openFeedback(app, 2, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsTurnedOffStayOff() {
        SettingsActivity settings = screens.start(SettingsActivity.class);
        CompoundButton mobileData = settings.findViewById(ViewIds.settingsMobileData);
        CompoundButton gallery = settings.findViewById(ViewIds.settingsGallery);
        // Both switches start on while nothing has been saved.
        assertTrue(mobileData.isChecked());
        assertTrue(gallery.isChecked());
        mobileData.performClick();
        gallery.performClick();
        // A new instance reads the saved settings, so the two clicks must have been stored and not
        // only shown.
        settings = screens.start(SettingsActivity.class);
        assertFalse(((CompoundButton) settings.findViewById(ViewIds.settingsMobileData)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(ViewIds.settingsGallery)).isChecked());
    }
}
