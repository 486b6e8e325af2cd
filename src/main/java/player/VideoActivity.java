/*
 * Plays a video Uri from the intent in a platform VideoView with a MediaController, looping on
 * completion and closing on error. onCreate sets up the toolbar and view, then initPlayer reads
 * the intent, attaches listeners and starts playback. onPause pauses, remembers the position and
 * restores the music volume captured at start. onResume seeks back and shows the controls half a
 * second later. Save copies the Uri to a cache file on a background thread and reports through
 * messageHandler. Hardware back and volume keys are handled directly.
 */
package player;

import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import app.R;
import app.action.ActionGate;
import app.image.ImageLoader;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ProgressDialogHelper;
import app.util.ToastUtil;

import java.io.File;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code sent by saveVideo once the copy returns.
     */
    private static final int PROGRESS_FINISH = 1;
    private MediaController mediaController;
    private View saveButton;
    private Uri videoUri;
    private VideoView videoView;
    /**
     * Position in ms to resume from; set on pause, and set to 1 after completion.
     */
    private int savedPosition;
    private AudioManager audioManager;
    private String fileName;
    /**
     * Music-stream volume when playback began. It is restored on every pause, so volume-key
     * changes last only while this screen is in front.
     */
    private int savedVolume;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_FINISH:
                    ProgressDialogHelper.dismissProgressQuietly(VideoActivity.this);
                    applyDayNightMode();
                    VideoActivity.this.showToast(R.string.save_success);
                    break;
            }
        }
    };

    private void replayFromStart(MediaPlayer mediaPlayer) {
        // Completion loops the video by seeking to 1 ms and starting again. Storing 1 also makes a
        // later resume restart near the beginning.
        this.savedPosition = 1;
        this.videoView.seekTo(this.savedPosition);
        this.videoView.start();
    }

    /**
     * Returning true marks the error as handled, so VideoView does not then call the completion
     * listener and loop.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        ToastUtil.showToast(this, getString(R.string.video_play_error), 1);
        finish();
        return true;
    }

    private void showControls() {
        // Runs 500 ms after a resume. After onDestroy both fields are null and nothing is shown.
        if (mediaController == null || videoView == null) {
        } else {
            try {
                mediaController.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveVideo() {
        // Runs on the save thread, and message 1 follows once copyUriToFile returns.
        AppUtils.copyUriToFile(this, videoUri, new File(FileUtils.getCacheDirPath(this), fileName));
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Requests for the audio service are answered by the application context, so the
        // AudioManager obtained through this activity comes from that context. Any other name, or
        // an exception, falls back to the normal lookup.
        Context wrapper = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                try {
                    if (AUDIO_SERVICE.equals(name)) {
                        return getApplicationContext().getSystemService(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(wrapper);
    }

    public void initPlayer() {
        videoUri = (Uri) getIntent().getParcelableExtra("uri");
        // Without the uri extra the screen closes before any listener is attached.
        if (videoUri == null) {
            finish();
            return;
        }
        fileName = getIntent().getStringExtra("fileName");
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys target the music stream, and its
        // current level is saved for onPause.
        setVolumeControlStream(3);
        audioManager = (AudioManager) getSystemService("audio");
        savedVolume = audioManager.getStreamVolume(3);
        // The overridden show and hide print and swallow any exception from the base class instead
        // of letting it propagate.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                try {
                    super.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void show() {
                try {
                    super.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener((MediaPlayer mediaPlayer) -> {
            replayFromStart(mediaPlayer);
        });
        videoView.setOnErrorListener((MediaPlayer mediaPlayer, int what, int extra) -> {
            return onVideoError(mediaPlayer, what, extra);
        });
        // A failure while setting the Uri or starting is only printed; later playback errors go to
        // onVideoError.
        try {
            videoView.setVideoURI(videoUri);
            videoView.start();
            videoView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.video_layout).setOnClickListener(this);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_layout) {
            // A tap on the video area shows the controls only when they are not already visible.
            if (mediaController != null && !mediaController.isShowing() && videoView != null) {
                try {
                    mediaController.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.save_button) {
            ActionGate.run(this, this::startSave);
        } else if (v.getId() == R.id.share_button) {
            AppUtils.shareToPackage(VideoActivity.this, "video/mp4", videoUri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        edgeToEdge(findViewById(R.id.video_root));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.videoView = (VideoView) findViewById(R.id.video_view);
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        // Empties the controller's parent of all its views; if the parent is null, the cast call
        // throws and the exception is printed.
        View mc = mediaController;
        if (mc != null) {
            try {
                ((ViewGroup) mc.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaController = null;
        try {
            if (videoView != null) {
                // suspend releases the VideoView's player, and both fields are nulled so a pending
                // delayed showControls does nothing.
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView = null;
        ImageLoader.getInstance(this).clearMemory();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 4 is KEYCODE_BACK and closes the screen. 24 and 25 are volume up and down, each
            // stepping the music stream by one with the volume UI shown (flag 1).
            case 4:
                finish();
                return true;
            case 24:
                audioManager.adjustStreamVolume(3, 1, 1);
                return true;
            case 25:
                audioManager.adjustStreamVolume(3, -1, 1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the up arrow.
        if (item.getItemId() == 16908332) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        try {
            // Restores the music volume saved in initPlayer without showing any UI (flags 0).
            this.audioManager.setStreamVolume(3, this.savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    public void pausePlayback() {
        try {
            // The position is saved only when the view can pause; otherwise savedPosition keeps
            // its last value.
            if (videoView.canPause()) {
                videoView.pause();
                savedPosition = videoView.getCurrentPosition();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePlayback() {
        try {
            // Seeks to the saved position, which is 0 before any pause, without calling start. The
            // controls appear 500 ms later through messageHandler.
            videoView.seekTo(savedPosition);

            if (messageHandler != null) {
                messageHandler.postDelayed(() -> showControls(), 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSave() {
        // The copy runs on a named background thread, and completion arrives as message 1.
        new Thread(() -> {
            saveVideo();
        }, "status video pre save").start();
    }

    public void showToast(int toastId) {
        ToastUtil.showToast(this, getString(toastId), 0);
    }
}
