/* Stand-in for the ad framework's holder of the browser's banner ad: a holder that never fills. */
package ads;

import app.adloader.AdHolder;
import app.adloader.BannerAdLoader;

public class AdManager {
    public static final BannerAdLoader banner = new AdHolder();
}
