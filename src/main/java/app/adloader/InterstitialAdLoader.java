/*
 * Loads a full-screen ad through InterstitialLoader and shows it with a result callback, using
 * TimedAdLoader's expiry and timeout bookkeeping. loadAd starts a request only when the subclass
 * interval has elapsed, the settings limit is 0 and canShowAd finds nothing usable. showAd then
 * shows the held ad and saves the show time that the interval check reads. pendingCallback carries
 * the caller's callback to the dismiss handler, which sends onClosed and frees the ad.
 */
package app.adloader;

import android.app.Activity;
import android.content.Context;

import app.adlist.AdRequest;

import app.ads.InterstitialLoader;

import app.callback.ResultCallback;

import app.display.AdShowListener;

import app.listener.InterstitialListener;

import app.request.LabelWrapper;
import app.request.LoadedAd;
import app.request.RequestEntry;

import app.util.AppSettings;
import app.util.UrlFilter;

import java.util.ArrayList;

public abstract class InterstitialAdLoader extends TimedAdLoader {
    /**
     * Time of the last showAd call, used to turn away calls that come less than 500 ms apart.
     */
    private long lastRequestTime;
    /**
     * Callback for the current show. It is kept until dismissal so onClosed can be sent, and
     * cleared on failure.
     */
    private ResultCallback pendingCallback;

    public abstract boolean isIntervalElapsed(Context context);

    public void loadAd(final Activity activity, ArrayList<RequestEntry> providers) {
        if (isIntervalElapsed(activity)) {
            if (AppSettings.getInstance(activity).getLimit() == 0) {
                // An ad that is ready, or still loading within the timeout, leaves nothing to do.
                // After a show, the skip flag makes canShowAd release the used ad and return
                // false, so a fresh load starts.
                if (canShowAd(activity)) {

                } else {
                    onShown(activity);
                    final AdRequest request = new AdRequest(new InterstitialListener() {
                        @Override
                        public void onLoaded(Context context, LoadedAd loadedAd) {
                            // Stamping the load time starts the expiry window that isAdAvailable
                            // checks.
                            setLoadedTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onFailed(LabelWrapper message) {
                            releaseAd(activity);
                            pendingCallback = null;
                        }

                        @Override
                        public void onDismissed(Context context) {
                            if (pendingCallback != null) {
                                pendingCallback.onClosed();
                                pendingCallback = null;
                            }
                            releaseAd(activity);
                            pendingCallback = null;
                            resetShowing();
                        }

                        @Override
                        public void onImpression(Context context, LoadedAd loadedAd) {
                            UrlFilter.suppressBriefly();
                        }
                    });
                    request.addAll(providers);
                    loadedAd = new InterstitialLoader();
                    loadedAd.load(activity, request, true);
                    // The load start time lets canShowAd drop a request that stays pending past
                    // the max timeout.
                    setLoadStartTime(System.currentTimeMillis());
                }
            }
        }
    }

    public void showAd(final Activity activity, final ResultCallback callback) {
        // Ignore repeated requests within half a second.
        if (System.currentTimeMillis() - lastRequestTime < 500) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        pendingCallback = callback;
        lastRequestTime = System.currentTimeMillis();
        if (activity != null && AppSettings.getInstance(activity).getLimit() == 0) {
            try {
                if (isAdAvailable(activity)) {
                    // Marks this ad as used, so the next loadAd releases it through canShowAd
                    // instead of reusing it.
                    setSkipNext(true);
                    loadedAd.show(activity, new AdShowListener.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                onShown(activity);
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                pendingCallback = null;
                            }
                            // With the load time zeroed, isAdAvailable no longer expires this ad
                            // by age.
                            setLoadedTime(0);
                        }
                    }, false, 3000);
                    // The show time is saved right after the show is requested, not in the result
                    // callback. isIntervalElapsed counts from this moment.
                    recordShowTime(activity, System.currentTimeMillis());
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                        pendingCallback = null;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false);
                    pendingCallback = null;
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
            pendingCallback = null;
        }
    }
}
