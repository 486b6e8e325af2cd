/*
 * A singleton that loads and shows a full-screen ad like InterstitialAdLoader. It also keeps the
 * loaded ad's info, reports load success or failure to an optional ListenerCallback, and checks
 * AppConfig.isEnabledO. A load starts only when enabled, when the interval since the last saved
 * show has elapsed, when the settings limit is 0 and when canShowAd finds nothing usable. showAd
 * checks the interval again, shows the held ad and saves the show time. The stored callback
 * receives onClosed on dismissal.
 */
package app.adloader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.adlist.AdRequest;

import app.ads.InterstitialLoader;

import app.callback.ResultCallback;

import app.display.AdShowListener;

import app.listener.InterstitialListener;

import app.res.StringDecryptor;

import app.request.LabelWrapper;
import app.request.LoadedAd;
import app.request.RequestEntry;

import app.util.AppConfig;
import app.util.AppSettings;
import app.util.UrlFilter;

import java.util.ArrayList;

public class RewardedAdLoader extends TimedAdLoader {
    private static RewardedAdLoader instance;
    /**
     * Info for the last loaded ad, cleared on dismissal. Both type checks compare its type with a
     * string from StringDecryptor.
     */
    private LoadedAd loadedAdInfo;
    /**
     * Optional observer set through setListener. It hears about load success and failure only, not
     * about shows.
     */
    private ListenerCallback listener;
    private ResultCallback pendingCallback;

    public static synchronized RewardedAdLoader getInstance() {
        if (instance == null) {
            instance = new RewardedAdLoader();
        }
        return instance;
    }

    private void loadInterstitial(final Activity activity, ArrayList<RequestEntry> providers) {
        final AdRequest request = new AdRequest(new InterstitialListener() {
            @Override
            public void onLoaded(Context context, LoadedAd ad) {
                // The info is stored before the listener is told, so the listener can already
                // query hasNativeAdLoaded.
                loadedAdInfo = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
                setLoadedTime(System.currentTimeMillis());
            }

            @Override
            public void onFailed(LabelWrapper errorMessage) {
                // Releasing the loader makes isAdAvailable false, so canShowAd lets the next
                // loadAd try again unless the max timeout check applies.
                releaseAd(activity);
                pendingCallback = null;
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onDismissed(Context context) {
                // The info is cleared before onClosed, so the callback already sees no loaded ad.
                loadedAdInfo = null;
                if (pendingCallback != null) {
                    pendingCallback.onClosed();
                }
                releaseAd(activity);
                pendingCallback = null;
                resetShowing();
            }

            @Override
            public void onImpression(Context context, LoadedAd ad) {
                UrlFilter.suppressBriefly();
            }

        });
        request.addAll(providers);
        loadedAd = new InterstitialLoader();
        loadedAd.load(activity, request, true);
        setLoadStartTime(System.currentTimeMillis());
    }

    /**
     * True only when ad info is held and its type equals the string from StringDecryptor.
     * isNativeAdValid runs the same check.
     */
    public boolean hasNativeAdLoaded() {
        return loadedAdInfo != null && TextUtils.equals(StringDecryptor.decrypt("", ""), loadedAdInfo.getType());
    }

    public boolean isNativeAdValid() {
        return loadedAdInfo != null && TextUtils.equals(StringDecryptor.decrypt("", ""), loadedAdInfo.getType());
    }

    /**
     * Same rule as AppOpenAdLoader: the time since the saved show must exceed the configured
     * timeout, or 5000 ms once AppSettings reports loaded. In that case 5001 ms after a show
     * passes and 5000 ms does not.
     */
    public boolean isIntervalElapsed(Context context) {

        int intervalMillis = AppConfig.getTimeoutMillis(context);
        if(AppSettings.getInstance(context).isLoaded()) {
            intervalMillis = 5000;
        }
        return (System.currentTimeMillis() - AppSettings.getInstance(context).getInstallTime()) > intervalMillis;
    }

    public void loadAd(final Activity activity, ArrayList<RequestEntry> providers) {
        if (AppConfig.isEnabledO(activity) && isIntervalElapsed(activity)) {
            if (AppSettings.getInstance(activity).getLimit() == 0) {
                if (canShowAd(activity)) {

                } else {
                    onShown(activity);
                    loadInterstitial(activity, providers);
                }
            }
        }
    }

    public void setListener(ListenerCallback listener) {
        this.listener = listener;
    }

    /**
     * There is no 500 ms spacing check here, but the interval must have elapsed, so a show soon
     * after the previous one gets false.
     */
    public void showAd(final Activity activity, final ResultCallback callback) {
        pendingCallback = callback;
        if (activity != null && isIntervalElapsed(activity)) {
            if (AppSettings.getInstance(activity).getLimit() == 0) {
                try {
                    if (isAdAvailable(activity)) {
                        // Marks the ad as used, so the next loadAd releases it through canShowAd
                        // and loads a fresh one.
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
                                }
                                setLoadedTime(0);
                            }
                        }, false, 3000);
                        // The saved show time restarts the interval that both loadAd and showAd
                        // check.
                        recordShowTime(activity, System.currentTimeMillis());
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Load-outcome callbacks, called from the request listener inside loadInterstitial.
     */
    public interface ListenerCallback {
        void onFailed();

        void onLoaded();
    }
}
