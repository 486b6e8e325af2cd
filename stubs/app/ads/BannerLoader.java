/* Stand-in for the ad SDKs' banner loader: no ad SDK is linked here, so every load reports no fill. */
package app.ads;

import android.app.Activity;

import app.adlist.AdRequest;
import app.listener.BannerListener;
import app.request.LabelWrapper;

public class BannerLoader {
    public void load(Activity activity, AdRequest request, boolean autoShow) {
        ((BannerListener) request.getListener()).onFailed(new LabelWrapper("no fill"));
    }

    public void release(Activity activity) {
    }
}
