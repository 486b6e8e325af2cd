/*
 * Plays the video of the Record passed in the intent, using the local file when it exists and the
 * download URL otherwise. setupPlayer, run from onCreate, applies the saved mute and fullscreen
 * settings, wires the controller and listeners, and starts playback. The mute flag is written to
 * AppSettings at once, and the orientation is written in onPause. The music stream level read at
 * start is restored in onPause and muting is reapplied in onResume, so the system volume changes
 * only while this screen is in front. pausePlayback saves the playback position and resumePlayback
 * seeks back to it.
 */
package video.downloader.videodownloader.five.activity;

import all.video.downloader.allvideodownloader.R;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.supprot.design.widgit.vo.Record;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.File;

import video.downloader.videodownloader.five.ads.AdManager;
import app.log.AppLogger;
import app.util.AppSettings;
import app.util.ReportHelper;

/**
 * Plays the Record passed in the "record" extra. It keeps the mute flag, the music stream
 * volume and the screen orientation in step with AppSettings.
 */
public class VideoPreActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private MediaController mediaController;
    private AudioManager audioManager;
    /**
     * Read once in setupPlayer and written back to the music stream in every onPause.
     */
    private int savedVolume;//The current system volume
    /**
     * The level restored when the volume button unmutes; it starts equal to savedVolume and the
     * volume keys update it.
     */
    private int currentVolume;//The volume currently setting in the application
    /**
     * Position in milliseconds, saved on pause and sought to on resume; completion sets it to 1 so
     * a resume restarts the video.
     */
    private int seekPosition;
    /**
     * Also written to AppSettings as the fullscreen flag in onPause.
     */
    private int orientation;//1 = landscape, 0 = portrait
    private LinearLayout actionLayout;
    private ImageView volumeIcon;
    private ImageView fullscreenIcon;
    /**
     * Zero until the player is prepared; adjustVideoLayout does nothing while either size is zero.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pre);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = (VideoView) findViewById(R.id.video);
        setupPlayer();

        // The same ad key is passed to closeAd when the user leaves by the back key or the up
        // arrow.
        AdManager.getInstance().showAd(AdActivity.getAdKey(this));
    }

    public void setupPlayer() {
        Record record = (Record) getIntent().getSerializableExtra("record");
        // Without a record there is nothing to play, so the screen closes and the rest of the
        // setup is skipped.
        if (record == null) {
            finish();
            return;
        }
        File file = record.getFile(this);
        Uri uri;
        // A local copy is played if one exists; otherwise the video streams from its download URL.
        if (file.exists()) {
            uri = Uri.parse(file.getAbsolutePath());
        } else {
            uri = Uri.parse(record.getDownloadUrl());
        }

        //Initialize action bar views
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        findViewById(R.id.volume_layout).setOnClickListener(this);
        volumeIcon = (ImageView) findViewById(R.id.volume);
        findViewById(R.id.fullscreen_layout).setOnClickListener(this);
        fullscreenIcon = (ImageView) findViewById(R.id.fullscreen);
        //Initialize Volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = savedVolume;
        //If the current system is already muted, it is recorded.
        if (savedVolume <= 0) {
            AppSettings.getInstance(this).setMuted(true);
        }
        if (AppSettings.getInstance(this).isMuted()) {
            // The stream is forced to zero while savedVolume keeps the original level for onPause
            // to restore.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        }
        updateVolumeIcon();

        // This subclass makes the row of volume and fullscreen buttons appear and disappear with
        // the controller, and it catches and prints any error from the superclass calls.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                try {
                    super.hide();
                    Log.d("VideoPreActivity", "controller hide");
                    if (actionLayout != null) {
                        actionLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void show() {
                try {
                    super.show();
                    Log.d("VideoPreActivity", "controller show");
                    if (actionLayout != null) {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Seeking to 1 ms and starting again makes the video loop, and the stored position
                // means a later resume also starts at the beginning.
                seekPosition = 1;
                videoView.seekTo(seekPosition);
                videoView.start();
                ReportHelper.logEvent(VideoPreActivity.this, "videoPreActivity", "播放视频完成");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ReportHelper.logEvent(VideoPreActivity.this, "videoPreActivity", "视频播放页面-视频播放错误");
                Toast.makeText(VideoPreActivity.this, getString(R.string.toast_cant_play_video), Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called and the video does not loop after the toast.
                return true;
            }
        });
        try {
            // If setting the URI or starting fails, the error is logged and the screen stays open.
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(this, e);
        }
        //Play the video by clicking on the center of the video to display the video progress bar
        findViewById(R.id.video_layout).setOnClickListener(this);
        //display setting
        orientation = AppSettings.getInstance(this).isFullScreen() ? 1 : 0;
        // The starting orientation comes from the saved fullscreen flag: landscape when it is set,
        // portrait otherwise.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        updateFullscreenIcon();

        ReportHelper.logEvent(this, "view video");
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Stores the real video size so adjustVideoLayout can keep the aspect ratio from
                // now on, including after later rotations.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                adjustVideoLayout();
            }
        });
    }

    private void updateVolumeIcon() {
        if (AppSettings.getInstance(this).isMuted()) {
            volumeIcon.setImageResource(R.drawable.ic_volume_off_white_24dp);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_up_white_24dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
        try {
            // onPause restored the original volume, so the mute has to be applied again each time
            // the screen comes back.
            if (AppSettings.getInstance(this).isMuted()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(this, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        try {
            // Restores the level read in setupPlayer, whatever the volume keys or the mute button
            // changed here.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(this, e);
        }
        AppSettings.getInstance(this).setFullScreen(orientation == 1);
        AppSettings.getInstance(this).save(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other configuration value leaves orientation unchanged; the icon and the video size
        // follow the new value either way.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        }
        updateFullscreenIcon();
        adjustVideoLayout();
    }

    public void resumePlayback() {
        try {
            // This only seeks to the saved position and does not call start; the controller is
            // shown 500 ms later.
            videoView.seekTo(seekPosition);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaController != null && videoView != null) {
                            try {
                                mediaController.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLogger.getInstance().logException(VideoPreActivity.this, e);
                            }
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pausePlayback() {
        try {
            // The position is saved only when the view reports it can pause, so otherwise the
            // previous value stays.
            if (videoView.canPause()) {
                videoView.pause();
                seekPosition = videoView.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the controller's views from its parent window; if there is no parent, the
        // exception is caught.
        if (mediaController != null) {
            try {
                ((ViewGroup) mediaController.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaController = null;
        try {
            if (videoView != null) {
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView = null;
        // Clears Glide's in-memory image cache when the screen is destroyed.
        Glide.get((Context) this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // AUDIO_SERVICE lookups go to the application context, so the AudioManager used here is
        // bound to it rather than to this activity. Every other service uses the normal lookup.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                try {
                    if (Context.AUDIO_SERVICE.equals(name))
                        return getApplicationContext().getSystemService(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_layout:
                ReportHelper.logEvent(this, "videoPreActivity", "click video layout");
                Log.d("VideoPreActivity", "video layout click");
                // A tap shows the controller only when it is hidden; tapping while it is showing
                // does nothing here.
                if (mediaController != null && mediaController.isShowing() == false) {
                    if (mediaController != null && videoView != null) {
                        try {
                            mediaController.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.getInstance().logException(this, e);
                        }
                    }
                }
                break;
            case R.id.volume_layout:
                ReportHelper.logEvent(this, "videoPreActivity", "click mute");
                // Toggles the flag and saves it at once. For example, starting at level 7, one
                // press sets the stream to 0 and a second press restores it to 7 from
                // currentVolume.
                AppSettings.getInstance(this).setMuted(!AppSettings.getInstance(this).isMuted());
                AppSettings.getInstance(this).save(this);
                if (AppSettings.getInstance(this).isMuted()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
                updateVolumeIcon();
                break;
            case R.id.fullscreen_layout:
                ReportHelper.logEvent(this, "videoPreActivity", "change screen orientation");
                // Only requests the new orientation and flips the flag; the icon and the video
                // size are updated in onConfigurationChanged.
                if (orientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientation = 0;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientation = 1;
                }
                break;
        }
    }

    private void updateFullscreenIcon() {
        if (orientation == 1) {
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        } else {
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }
    }

    private void adjustVideoLayout() {
        // Skips the work until onPrepared supplies a size, which also avoids dividing by zero.
        if (videoWidth == 0 || videoHeight == 0)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Log.d("VideoPreActivity", "screenWidth = " + screenWidth + "...screenHeight = " + screenHeight);
        Log.d("VideoPreActivity", "videoWidth = " + videoWidth + ".. videoHeight = " + videoHeight);
        // Portrait fills the screen width and scales the height: a 1080-pixel-wide screen with a
        // 1920x1080 video gives 1080*1080/1920 = 607. Landscape fills the height: a
        // 1080-pixel-high screen with a 1280x720 video gives 1280*1080/720 = 1920. The arithmetic
        // is done in float, and the cast truncates the result.
        if (orientation == 0) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * 1.0f * videoHeight / videoWidth);
            videoView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = (int) (videoWidth * 1.0f * screenHeight / videoHeight);
            params.height = screenHeight;
            videoView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys are consumed here so the mute flag and icon stay in step;
                // raising the volume always clears the mute.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                AppSettings.getInstance(this).setMuted(false);
                AppSettings.getInstance(this).save(this);
                updateVolumeIcon();

                ReportHelper.logEvent(this, "videoPreActivity", "click volume up");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                //Modify the status to be muted
                if (currentVolume <= 0) {
                    AppSettings.getInstance(this).setMuted(true);
                    AppSettings.getInstance(this).save(this);
                }
                updateVolumeIcon();

                ReportHelper.logEvent(this, "videoPreActivity", "click volume down");
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Closes the screen and its ad, and consumes the key so the default back handling
                // does not run.
                finish();
                AdManager.getInstance().closeAd(AdActivity.getAdKey(this));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A plain Handler, used only to post the delayed controller show in resumePlayback.
     */
    private static class PlaybackHandler extends Handler {
    }

    /**
     * Created when the activity is constructed, so it is already set when onResume calls
     * resumePlayback.
     */
    private PlaybackHandler handler = new PlaybackHandler();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The ad is closed before finishing, and the item is still passed to the
                // superclass afterwards.
                AdManager.getInstance().closeAd(AdActivity.getAdKey(this));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
