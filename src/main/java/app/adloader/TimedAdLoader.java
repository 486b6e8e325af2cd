/*
 * Base for full-screen loaders. It holds one InterstitialLoader and decides whether that loader
 * can be used: isAdAvailable checks that it is loaded and not older than the cache duration, and
 * canShowAd adds a one-shot skip flag and a load timeout. Subclasses stamp the load start and
 * loaded times through the protected setters.
 */
package app.adloader;

import android.app.Activity;
import android.content.Context;

import app.ads.InterstitialLoader;

import app.res.StringDecryptor;

import app.util.AppConfig;
import app.util.CrashReporter;
import app.util.ReportHelper;

public class TimedAdLoader extends AdBase {
    protected InterstitialLoader loadedAd;
    /**
     * Both are 0 until stamped. A loadedAtTime of 0 turns off the age check.
     */
    private long loadStartTime, loadedAtTime;
    private boolean skipNextShow;

    public void releaseAd(Activity context) {
        if (loadedAd != null) {
            loadedAd.release(context);
            loadedAd = null;
        }
    }

    public long getExpiryMillis(Context context) {
        return AppConfig.getCacheDuration(context);
    }

    // A loaded ad older than the expiry time is reported and released.
    public boolean isAdAvailable(Activity context) {
        if (loadedAd != null && loadedAd.isLoaded()) {
            // For example, with a cache duration of 60000 ms, an ad loaded 70 s ago is reported
            // and released, and the method returns false.
            if (loadedAtTime == 0 || (System.currentTimeMillis() - loadedAtTime) <= getExpiryMillis(context)) {
                return true;
            }
            ReportHelper.logEvent(context, StringDecryptor.decrypt("", ""), getClass().getName());
            releaseAd(context);
        }
        return false;
    }

    // True while an ad is ready or a load is still pending within the timeout.
    public boolean canShowAd(Activity activity) {
        if (skipNextShow) {
            releaseAd(activity);
            skipNextShow = false;
            return false;
        }
        if (isAdAvailable(activity)) {
            return true;
        }
        // A load still pending within the max timeout counts as showable, so no duplicate request
        // starts. Past the timeout the loader is dropped and false allows a reload.
        if (loadStartTime != 0 && (System.currentTimeMillis() - loadStartTime) > AppConfig.getMaxTimeout(activity)) {
            releaseAd(activity);
        } else {
            if (loadedAd != null) {
                CrashReporter.logMessage(activity, getClass().getName() + StringDecryptor.decrypt("", ""));
                return true;
            }
        }
        return false;
    }

    protected void setSkipNext(boolean skip) {
        this.skipNextShow = skip;
    }

    protected void setLoadedTime(long time) {
        this.loadedAtTime = time;
    }

    protected void setLoadStartTime(long time) {
        this.loadStartTime = time;
    }
}
