/*
 * Static reads of remotely fetched settings. Each one delegates to the PrefsProvider singleton
 * with a default chosen by the caller. The ad placement getters use the placement name itself as
 * the key and fall back to an empty string. The page-rule getters take both their keys and their
 * defaults from StringDecryptor.
 */
package app.config;

import android.content.Context;

import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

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

    /**
     * Uses the same lookup as the banner config, keyed by the interstitial placement name.
     */
    public static String getInterstitialConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    /**
     * Keyed by the open-ad placement name; gives an empty string when nothing was fetched.
     */
    public static String getOpenAdConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    /** The template of the page-url pattern that the request filter checks. */
    public static String getPatternTemplate(Context context) {
        return getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
    }

    /** The url parameter that marks a page opened from one of the app's own links. */
    public static String getTrackingParam(Context context) {
        return getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
    }

    /** Where the forum pages that need it are sent instead. */
    public static String getRedirectUrl(Context context) {
        return getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
    }

    /** Where the podcast pages are sent instead; empty: they stay. */
    public static String getAlternateUrl(Context context) {
        // Unlike the three getters above, the fallback here is an empty string rather than a
        // decrypted default.
        return getString(context, StringDecryptor.decrypt("", ""), "");
    }
}
