/*
 * Calls FeedbackEmail.sendEmail with a message, a log file and tags, then reads the send intent
 * that Robolectric caught. A mail activity is registered for the multiple-send intent with an
 * octet-stream type before the call. The body must end with the tag lines after a blank line,
 * followed by the message. The log goes in as a content uri from the app's file provider while it
 * has bytes, and is left off once it is empty.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import start.Ui;

/** The feedback e-mail: to the support address, the text after the device line and the tags, the log attached when it has bytes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void buildsTheMailWithTheLogAttached() throws Exception {
        Activity activity = screens.start(Activity.class);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream"), mailApp);
        File log = new File(activity.getCacheDir(), "log.zip");
        // Three bytes are enough for the log to count as not empty.
        Files.write(log.toPath(), new byte[]{1, 2, 3});

        FeedbackEmail.INSTANCE.sendEmail(activity, "The list is empty", log, new ArrayList<>(Arrays.asList("source 2")));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nTag: source 2\nThe list is empty"));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content uri under the cache path, not as a file uri.
        assertEquals("content://all.video.downloader.allvideodownloader.provider/cache/log.zip", attached.get(0).toString());

        // Emptying the same file turns the attachment off.
        Files.write(log.toPath(), new byte[0]);
        FeedbackEmail.INSTANCE.sendEmail(activity, "again", log, new ArrayList<>());
        assertFalse("an empty log is not attached", shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));
    }
}
