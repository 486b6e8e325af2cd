/*
 * Plays one status video in a VideoView with a media controller, loops it, and lets the user save
 * or share it. loadVideo reads the "record" extra and finishes if it is missing. It then picks the
 * local file or the record's URI and wires up the player, the controller, the buttons and portrait
 * orientation. The music stream volume is read at load and written back in onPause, while the
 * volume keys adjust that stream directly. onPause stores the playback position, and onResume
 * seeks back to it and shows the controls 500 ms later. Saving uses the same permission check and
 * worker-thread copy as the image preview.
 */
package android.support.design.statussaver.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.statussaver.R;
import android.support.design.statussaver.StatusSaver;
import android.support.design.widget.activity.CommonAdActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import unnamed.AdManager;
import app.util.ReportHelper;
import app.download.PermissionHelper;
import app.util.ProgressDialogHelper;
import unnamed.StatusFileHelper;
import unnamed.StatusRecord;
import app.image.ImageLoader;
import unnamed.StorageDirectoryHelper;
import app.util.ToastUtil;


public class StatusVideoPreActivity extends AppCompatActivity implements View.OnClickListener {

    private View saveButton;

    private MediaController mediaController;
    /**
     * Playback position in milliseconds. pausePlayback stores it, resumePlayback seeks to it, and
     * the completion listener sets it to 1.
     */
    private int savedPosition;
    private StatusRecord record;
    private AudioManager audioManager;
    /**
     * The music stream volume read in loadVideo. onPause writes it back, undoing any change made
     * with the volume keys while this screen was shown.
     */
    private int originalVolume;
    private VideoView videoView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The only message handled; saveToGallery sends it after a successful copy.
            if (msg.what == 1) {
                ProgressDialogHelper.dismissProgress(StatusVideoPreActivity.this);
                AdManager.getInstance().loadAd((Context) CommonAdActivity.getAdActivity(StatusVideoPreActivity.this));
                ToastUtil.showToast(StatusVideoPreActivity.this, getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pre);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = (VideoView) findViewById(R.id.video);

        loadVideo();


    }

    public void loadVideo() {

        record = (StatusRecord) getIntent().getSerializableExtra("record");

        if (record == null) {
            finish();
            return;
        }

        File file = record.getFile(this);

        Uri videoUri;

        if (file.exists()) {
            videoUri = Uri.parse(file.getAbsolutePath());
        } else {
            // the local file is gone, play from the record's URI
            videoUri = Uri.parse(record.getUri());
        }

        // The hardware volume keys now target the music stream, the same stream that onKeyDown
        // adjusts.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // keep original volume
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // show and hide are wrapped, so any exception they throw is printed instead of propagating
        // to the caller.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                try {
                    super.hide();
                } catch (Exception e) {e.printStackTrace();}
            }

            @Override
            public void show() {
                try {
                    super.show();
                } catch (Exception e) {e.printStackTrace();}
            }
        };

        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion, playback jumps to 1 ms and starts again, so the video loops.
                // savedPosition is updated too, so a later resume seeks to the same point.
                savedPosition = 1;
                videoView.seekTo(savedPosition);
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called.
                Toast.makeText(StatusVideoPreActivity.this, getString(R.string.toast_cant_play_video), Toast.LENGTH_LONG).show();
                finish();
                return true;
            }
        });

        try {
            videoView.setVideoURI(videoUri);
            videoView.start();
            videoView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.video_layout).setOnClickListener(this);

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);


        findViewById(R.id.share_whatsapps).setOnClickListener(this);


        // always show the preview in portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ReportHelper.logScreen( this, this.getClass().getName());


    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first call seeks to savedPosition's
        // default of 0.
        resumePlayback();

    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();

        // restore the original volume
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void resumePlayback() {
        try {
            // Only seeks and schedules the controls; playback is not restarted here.
            videoView.seekTo(savedPosition);
            // The null checks inside make the delayed post do nothing if onDestroy has cleared the
            // fields within the 500 ms.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaController != null && videoView != null) {
                            try {
                                mediaController.show();
                            } catch (Exception e) {
                                e.printStackTrace();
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
            // The position is stored only when the view can pause; otherwise savedPosition keeps
            // its earlier value.
            if (videoView.canPause()) {
                videoView.pause();
                savedPosition = videoView.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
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
                // suspend releases the player's resources before the field is cleared.
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView = null;


        ImageLoader.with((Context) this).clearMemory();
        super.onDestroy();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // hand out the audio service from the application context
        super.attachBaseContext(new ContextWrapper(newBase) {
            // This way the AudioManager fetched in loadVideo comes from the application context
            // rather than from this activity. Every other service goes through the normal lookup.
            @Override
            public Object getSystemService(String name) {
                try {
                    if (Context.AUDIO_SERVICE.equals(name)) {
                        return getApplicationContext().getSystemService(name);
                    }
                } catch (Exception e) {e.printStackTrace();}
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.video_layout) {
            // Show controllers manually when clicking on the layout
            if (mediaController != null && !mediaController.isShowing() && videoView != null) {
                try {
                    mediaController.show();
                } catch (Exception e) {e.printStackTrace();}
            }
        } else if (view.getId() == R.id.save) {
            if (PermissionHelper.checkStoragePermission(StatusVideoPreActivity.this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    saveToGallery();
                }
            })) {
                saveToGallery();
            }
        } else if (view.getId() == R.id.share_whatsapps) {

            String accId = "";
            if (StatusSaver.callback != null) {

                accId = StatusSaver.callback.getAccountId();
            }
            StatusFileHelper.share(this, record, accId);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // slide volume when device volume key pressed
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back finishes directly without going through onBackPressed.
                finish();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys are consumed here. Each press steps the music stream one unit and
                // shows the system volume UI.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // As in the image preview, every item is reported as handled.
        return true;
    }

    /**
     * Same as the image preview: the copy runs on a worker thread, then, if it succeeded, message 1
     * dismisses the dialog and shows the toast.
     */
    public void saveToGallery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The target is the record's file name inside the save directory. When copyFile
                // returns false, nothing is sent and no toast appears.
                if (StatusFileHelper.copyFile(StatusVideoPreActivity.this, record.getFile(StatusVideoPreActivity.this), new File(StorageDirectoryHelper.getSaveDirectory(StatusVideoPreActivity.this), record.getFileName()))) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

}
