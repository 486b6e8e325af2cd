package app.ads;

import app.config.RemoteConfig;

/**
 * Decides whether ads may be shown. A remote config flag "ad_force_show"
 * can force ads on; it is read once and cached.
 */
public class AdGate {

    private static final String AD_FORCE_SHOW_KEY = "ad_force_show";

    /**
     * Stays 0 when reading fails, so the next call tries the remote flag again.
     */
    private static int forceShowState = 0; // 0 unknown, 1 enabled, -1 disabled

    /**
     * Reads the remote flag at most once after it first succeeds, then answers from the cached
     * state.
     */
    private static boolean readForceShowFlag(android.content.Context context) {
        if (forceShowState == 0) {
            try {
                boolean enabled = RemoteConfig.getBoolean(context, AD_FORCE_SHOW_KEY, false);
                forceShowState = enabled ? 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return forceShowState == 1;
    }
    /**
     * Whether the ad display feature is globally enabled. Always {@code true}.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Decide whether an ad may be shown in the given context.
     * <ul>
     *   <li>If ads are enabled globally → show</li>
     *   <li>If force-show remotely → show even when ads are disabled</li>
     *   <li>If neither → do not show</li>
     * </ul>
     *
     * @param context Android context
     * @return {@code true} if the ad may be displayed
     */
    public static boolean shouldShowAd(android.content.Context context) {
        // Returns before the force-show flag is checked, so the flag matters only when isEnabled
        // is false.
        if (isEnabled()) {
            return true;
        }
        if (readForceShowFlag(context)) {
            return true;
        }
        return false;
    }

}
