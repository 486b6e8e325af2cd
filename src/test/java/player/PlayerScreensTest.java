/*
 * Starts the player screens with an intent holding a file uri of a clip made by Host, plus its
 * file name, and checks what each screen does with it. The media player must read the clip's
 * length, start one playback thread and end it when destroyed. It must also let a save begun after
 * destruction finish on its own thread without an uncaught exception. The video screen hands the
 * uri to its VideoView, and the close screen finishes when its button is clicked.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.R;
import app.util.FileUtils;
import start.Host;
import start.Ui;

/** The player screens that play a video given by intent, and the close screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    @Rule
    public final Ui screens = new Ui();

    private static Intent video(Class<?> screen) throws Exception {
        // Host.make writes clip.mp4, and the absolute file gives a full file uri.
        Uri uri = Uri.fromFile(Host.make("clip.mp4", false).getAbsoluteFile());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uri", uri).putExtra("fileName", "clip.mp4");
    }

    @Test
    public void mediaPlayerReadsTheVideosLength() throws Exception {
        MediaPlayerActivity activity = screens.start(MediaPlayerActivity.class, video(MediaPlayerActivity.class));
        TextView duration = activity.findViewById(R.id.duration_text);
        // The clip lasts three seconds, which is shown as 00:03.
        Ui.waitFor(() -> duration.getText().toString().equals("00:03"));
    }

    /** The ExoPlayer playback threads alive. */
    private static long playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void mediaPlayerReleasesItsPlayerWhenClosed() throws Exception {
        // Counted relative to the number before launch, so threads started elsewhere do not affect
        // the check.
        long before = playbackThreads();
        ActivityController<MediaPlayerActivity> controller = screens.launch(MediaPlayerActivity.class, video(MediaPlayerActivity.class));
        assertEquals(before + 1, playbackThreads());
        controller.pause().stop().destroy();
        // The thread ends after the player is released rather than at once, so the count is waited
        // for instead of asserted.
        Ui.waitFor(() -> playbackThreads() == before);
    }

    /** A save whose copy ends after the screen was closed (here it starts after) ends without a crash. */
    @Test
    public void mediaPlayerSaveEndingAfterTheScreenClosedDoesNotCrash() throws Exception {
        ActivityController<MediaPlayerActivity> controller = screens.launch(MediaPlayerActivity.class, video(MediaPlayerActivity.class));
        controller.pause().stop().destroy();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the save thread would not reach the test's thread, so the default handler
        // collects them; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.get().startSave();
            // The save thread is found by its name and joined, so the checks below run after it
            // has ended.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("status video pre save")) {
                    thread.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
        // The copy lands in the cache directory under the clip's file name.
        assertTrue(new File(FileUtils.getCacheDirPath(RuntimeEnvironment.getApplication()), "clip.mp4").exists());
    }

    @Test
    public void videoScreenPlaysTheUri() throws Exception {
        Intent intent = video(VideoActivity.class);
        VideoView view = screens.start(VideoActivity.class, intent).findViewById(R.id.video_view);
        assertEquals(intent.getParcelableExtra("uri").toString(), shadowOf(view).getVideoURIString());
        // The view was told to start playing, not only given the uri.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void closeScreenCloses() {
        CloseActivity activity = screens.start(CloseActivity.class);
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
