/*
 * Starts PrivacyPolicyActivity and reads, from the WebView's shadow, the URL the screen loaded. It
 * then taps the up arrow, android.R.id.home, and expects the activity to finish.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import all.video.downloader.allvideodownloader.R;
import start.Ui;

/** The privacy policy opens its page; the up arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void showsThePolicyPage() {
        PrivacyPolicyActivity activity = screens.start(PrivacyPolicyActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://www.privacy-policy.example/privacypolicy.html", shadowOf(webView).getLastLoadedUrl());
        // clickMenuItem sends the home id through the activity's options-item handling, as a tap
        // on the toolbar's up arrow would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
