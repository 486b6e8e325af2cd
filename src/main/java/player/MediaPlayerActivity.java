/*
 * Plays a video Uri from the intent with ExoPlayer on a SurfaceView, with its own seek bar, time
 * labels and replay, save and share buttons. onCreate builds the player and registers
 * PlayerListener, which sizes the surface to the video and starts or stops a once-a-second refresh
 * loop on progressHandler. The loop (message 5) updates the labels and seek bar. A drag on the bar
 * seeks only while seekEnabled is true, between the ready and ended states. Saving copies the Uri
 * to a cache file on a background thread and reports back through message 1 on the same handler,
 * which onDestroy nulls.
 */
package player;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.R;
import app.action.ActionGate;
import app.image.ImageLoader;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ProgressDialogHelper;
import app.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate; it stays null if the intent had no Uri, which onDestroy checks.
     */
    private ExoPlayer player;
    /**
     * Set by onPause only when playback was running, so onResume restarts just that case and then
     * clears the flag.
     */
    private boolean wasPlaying;
    /**
     * Name of the cache file a save writes to, read from the intent's fileName extra in
     * setupControls.
     */
    private String fileName;
    private Uri videoUri;
    private SurfaceView surfaceView;
    /**
     * Message code of the refresh loop, although the handler and listener use the literal 5
     * instead of this field.
     */
    private final int progressWhat = 5;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Message 1 ends a save, message 5 is one tick of the progress loop, and
     * other codes are ignored.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1) {
                if (what == 5) {
                    // refresh the time labels and the seek bar once a second
                    positionText.setText(formatTime(player.getCurrentPosition()));
                    durationText.setText(formatTime(player.getDuration()));
                    // Each tick schedules the next, so the loop runs until message 5 is removed at
                    // the ended state or in onDestroy.
                    progressHandler.sendEmptyMessageDelayed(5, 1000L);
                    // Progress is a percentage of the duration: position 30000 ms of 120000 ms
                    // gives 30000*100/120000 = 25. Setting it from code reports fromUser as false,
                    // so the seek listener does not seek in response.
                    seekBar.setProgress((int) (player.getCurrentPosition() * 100L
                            / player.getDuration()));
                }
            } else {
                // On save finished: dismiss the progress indicator, call applyDayNightMode (the ad
                // request in BaseActivity), then show the success toast.
                ProgressDialogHelper.dismissProgressQuietly(MediaPlayerActivity.this);
                applyDayNightMode();
                showToast(R.string.save_success);
            }
        }
    };
    private SeekBar seekBar;
    /**
     * True from the ready state until the ended state; the seek bar ignores drags outside that
     * window.
     */
    private boolean seekEnabled;
    private TextView durationText;
    private View playButton;
    private TextView positionText;
    private View saveButton;
    /**
     * Kept so onDestroy can remove the same instance that onCreate added.
     */
    private PlayerListener playerListener;

    /**
     * Only onVideoSizeChanged and onPlaybackStateChanged act here. Every other callback passes straight through to
     * the listener's default unchanged.
     */
    private class PlayerListener implements Player.Listener {
        @Override
        public void onMediaMetadataChanged(MediaMetadata metadata) {
            Player.Listener.super.onMediaMetadataChanged(metadata);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // fit the surface to the screen while keeping the video's aspect ratio
            if (videoSize.width != 0 && videoSize.height != 0) {
                DisplayMetrics displayMetrics = MediaPlayerActivity.this.getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int videoHeight = videoSize.height;
                int videoWidth = videoSize.width;
                // The zero check above keeps these divisions safe. For example, a 1920x1080 video
                // on a 1080x2340 screen gives 1080*1080/1920 = 607, which fits, so the surface
                // becomes 1080x607. A 1080x1920 video on a 1080x1800 screen gives 1920, which is
                // too tall, so the width becomes 1800*1080/1920 = 1012 and the surface 1012x1800.
                int scaledHeight = widthPixels * videoHeight / videoWidth;
                int heightPixels = displayMetrics.heightPixels;
                if (scaledHeight < heightPixels) {
                    MediaPlayerActivity.this.surfaceView.getHolder().setFixedSize(displayMetrics.widthPixels, scaledHeight);
                } else {
                    int scaledWidth = heightPixels * videoWidth / videoHeight;
                    MediaPlayerActivity.this.surfaceView.getHolder().setFixedSize(scaledWidth, displayMetrics.heightPixels);
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int value) {
            Player.Listener.super.onRepeatModeChanged(value);
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            Player.Listener.super.onTracksChanged(tracks);
        }

        @Override
        public void onIsLoadingChanged(boolean flag) {
            Player.Listener.super.onIsLoadingChanged(flag);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(value);
        }

        @Override
        public void onEvents(Player source, Player.Events events) {
            Player.Listener.super.onEvents(source, events);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean flag) {
            Player.Listener.super.onShuffleModeEnabledChanged(flag);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // State 3 is Player.STATE_READY and 4 is Player.STATE_ENDED. Ready enables seeking and
            // starts the refresh loop one second later. The handler is null only after onDestroy.
            if (state == 3 && progressHandler != null) {
                seekEnabled = true;
                progressHandler.sendEmptyMessageDelayed(5, 1000L);
            } else if (state == 4) {
                seekEnabled = false;
                if (progressHandler != null && progressHandler.hasMessages(5)) {
                    progressHandler.removeMessages(5);
                }
                // With the loop stopped, the label and bar are set to the full duration and 100
                // here. The play button reappears so the user can replay.
                positionText.setText(formatTime(player.getDuration()));
                seekBar.setProgress(100);
                playButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo info) {
            Player.Listener.super.onDeviceInfoChanged(info);
        }

        @Override
        public void onDeviceVolumeChanged(int value, boolean flag) {
            Player.Listener.super.onDeviceVolumeChanged(value, flag);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onPlayerStateChanged(boolean flag, int reason) {
            Player.Listener.super.onPlayerStateChanged(flag, reason);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean flag) {
            Player.Listener.super.onSkipSilenceEnabledChanged(flag);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {
            Player.Listener.super.onAvailableCommandsChanged(commands);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean flag, int reason) {
            Player.Listener.super.onPlayWhenReadyChanged(flag, reason);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onMetadata(Metadata data) {
            Player.Listener.super.onMetadata(data);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
        }

        @Override
        public void onIsPlayingChanged(boolean flag) {
            Player.Listener.super.onIsPlayingChanged(flag);
        }

        @Override
        public void onVolumeChanged(float volume) {
            Player.Listener.super.onVolumeChanged(volume);
        }

        @Override
        public void onCues(List items) {
            Player.Listener.super.onCues(items);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            Player.Listener.super.onPlaybackParametersChanged(parameters);
        }

        @Override
        public void onCues(CueGroup cues) {
            Player.Listener.super.onCues(cues);
        }
    }

    private String formatTime(long time) {
        // Converts milliseconds to mm:ss and drops hours. For example, 3725000 ms is 3725 s, so
        // minutes are (3725/60)%60 = 2 and seconds 3725%60 = 5, giving 02:05. Locale.ENGLISH keeps
        // the digits ASCII.
        int time2 = (int) (time / 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d", new Object[]{Integer.valueOf((time2 / 60) % 60), Integer.valueOf(time2 % 60)});
    }

    private void saveVideo() {
        // Runs on the thread started by startSave. The file goes in the cache directory under the
        // intent's fileName.
        File mediaFile = new File(FileUtils.getCacheDirPath(this), fileName);
        // Message 1 is the save-finished message, handled on the main thread; it is sent only when
        // the copy succeeded and the screen is not destroyed (onDestroy nulls the handler).
        Handler handler = progressHandler;
        if (AppUtils.copyUriToFile(this, videoUri, mediaFile) && handler != null) {
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_button) {
            // ActionGate.run receives startSave as the action to run.
            ActionGate.run(this, this::startSave);
        } else if (v.getId() == R.id.share_button) {
            // Shares the original Uri with MIME type video/mp4 through AppUtils.shareToPackage.
            AppUtils.shareToPackage(MediaPlayerActivity.this, "video/mp4", videoUri);
        } else if (v.getId() == R.id.play_button) {
            // Rebuilds the source from the same Uri and reattaches the surface. Unlike onCreate,
            // this does not call setPlayWhenReady(true).
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(videoUri));
            player.setMediaSource(videoSource);
            player.setVideoSurfaceView(surfaceView);
            player.prepare();
            // GONE hides the play button.
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        // The uri extra is required. Without it the screen closes before any view or player is set
        // up, which leaves player null.
        this.videoUri = (Uri) getIntent().getParcelableExtra("uri");
        if (this.videoUri == null) {
            finish();
            return;
        }
        // Keeps the root layout clear of the system bars on API 35 and above.
        edgeToEdge(findViewById(R.id.player_root));
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        positionText = (TextView) findViewById(R.id.position_text);
        durationText = (TextView) findViewById(R.id.duration_text);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The toolbar becomes the action bar with an empty title and an up arrow, which
        // onOptionsItemSelected handles.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        player = new ExoPlayer.Builder(this).build();
        playerListener = new PlayerListener();
        // The listener is registered before the source is set and prepare is called.
        player.addListener(playerListener);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
        ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(videoUri));
        player.setMediaSource(videoSource);
        player.setVideoSurfaceView(surfaceView);
        player.prepare();
        // Playback starts by itself once preparation completes.
        player.setPlayWhenReady(true);
        // Reads fileName, attaches the save and share listeners and locks the orientation.
        setupControls();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Only user drags seek, and only while seekEnabled is true. For example, p = 25 on
                // a 120000 ms video seeks to 25*120000/100 = 30000 ms, and the cast to long keeps
                // the product from overflowing int.
                if (fromUser && seekEnabled) {
                    player.seekTo(((((long) p) * player.getDuration()) / ((long) 100)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Calls clearMemory on the ImageLoader singleton before the rest of the teardown.
        ImageLoader.getInstance(this).clearMemory();
        super.onDestroy();
        // The player is released and its listener removed (player is null when onCreate finished early).
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
        }
        // Pending refreshes are dropped and the handler is set to null. onPlaybackStateChanged checks for null before
        // scheduling.
        if (progressHandler != null) {
            if (progressHandler.hasMessages(5)) {
                progressHandler.removeMessages(5);
            }
            progressHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from the player are printed instead of propagating out of onPause.
        try {
            if (player != null && player.isPlaying()) {
                player.setPlayWhenReady(false);
                wasPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPlaying) {
            try {
                // If onCreate finished early, player is null, but onPause then never set
                // wasPlaying, so this line is not reached.
                player.setPlayWhenReady(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wasPlaying = false;
    }

    public void setupControls() {
        fileName = getIntent().getStringExtra("fileName");
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void startSave() {
        // The copy runs off the main thread on a named thread, and its success comes back as
        // message 1 on progressHandler.
        new Thread(() -> {
            saveVideo();
        }, "status video pre save").start();
    }

    public void showToast(int messageType) {
        // Passes the resolved string and 0 as the duration argument to ToastUtil.
        ToastUtil.showToast(this, getString(messageType), 0);
    }

}
