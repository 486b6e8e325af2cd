/* Stand-in for the ad framework's native ad slot: its holder never fills. */
package app.ads;

import app.adloader.AdHolder;

public class NativeAdSlot {
    public static final AdHolder holder = new AdHolder();
}
