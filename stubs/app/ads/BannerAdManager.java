/* Stand-in for the ad framework's banner ad manager: one holder that never fills. */
package app.ads;

import app.adloader.AdHolder;

public class BannerAdManager extends AdHolder {
    private static final BannerAdManager INSTANCE = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }
}
