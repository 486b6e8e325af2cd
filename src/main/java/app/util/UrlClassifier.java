/*
 * Keeps a static map from URL to a value recorded by putCache, and sorts URLs by what their stored
 * value contains. classifyUrl tests decrypted tokens in a fixed order and returns 2, 1, 4 or 5,
 * and 3 when nothing matches or no value is stored. The code 5 comes from isSpecialHost's
 * substring, exact-match and suffix-pattern checks. The map is a plain HashMap shared by all
 * callers, and none of these methods uses its Context parameter.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import app.res.StringDecryptor;

import java.util.HashMap;

public class UrlClassifier {
    public static final String PRIMARY_TOKEN = StringDecryptor.decrypt("","");
    private static final String SECONDARY_TOKEN = StringDecryptor.decrypt("","");
    public static final String TERTIARY_TOKEN = StringDecryptor.decrypt("","");
    private static final String EXCLUDED_HOST = StringDecryptor.decrypt("","");
    private static final String EXCLUDED_EXACT = StringDecryptor.decrypt("","");
    private static final String PATH_PREFIX = StringDecryptor.decrypt("","");
    /**
     * Each entry is tried in two ways: as PATH_PREFIX plus the entry at the start of the value,
     * and wrapped between two decrypted strings anywhere in the value.
     */
    private static final String[] SUFFIX_PATTERNS = {
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
            StringDecryptor.decrypt("",""),
    };
    /**
     * Entries last for the life of the process unless removeFromCache or clearCache drops them.
     */
    private static HashMap<String, String> cache = new HashMap<>();
    public static boolean isSpecialHost(Context context, String urlAddress) {
        try {
            String value = getCachedValue(context, urlAddress);
            // If EXCLUDED_HOST is empty, every check below is skipped and the result is false.
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(EXCLUDED_HOST)) {
                if (value.contains(EXCLUDED_HOST) || value.equals(EXCLUDED_EXACT)) {
                    return true;
                }
                for (String p : SUFFIX_PATTERNS) {
                    if (value.startsWith(PATH_PREFIX + p) || value.contains(StringDecryptor.decrypt("","") + p + StringDecryptor.decrypt("",""))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static void putCache(Context context, String urlAddress, String value) {
        // Empty URLs and empty values are never stored.
        if (TextUtils.isEmpty(urlAddress) || TextUtils.isEmpty(value) || cache == null) {
            return;
        }
        cache.put(urlAddress, value);
    }
    public static String getCachedValue(Context context, String urlAddress) {
        if (TextUtils.isEmpty(urlAddress) || cache == null) {
            return "";
        }
        // A non-empty URL that was never stored yields null; callers here test the result with
        // TextUtils.isEmpty, which treats null as empty.
        return cache.get(urlAddress);
    }
    public static int classifyUrl(Context context, String urlAddress) {
        // The first match wins, so a value that contains both PRIMARY_TOKEN and TERTIARY_TOKEN
        // yields 2.
        String value = getCachedValue(context, urlAddress);
        if (!TextUtils.isEmpty(value) && value.contains(PRIMARY_TOKEN)) {
            return 2;
        }
        if (!TextUtils.isEmpty(value) && value.contains(SECONDARY_TOKEN)) {
            return 1;
        }
        if (!TextUtils.isEmpty(value) && value.contains(TERTIARY_TOKEN)) {
            return 4;
        }
        // isSpecialHost looks up the stored value again by URL instead of reusing this one.
        if (!TextUtils.isEmpty(value) && isSpecialHost(context, urlAddress)) {
            return 5;
        }
        return 3;
    }
    public static boolean isSpecialScheme(String urlAddress) {
        try {
            if (TextUtils.isEmpty(urlAddress)) {
                return false;
            }
            // Returns true when the URL starts with one decrypted string or contains another; an
            // exception gives false.
            if (urlAddress.startsWith(StringDecryptor.decrypt("","")) || urlAddress.contains(StringDecryptor.decrypt("",""))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static void clearCache(Context context) {
        if (cache != null) {
            cache.clear();
        }
    }
    public static void removeFromCache(Context context, String urlAddress) {
        if (TextUtils.isEmpty(urlAddress) || null == cache) {
            return;
        }
        cache.remove(urlAddress);
    }
}
