/*
 * A splash screen whose timing runs through a SplashHandler and three message codes. Each resume
 * may store a splash duration in AppSettings. Once adShown is set, the resume starts a countdown
 * that increments the launch count and sends the jump message at most once. loadSplashAd queues
 * the init message when a splash ad is already available. Otherwise it queues the wait message
 * after the given duration and starts an ad load if one is allowed.
 */
package android.supprot.design.widgit.activity;

import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.AdItem;
import unnamed.AppSettings;
import unnamed.SplashAdManager;

public abstract class CommonSplashActivity extends AppCompatActivity
{
    boolean adRequested = false;
    boolean adShown;
    private final int msgInit = 0;
    private final int msgWait = 1;
    private final int msgJump = 2;
    Handler handler;

    public CommonSplashActivity() {
        // The handler is created in the constructor, before onCreate, so messages can be queued
        // from any later callback.
        handler = new SplashHandler(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the splash cannot be left with back.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when the splash setting is 0. It stores -1 when splash ads are not allowed or
        // a last splash-ad time is recorded, and the subclass's duration otherwise.
        if (AppSettings.getInstance(CommonSplashActivity.this).getSplashSetting() == 0) {
            if (!AppSettings.getInstance(CommonSplashActivity.this).isSplashAdAllowed() || AppSettings.getInstance(CommonSplashActivity.this).getLastSplashAdTime() > 0) {
                AppSettings.getInstance(CommonSplashActivity.this).setSplashDuration(-1);
            } else {
                AppSettings.getInstance(CommonSplashActivity.this).setSplashDuration(getSplashDuration());
            }
            AppSettings.getInstance(CommonSplashActivity.this).save(CommonSplashActivity.this);
        }

        if (adShown) {
            startSplashCountdown();
        }
    }

    /**
     * The synchronized method and the adRequested guard make the launch-count increment and the
     * jump message happen once per instance.
     */
    public synchronized void startSplashCountdown() {
        if (adRequested) return;

        final int hit = AppSettings.getInstance(CommonSplashActivity.this).getLaunchCount();
        AppSettings.getInstance(CommonSplashActivity.this).setLaunchCount(hit + 1);
        AppSettings.getInstance(CommonSplashActivity.this).save(CommonSplashActivity.this);

        adRequested = true;
        handler.sendEmptyMessageDelayed(msgJump, 100L);
    }

    public abstract int getSplashDuration();

    public void loadSplashAd(long splashDuration, ArrayList<AdItem> adList) {
        if (SplashAdManager.getInstance().hasAd()) {
            handler.sendEmptyMessageDelayed(msgInit, 1000L);
        } else {
            // The wait message is queued whether or not an ad load starts below.
            handler.sendEmptyMessageDelayed(msgWait, splashDuration);

            if (SplashAdManager.getInstance().canLoad(CommonSplashActivity.this)) {
                SplashAdManager.getInstance().load(CommonAdActivity.getAdContext(this), adList,
                        new SplashAdListener(CommonSplashActivity.this));
            }
        }
    }

    public abstract Class getNextActivity();
}
