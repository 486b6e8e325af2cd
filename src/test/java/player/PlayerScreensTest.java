package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import app.R;
import start.Host;

/** The player screens that play a video given by intent, and the close screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    private static Intent video(Class<?> screen) throws Exception {
        Uri uri = Uri.fromFile(Host.make("clip.mp4", false).getAbsoluteFile());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uri", uri).putExtra("fileName", "clip.mp4");
    }

    @Test
    public void mediaPlayerReadsTheVideosLength() throws Exception {
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, video(MediaPlayerActivity.class))
                .setup().get();
        TextView duration = activity.findViewById(R.id.duration_text);
        Host.waitFor(() -> duration.getText().toString().equals("00:03"));
    }

    @Test
    public void videoScreenPlaysTheUri() throws Exception {
        Intent intent = video(VideoActivity.class);
        VideoView view = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(R.id.video_view);
        assertEquals(intent.getParcelableExtra("uri").toString(), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void closeScreenCloses() {
        CloseActivity activity = Robolectric.buildActivity(CloseActivity.class).setup().get();
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
