/* Stand-in for the ad framework's banner ad slot: its holder never fills. */
package app.ads;

import app.adloader.AdHolder;

public class BannerAdSlot {
    public static final AdHolder holder = new AdHolder();
}
