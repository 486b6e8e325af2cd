package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.DownloadActions;
import app.res.ViewIds;
import start.Host;

/** A downloaded picture opened as a record is opened. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreActivityTest {

    @Test
    public void showsTheDownloadedPictureAndLeavesOnBack() throws Exception {
        Host.reset();
        Host.download(3, Host.make("pic.png", false));
        Host.waitFor(() -> Host.finished("pic.png") != null);
        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadActions.openRecord(files, Host.finished("pic.png"));
        Intent intent = shadowOf(files).getNextStartedActivity();
        ImagePreActivity preview = Robolectric.buildActivity(ImagePreActivity.class, intent).setup().get();
        ImageView picture = preview.findViewById(ViewIds.imagePreView);
        Host.waitFor(() -> picture.getDrawable() != null); // set by the image loader, which has no placeholder here
        preview.onBackPressed();
        assertTrue(preview.isFinishing()); // no exit ad fills
    }
}
