/*
 * Static getters that each return StringDecryptor.decrypt of a pair of arguments held in the code,
 * with no caching, so every call decrypts again. Most return that string directly. getLines splits
 * it into a set, matchesFilter uses it as a regular expression against a url, and getTopSites
 * returns a packed list.
 */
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
        // Each line becomes one set entry: duplicate lines collapse into one and their order is
        // lost. An empty result gives an empty set, not a set holding one empty string.
        String lines = StringDecryptor.decrypt("", "");
        HashSet<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(lines)) {
            // split drops trailing empty strings, so a final newline adds no entry, but a blank
            // line in the middle adds an empty entry.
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

    public static String getSetting9(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting22(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting31(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting93(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting94(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting95(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    public static String getSetting96(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    /** The pattern of request urls that are answered empty while the site filter is on. */
    public static String getSetting41(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    /** The pattern of the interstitial video pages that are opened as the video page itself. */
    public static String getSetting43(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    /** The pattern of the urls that close a pop-up tab instead of opening. */
    public static String getSetting70(Context context) {
        return StringDecryptor.decrypt("", "");
    }

    /** Whether the page url matches the built-in pattern of the pages that get the overlay. */
    public static boolean matchesFilter(Context context, String url) {
        // The pattern is decrypted again and recompiled on every call, because String.matches
        // builds a new Pattern each time.
        String pattern = StringDecryptor.decrypt("", "");
        // matches requires the whole url to fit the pattern, not just part of it. A null url or an
        // empty pattern gives false before any regex work. An invalid pattern throws
        // PatternSyntaxException to the caller.
        return url != null && !TextUtils.isEmpty(pattern) && url.matches(pattern);
    }

    /** The built-in top sites of the address bar: "url#title@url#title...". */
    public static String getTopSites(Context context) {
        // Returned packed as it is; splitting at the '@' and '#' separators is left to the caller.
        return StringDecryptor.decrypt("", "");
    }
}
