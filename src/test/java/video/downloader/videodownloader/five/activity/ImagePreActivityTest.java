/*
 * Downloads a picture through Host and lets DownloadActions.openRecord build the viewer intent
 * from a plain host Activity. It then starts ImagePreActivity with exactly that captured intent,
 * so the preview gets the same extras the app passes.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.DownloadActions;
import app.res.ViewIds;
import start.Host;
import start.Ui;

/** A downloaded picture opened as a record is opened. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void showsTheDownloadedPictureAndLeavesOnBack() throws Exception {
        Host.download(3, Host.make("pic.png", false));
        // The finished record exists only once the download completes, so it is polled for before
        // use.
        Ui.waitFor(() -> Host.finished("pic.png") != null);
        Activity files = screens.start(Activity.class);
        DownloadActions.openRecord(files, Host.finished("pic.png"));
        // Robolectric only records a started activity and does not launch it, so the test starts
        // the preview itself with the recorded intent.
        Intent intent = shadowOf(files).getNextStartedActivity();
        ImagePreActivity preview = screens.start(ImagePreActivity.class, intent);
        ImageView picture = preview.findViewById(ViewIds.imagePreView);
        Ui.waitFor(() -> picture.getDrawable() != null); // set by the image loader, which has no placeholder here
        preview.onBackPressed();
        assertTrue(preview.isFinishing()); // no exit ad fills
    }
}
