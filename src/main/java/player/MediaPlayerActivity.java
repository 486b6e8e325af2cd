package player;

import H0.H_2;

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

import r0.C0_2;
import r0.F_2;
import r0.H0_2;
import r0.Q_2;
import r0.S_2;
import r0.Z_2;
import r0.b0_2;
import r0.c0_2;
import r0.e0_2;
import r0.r0_2;
import r0.t_2;

import w0.k_2;

/**
 * Plays the "uri" extra through player onto surfaceView. It has its own time labels and a percent
 * seek bar, plus save and share.
 */
public class MediaPlayerActivity extends BaseActivity implements View.OnClickListener {
    private y0.x_2 player;
    private boolean wasPlaying;
    private String fileName;
    private Uri videoUri;
    private SurfaceView surfaceView;
    /**
     * Message 5 drives the once-a-second refresh, and message 1 reports a finished save.
     */
    private final int progressWhat = 5;
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1) {
                if (what == 5) {
                    // refresh the time labels and the seek bar once a second
                    positionText.setText(formatTime(player.getCurrentPosition()));
                    durationText.setText(formatTime(player.getDuration()));
                    progressHandler.sendEmptyMessageDelayed(5, 1000L);
                    // Progress is a percent of the duration computed in long arithmetic. For
                    // example, 30000 of 120000 ms gives 25.
                    seekBar.setProgress((int) (player.getCurrentPosition() * 100L
                            / player.getDuration()));
                }
            } else {
                ProgressDialogHelper.dismissProgressQuietly(MediaPlayerActivity.this);
                applyDayNightMode();
                showToast(R.string.save_success);
            }
        }
    };
    private SeekBar seekBar;
    private boolean seekEnabled;
    private TextView durationText;
    private View playButton;
    private TextView positionText;
    private View saveButton;
    private PlayerListener playerListener;

    /**
     * Only E and Q act here. Every other callback passes straight through to e0_2 unchanged.
     */
    private class PlayerListener implements c0_2.d_2 {
        @Override
        public void A(S_2 metadata) {
            e0_2.l(this, metadata);
        }

        @Override
        public void E(H0_2 videoSize) {
            // fit the surface to the screen while keeping the video's aspect ratio
            if (videoSize.a != 0 && videoSize.b != 0) {
                DisplayMetrics displayMetrics = MediaPlayerActivity.this.getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int videoHeight = videoSize.b;
                int videoWidth = videoSize.a;
                // Fits the width first: a 1920x1080 video on a 1080 px wide screen gives
                // 1080*1080/1920 = 607 px of height. When that is not below the screen height, the
                // height is fitted and the width scaled instead. Both divisions rely on the
                // nonzero check above.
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
        public void I(int value) {
            e0_2.p(this, value);
        }

        @Override
        public void J(C0_2 tracks) {
            e0_2.z(this, tracks);
        }

        @Override
        public void K(boolean flag) {
            e0_2.i(this, flag);
        }

        @Override
        public void L(int value) {
            e0_2.t(this, value);
        }

        @Override
        public void M(c0_2 source, c0_2.c_2 events) {
            e0_2.f(this, source, events);
        }

        @Override
        public void P(boolean flag) {
            e0_2.g(this, flag);
        }

        @Override
        public void Q(int state) {
            // State 3 enables seeking and schedules the first refresh.
            if (state == 3 && progressHandler != null) {
                seekEnabled = true;
                progressHandler.sendEmptyMessageDelayed(5, 1000L);
            } else if (state == 4) {
                seekEnabled = false;
                if (progressHandler != null && progressHandler.hasMessages(5)) {
                    progressHandler.removeMessages(5);
                }
                positionText.setText(formatTime(player.getDuration()));
                seekBar.setProgress(100);
                playButton.setVisibility(0);
            }
        }

        @Override
        public void T(r0_2 timeline, int reason) {
            e0_2.y(this, timeline, reason);
        }

        @Override
        public void U(t_2 info) {
            e0_2.d(this, info);
        }

        @Override
        public void V(int value, boolean flag) {
            e0_2.e(this, value, flag);
        }

        @Override
        public void W(F_2 mediaItem, int reason) {
            e0_2.j(this, mediaItem, reason);
        }

        @Override
        public void X(boolean flag, int reason) {
            e0_2.s(this, flag, reason);
        }

        @Override
        public void Z(c0_2.e_2 oldPosition, c0_2.e_2 newPosition, int reason) {
            e0_2.u(this, oldPosition, newPosition, reason);
        }

        @Override
        public void a(boolean flag) {
            e0_2.w(this, flag);
        }

        @Override
        public void c0() {
            e0_2.v(this);
        }

        @Override
        public void f0(c0_2.b_2 commands) {
            e0_2.a(this, commands);
        }

        @Override
        public void g0(boolean flag, int reason) {
            e0_2.m(this, flag, reason);
        }

        @Override
        public void j0(int width, int height) {
            e0_2.x(this, width, height);
        }

        @Override
        public void k0(Q_2 data) {
            e0_2.k(this, data);
        }

        @Override
        public void l0(Z_2 error) {
            e0_2.q(this, error);
        }

        @Override
        public void m0(Z_2 error) {
            e0_2.r(this, error);
        }

        @Override
        public void n0(boolean flag) {
            e0_2.h(this, flag);
        }

        @Override
        public void p(float volume) {
            e0_2.B(this, volume);
        }

        @Override
        public void w(List items) {
            e0_2.b(this, items);
        }

        @Override
        public void x(b0_2 parameters) {
            e0_2.n(this, parameters);
        }

        @Override
        public void z(t0.d_2 cues) {
            e0_2.c(this, cues);
        }
    }

    private String formatTime(long time) {
        // Minutes wrap at 60 and hours are dropped. For example, 3725000 ms is 3725 s and prints
        // as 02:05.
        int time2 = (int) (time / 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d", new Object[]{Integer.valueOf((time2 / 60) % 60), Integer.valueOf(time2 % 60)});
    }

    private void saveVideo() {
        // Runs on the worker thread started by startSave. The file name comes from the "fileName"
        // extra read in setupControls.
        File mediaFile = new File(FileUtils.getCacheDirPath(this), fileName);
        AppUtils.copyUriToFile(this, videoUri, mediaFile);
        // Message 1 is the save-finished message, handled on the main thread.
        progressHandler.sendEmptyMessage(1);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_button) {
            ActionGate.run(this, this::startSave);
        } else if (v.getId() == R.id.share_button) {
            AppUtils.shareToPackage(MediaPlayerActivity.this, "video/mp4", videoUri);
        } else if (v.getId() == R.id.play_button) {
            // Rebuilds the source from the same Uri and reattaches the surface. Unlike onCreate,
            // this does not call z(true).
            k_2.a_2 dataSourceFactory = new k_2.a_2(this);
            H_2 videoSource =
                    new H_2.b_2(dataSourceFactory)
                            .b(F_2.d(videoUri));
            player.l(videoSource);
            player.w(surfaceView);
            player.f();
            // A value of 8 hides the play button (GONE).
            playButton.setVisibility(8);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        this.videoUri = (Uri) getIntent().getParcelableExtra("uri");
        // Without a Uri the screen closes before the player, views or listeners exist.
        if (this.videoUri == null) {
            finish();
            return;
        }
        edgeToEdge(findViewById(R.id.player_root));
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        positionText = (TextView) findViewById(R.id.position_text);
        durationText = (TextView) findViewById(R.id.duration_text);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        player = new y0.x_2.b_2(this).e();
        playerListener = new PlayerListener();
        // The listener is registered before the source is set and f is called.
        player.o(playerListener);
        k_2.a_2 dataSourceFactory = new k_2.a_2(this);
        H_2 videoSource =
                new H_2.b_2(dataSourceFactory)
                        .b(F_2.d(videoUri));
        player.l(videoSource);
        player.w(surfaceView);
        player.f();
        player.z(true);
        setupControls();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (fromUser && seekEnabled) {
                    // The reverse of the refresh mapping: p=25 with a 120000 ms duration seeks to
                    // 30000 ms. Seeks are ignored until state 3 sets seekEnabled, and again after
                    // state 4.
                    player.b(((((long) p) * player.getDuration()) / ((long) 100)));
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
        ImageLoader.getInstance(this).clearMemory();
        super.onDestroy();
        // Pending refreshes are dropped and the handler is set to null. Q checks for null before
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // wasPlaying records only a pause made here, so onResume never restarts playback that
            // was already stopped.
            if (player != null && player.isPlaying()) {
                player.z(false);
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
                player.z(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared on every resume, so one pause leads to at most one resume.
        wasPlaying = false;
    }

    public void setupControls() {
        // fileName names the cache file that saveVideo writes.
        fileName = getIntent().getStringExtra("fileName");
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        // A value of 1 locks the screen to portrait.
        setRequestedOrientation(1);
    }

    public void startSave() {
        // The copy runs off the main thread, and completion comes back as message 1 on
        // progressHandler.
        new Thread(() -> {
            saveVideo();
        }, "status video pre save").start();
    }

    public void showToast(int messageType) {
        ToastUtil.showToast(this, getString(messageType), 0);
    }

}
