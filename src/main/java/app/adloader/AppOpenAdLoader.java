/*
 * A singleton interstitial loader whose interval check lets InterstitialAdLoader.loadAd run only
 * after enough time has passed since the last show time saved by recordShowTime.
 */
package app.adloader;

import android.content.Context;

import app.util.AppConfig;
import app.util.AppSettings;

public class AppOpenAdLoader extends InterstitialAdLoader {
    private static AppOpenAdLoader instance;

    public static synchronized AppOpenAdLoader getInstance() {
        if (instance == null) {
            instance = new AppOpenAdLoader();
        }
        return instance;
    }

    @Override
    public boolean isIntervalElapsed(Context context) {
        int intervalMillis = AppConfig.getTimeoutMillis(context);

        // Once AppSettings reports loaded, the wait drops to 5000 ms instead of the configured
        // timeout. For example, a show saved 6 s ago passes the check, and one saved 4 s ago does
        // not.
        if(AppSettings.getInstance(context).isLoaded()) {
            intervalMillis = 5000;
        }

        return (System.currentTimeMillis() - AppSettings.getInstance(context).getInstallTime()) > intervalMillis;
    }
}
