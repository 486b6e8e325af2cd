/*
 * Both getters read PrefsProvider under keys from StringDecryptor and fall back to an empty
 * string. An empty name therefore stands for no header.
 */
package app.download2;

import android.content.Context;

import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

/**
 * The authorization header that remote config asks downloads to send: its name (empty for none) and its default
 * value.
 */
public class AuthHeaderStore {

    public static String getHeaderName(Context context) {
        return PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
    }

    public static String getHeaderValue(Context context) {
        return PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
    }
}
