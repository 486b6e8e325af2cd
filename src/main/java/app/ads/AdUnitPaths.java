/*
 * Returns fixed ad unit path strings for each ad format. Only the native path varies: on each
 * call, an even Math.random split chooses between a plain variant and a video variant.
 */
package app.ads;

public class AdUnitPaths {
    public static String getBannerAdUnit() {
        return "/6499/example/banner";
    }
    public static String getInterstitialAdUnit() {
        return "/6499/example/interstitial";
    }
    public static String getNativeAdUnit() {
        double r = Math.random();
        if (r < 0.5) {
            return "/6499/example/native";
        } else {
            return "/6499/example/native-video";
        }
    }
    public static String getAppOpenAdUnit() {
        return "/6499/example/app-open";
    }
    public static String getRewardedAdUnit() {
        return "/6499/example/rewarded";
    }

}
