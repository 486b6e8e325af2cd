/* Stand-in for the ad framework's native ad manager: one holder that never fills. */
package app.ads;

import app.adloader.AdHolder;

public class NativeAdManager extends AdHolder {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }
}
