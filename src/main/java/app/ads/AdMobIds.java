/*
 * Returns ad unit identifier strings for each ad format. Native, interstitial and rewarded each
 * split between two fixed IDs using Math.random. Banner, app-open and rewarded-interstitial return
 * a single fixed ID.
 */
package app.ads;

public class AdMobIds {

    public static String getBannerId() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String getNativeId() {
        // Math.random yields a value in [0, 1), so r < 0.5 gives an even split: for example, r =
        // 0.49 picks the first ID and r = 0.5 picks the second.
        double r = Math.random();
        if (r < 0.5) {
            return "ca-app-pub-3940256099942544/9214589741";
        } else {
            return "ca-app-pub-3940256099942544/2014213617";
        }
    }

    public static String getInterstitialId() {
        double r = Math.random();
        if (r < 0.5) {
            return "ca-app-pub-3940256099942544/1033173712";
        } else {
            return "ca-app-pub-3940256099942544/8691691433";
        }
    }

    public static String getRewardedId() {
        double r = Math.random();
        if (r < 0.5) {
            return "ca-app-pub-3940256099942544/2247696110";
        } else {
            return "ca-app-pub-3940256099942544/1044960115";
        }
    }

    public static String getAppOpenId() {
        return "ca-app-pub-3940256099942544/9257395921";
    }

    public static String getRewardedInterstitialId() {
        return "ca-app-pub-3940256099942544/5224354917";
    }


}
