package player;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.PlaylistItem;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.ReportHelper;
import app.util.SettingsStore;
import app.util.ToastUtil;

/**
 * The video player screen. It plays the playlist in the "hyfaY85R" extra (PlaylistItems: path, duration, name,
 * resume position in ms, record id) from the index in "usk31vfX", and tells its subclass how far each record
 * was watched, when it opens and when the user leaves. An ad about to show pauses it ({@link #onAdPause()}).
 */
public abstract class AdPauseCallbacks extends AppCompatActivity {
    private VideoView videoView;
    private ArrayList<PlaylistItem> playlist;
    private int index = -1;
    private int savedPosition;
    private boolean completed;

    /** The app's name for the player's reports. */
    public abstract String getAppInfo();

    /** The player closes; recordId is the record last played. */
    public abstract void onPlayerFinish(long recordId);

    /** Whether the user has the ad-free limit (no ad interrupts playback). */
    public abstract boolean hasLimit();

    /** How much of the record was watched, in percent. */
    public abstract void onPlayDuration(long recordId, int playDuration);

    public abstract void onPlayerOpened();

    /** The user leaves the player by {@code action} ("back" or "home"); true keeps the screen open. */
    public abstract boolean onRecordExit(long recordId, String action);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getIntent().getParcelableArrayListExtra("hyfaY85R");
        if (playlist == null || playlist.isEmpty()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activityPlayer);
        setSupportActionBar((Toolbar) findViewById(ViewIds.playerToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("nfm4Tugj"));
        // The start-up dialog offers to continue playing when the player was the last screen.
        SettingsStore.getInstance(this).setHomePage(getClass().getSimpleName());
        SettingsStore.getInstance(this).saveSettings(this);
        videoView = findViewById(ViewIds.playerVideo);
        MediaController controller = new MediaController(this);
        controller.setMediaPlayer(videoView);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        if (playlist.size() > 1) {
            controller.setPrevNextListeners(v -> play(index + 1), v -> play(index - 1));
        }
        videoView.setOnCompletionListener(mp -> {
            completed = true;
            reportProgress();
            play(index + 1);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtil.showToastRes(this, StringIds.videoPlayError);
            return true;
        });
        play(Math.max(0, Math.min(getIntent().getIntExtra("usk31vfX", 0), playlist.size() - 1)));
        // The controls (with previous and next) show once the screen is laid out.
        videoView.post(controller::show);
        ReportHelper.logEvent(this, getAppInfo(), "player_open");
        onPlayerOpened();
    }

    private PlaylistItem current() {
        return playlist.get(index);
    }

    /** Plays the playlist item at itemIndex from its resume position; does nothing past either end. */
    private void play(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= playlist.size()) {
            return;
        }
        if (index >= 0 && itemIndex != index && !completed) {
            reportProgress();
        }
        index = itemIndex;
        completed = false;
        PlaylistItem item = current();
        setTitle(item.name);
        videoView.setVideoPath(item.path);
        savedPosition = (int) item.resumePosition;
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
        }
        videoView.start();
    }

    private void reportProgress() {
        PlaylistItem item = current();
        long duration = videoView.getDuration() > 0 ? videoView.getDuration() : item.duration;
        int percent = completed ? 100 : duration > 0 ? (int) Math.min(100, videoView.getCurrentPosition() * 100L / duration) : 0;
        onPlayDuration(item.recordId, percent);
    }

    /** An ad is about to cover the player: playback pauses, unless the user has no ads. */
    public void onAdPause() {
        if (!hasLimit() && videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public boolean isInactive() {
        return isFinishing() || isDestroyed();
    }

    private void exit(String action) {
        reportProgress();
        onPlayerFinish(current().recordId);
        if (!onRecordExit(current().recordId, action)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView == null) {
            super.onBackPressed();
            return;
        }
        exit("back");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exit("home");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            if (!completed) {
                reportProgress();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }
}
