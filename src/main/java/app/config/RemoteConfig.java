package app.config;

import android.content.Context;

import app.prefs.PrefsProvider;

/**
 * Remote-config reads, answered from the fetched values in PrefsProvider.
 */
public class RemoteConfig {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PrefsProvider.getInstance().getBoolean(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PrefsProvider.getInstance().getString(context, key, defaultValue);
    }

    /** The ad map (JSON) for a banner placement; empty when none was fetched. */
    public static String getBannerConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    public static String getInterstitialConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    public static String getOpenAdConfig(Context context, String placement) {
        return getString(context, placement, "");
    }
}
