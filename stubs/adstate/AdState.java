/* Stand-in for the ad framework's holder of the files screen's banner ad: a holder that never fills. */
package adstate;

import app.adloader.AdHolder;
import app.adloader.BannerAdLoader;

public class AdState {
    public static final BannerAdLoader bannerLoader = new AdHolder();
}
