/* Stand-in for the ad SDKs' interstitial loader: no ad SDK is linked here, so every load reports no fill and
 * nothing is ever shown. */
package app.ads;

import android.app.Activity;

import app.adlist.AdRequest;
import app.display.AdShowListener;
import app.listener.InterstitialListener;
import app.request.LabelWrapper;

public class InterstitialLoader {
    public void load(Activity activity, AdRequest request, boolean autoShow) {
        ((InterstitialListener) request.getListener()).onFailed(new LabelWrapper("no fill"));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, AdShowListener.Callback callback, boolean immersive, int timeoutMs) {
        callback.onResult(false);
    }

    public void release(Activity activity) {
    }
}
