/*
 * Builds a Record for a local file with Host and passes it to VideoPreActivity as the "record"
 * extra. Through Robolectric's VideoView shadow, it checks that the screen set the record's path
 * as the video URI and started playback.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.supprot.design.widgit.vo.Record;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import all.video.downloader.allvideodownloader.R;
import start.Host;
import start.Ui;

/** The older version's video screen plays the file of the Record it is given. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreActivityTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void playsTheRecordsFile() throws Exception {
        Record record = Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreActivity.class).putExtra("record", record);
        VideoView video = screens.start(VideoPreActivity.class, intent).findViewById(R.id.video);
        // The expected URI string is the path that Record.getAbsolutePath2 gives for the
        // application context.
        assertEquals(record.getAbsolutePath2(RuntimeEnvironment.getApplication()), shadowOf(video).getVideoURIString());
        // START is the state the shadow records once start() has been called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
