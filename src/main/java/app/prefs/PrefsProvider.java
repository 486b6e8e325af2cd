/*
 * Reads typed values from the private SharedPreferences file "remote_config" through one shared
 * instance. Every getter looks the file up again from the Context it is given, so the provider
 * itself holds no state.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The store of fetched remote-config values. A key that was never fetched gives the caller's default.
 */
public class PrefsProvider {
    private static final PrefsProvider INSTANCE = new PrefsProvider();

    public static PrefsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Android hands back the same SharedPreferences object for the same name within a process, so
     * repeating this lookup on each call is cheap.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** Like getString, but an empty stored value also gives the default. */
    public String getStringValue(Context context, String key, String defaultValue) {
        // A null default here tells a missing key from a stored one. For example, a stored "" with
        // default "x" gives "" from getString but "x" from this method.
        String value = prefs(context).getString(key, null);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // so a key must always be read with the type it was written with.
        return prefs(context).getBoolean(key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }
}
