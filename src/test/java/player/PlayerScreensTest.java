package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import app.R;
import start.Host;
import start.Ui;

/** The player screens that play a video given by intent, and the close screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    @Rule
    public final Ui screens = new Ui();

    private static Intent video(Class<?> screen) throws Exception {
        Uri uri = Uri.fromFile(Host.make("clip.mp4", false).getAbsoluteFile());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uri", uri).putExtra("fileName", "clip.mp4");
    }

    @Test
    public void mediaPlayerReadsTheVideosLength() throws Exception {
        MediaPlayerActivity activity = screens.start(MediaPlayerActivity.class, video(MediaPlayerActivity.class));
        TextView duration = activity.findViewById(R.id.duration_text);
        Ui.waitFor(() -> duration.getText().toString().equals("00:03"));
    }

    @Test
    public void videoScreenPlaysTheUri() throws Exception {
        Intent intent = video(VideoActivity.class);
        VideoView view = screens.start(VideoActivity.class, intent).findViewById(R.id.video_view);
        assertEquals(intent.getParcelableExtra("uri").toString(), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void closeScreenCloses() {
        CloseActivity activity = screens.start(CloseActivity.class);
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
