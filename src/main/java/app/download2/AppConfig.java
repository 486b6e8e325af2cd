package app.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import app.res.StringDecryptor;

/**
 * The built-in defaults behind the remote settings; the values are hidden strings.
 */
public class AppConfig {

    public static String getDefaultPattern(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    /** The built-in URL patterns, one a line. */
    public static HashSet<String> getLines(Context context) {
        String lines = StringDecryptor.decrypt("", "");
        HashSet<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(lines)) {
            set.addAll(Arrays.asList(lines.split("\n")));
        }
        return set;
    }

    public static String getSetting2(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting6(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting7(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting10(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting13(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting17(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting23(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting42(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting56(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting81(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting97(Context context) {
        return StringDecryptor.decrypt("", "");
    }
}
