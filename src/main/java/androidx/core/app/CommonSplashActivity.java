/*
 * Base splash activity that moves on to the subclass's next activity exactly once. onCreate
 * records whether this is the first run and calls the setUp hook, from which a subclass can load a
 * splash ad or schedule a delayed hand-over. An ad that fails, is dismissed or isn't shown, or the
 * end of the delay, each leads to handOver, which guards against running twice.
 */
package androidx.core.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.adlist.AdRequest;
import app.ads.InterstitialLoader;
import app.listener.InterstitialListener;
import app.request.LabelWrapper;
import app.request.LoadedAd;
import app.request.RequestEntry;
import app.util.AppSettings;

/**
 * The splash screen's base: it shows the splash (with a splash ad when one fills), then starts
 * {@link #getNextActivity()} and finishes.
 */
public abstract class CommonSplashActivity extends AppCompatActivity {
    /** Whether this process is the first one after the install. */
    public static boolean firstRun;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialLoader splashAd;
    /**
     * Set by the first handOver, so later callbacks from the ad or the delayed post don't start
     * the next activity again.
     */
    private boolean handedOver;

    /** The activity that follows the splash. */
    public abstract Class getNextActivity();

    public abstract int q();

    /** Set-up hook, run from onCreate. */
    public void setUp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstRun = AppSettings.getInstance(this).isFirstRun();
        setUp();
    }

    /** Loads a splash ad from the list and goes on once it is closed, or at once when none fills. */
    protected void loadSplashAd(int startTab, ArrayList<RequestEntry> ads) {
        AdRequest request = new AdRequest(new InterstitialListener() {
            @Override
            public void onLoaded(Context context, LoadedAd loadedAd) {
                // The ad is shown as soon as it loads. If show reports that it wasn't shown, the
                // splash goes on at once; otherwise onDismissed hands over when the ad closes.
                splashAd.show(CommonSplashActivity.this, shown -> {
                    if (!shown) {
                        handOver();
                    }
                }, false, 3000);
            }

            @Override
            public void onFailed(LabelWrapper message) {
                handOver();
            }

            @Override
            public void onDismissed(Context context) {
                handOver();
            }

            @Override
            public void onImpression(Context context, LoadedAd loadedAd) {
            }
        });
        request.addAll(ads);
        // The loader is assigned before load is called, so that onLoaded, which uses splashAd,
        // finds it set.
        splashAd = new InterstitialLoader();
        splashAd.load(this, request, true);
    }

    /** Goes on after the delay. */
    protected void handOverAfter(long delayMillis) {
        // Runs on the main looper, and onDestroy removes the pending post.
        handler.postDelayed(this::handOver, delayMillis);
    }

    /** Goes on at once. */
    protected void handOver() {
        // isFinishing also stops a hand-over once the user has left the splash.
        if (handedOver || isFinishing()) {
            return;
        }
        handedOver = true;
        startActivity(new Intent(this, getNextActivity()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed hand-over, so it can't start the next activity after this
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (splashAd != null) {
            splashAd.release(this);
        }
        super.onDestroy();
    }
}
