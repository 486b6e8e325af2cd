/* Stand-in for the ad framework's native ad of the guide dialogs: one holder that never fills, so a load ends as
 * failed (or never starts) and nothing is shown in the container. */
package app.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import app.adloader.AdHolder;

public class NativeAdManager extends AdHolder {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity) {
        loadAd(activity);
    }

    public boolean showIn(Activity activity, ViewGroup container) {
        return showBanner(activity, container);
    }

    public boolean isLoaded() {
        return hasAd();
    }

    public boolean isLoadFailed() {
        return hasLoadFailed();
    }
}
