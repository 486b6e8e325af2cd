/* Stand-in for the ad framework's back/app-open ad holder: no ad SDK is linked here, so loading never starts
 * (loadAds answers false), no ad is ever ready and loading counts as finished. */
package ads;

import android.app.Activity;

import java.util.ArrayList;

import app.request.RequestEntry;

public class AdManagerHolder {
    private static final AdManagerHolder INSTANCE = new AdManagerHolder();

    public static AdManagerHolder getInstance() {
        return INSTANCE;
    }

    /** Whether loading started: never, as there is no ad SDK to load from. */
    public boolean loadAds(Activity activity, ArrayList<RequestEntry> requests) {
        return false;
    }

    public boolean isAdReady(Activity activity) {
        return false;
    }

    public boolean isLoadFinished() {
        return true;
    }

    /** Whether an ad was shown: never, as none is ready. */
    public boolean showAd(Activity activity) {
        return false;
    }
}
