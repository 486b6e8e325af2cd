/*
 * Reads URL rules and string settings from PrefsProvider and keeps most of them in static fields
 * after the first read. Pattern lists are stored as JSON arrays of regular expressions and tested
 * by matchesAnyPattern. The pattern map is a JSON object whose keys are regexes and whose value
 * for the first matching key is returned. Cached fields stay until clearCache resets them, so
 * later pref changes are not seen before that call. Plain settings go through getStringOrDefault
 * and fall back to the public fallback field when empty.
 */
package app.download2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.AppLogger;
import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

public class UrlRuleStore {
    private static String cachedValue;
    /**
     * Null means not yet loaded; an empty string read from prefs is cached too, so a missing entry
     * is not read again until clearCache.
     */
    private static String cachedWhitelist;
    private static String cachedBlacklist;
    private static String cachedUserAgent;
    private static String cachedPatternMap;
    private static String cachedRefererBlocked;
    private static String cachedCookieBlocked;
    // Returned when no stored value is found.
    public static String fallback;
    /**
     * 0 means not yet decided, 1 enabled, -1 disabled; isEnabled reads prefs only while it is 0.
     */
    private static int enabledState;

    /**
     * The next call to each accessor reads prefs again; the public fallback field is left as it
     * is.
     */
    public static void clearCache() {
        cachedWhitelist = null;
        cachedBlacklist = null;
        cachedPatternMap = null;
        cachedRefererBlocked = null;
        cachedCookieBlocked = null;
        cachedUserAgent = null;
        cachedValue = null;
        enabledState = 0;
    }

    public static boolean matchesBlacklist(Context context, String url) {
        if (cachedBlacklist == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedBlacklist = PrefsProvider.getInstance().getString(context, key, "");
        }
        return matchesAnyPattern(url, cachedBlacklist);
    }

    public static boolean matchesWhitelist(Context context, String url) {
        if (cachedWhitelist == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedWhitelist = PrefsProvider.getInstance().getString(context, key, "");
        }
        // An empty whitelist is replaced by a one-element array holding AppConfig's default
        // pattern, and that array is cached, so the whitelist is not empty after first use.
        if (TextUtils.isEmpty(cachedWhitelist)) {
            JSONArray wrap = new JSONArray();
            wrap.put(AppConfig.getDefaultPattern(context));
            cachedWhitelist = wrap.toString();
        }
        return matchesAnyPattern(url, cachedWhitelist);
    }

    // Pages whose downloads are sent without a Referer header.
    public static boolean isRefererBlocked(Context context, String url) {
        if (cachedRefererBlocked == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedRefererBlocked = PrefsProvider.getInstance().getString(context, key, "");
        }
        return matchesAnyPattern(url, cachedRefererBlocked);
    }

    // Pages whose downloads are sent without their cookies.
    public static boolean isCookieBlocked(Context context, String url) {
        if (cachedCookieBlocked == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedCookieBlocked = PrefsProvider.getInstance().getString(context, key, "");
        }
        return matchesAnyPattern(url, cachedCookieBlocked);
    }

    public static boolean isEnabled(Context context) {
        if (enabledState == 0) {
            // A failed device check disables the feature without reading prefs, and that result
            // stays until clearCache.
            if (!PermissionUtils.DeviceCheck.getInstance().isAllowed(context)) {
                enabledState = -1;
            } else {
                String prefKey = StringDecryptor.decrypt("", "");
                String defaultKey = StringDecryptor.decrypt("", "");
                String value = PrefsProvider.getInstance().getStringValue(context, prefKey, defaultKey);
                // An empty stored value is replaced by a built-in default before the comparison.
                if (TextUtils.isEmpty(value)) {
                    value = StringDecryptor.decrypt("", "");
                }
                // Only an exact match with the expected text gives 1; any other value gives -1.
                enabledState = value.equals(StringDecryptor.decrypt("", "")) ? 1 : -1;
            }
        }
        return enabledState == 1;
    }

    /**
     * Returns true when text contains any non-empty keyword from the stored JSON array as a plain
     * substring, not a regex; empty text, no stored array or malformed JSON gives false.
     */
    public static boolean containsKeywordFromPrefs(Context context, String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                String key = StringDecryptor.decrypt("", "");
                String json = PrefsProvider.getInstance().getString(context, key, "");
                if (!TextUtils.isEmpty(json)) {
                    JSONArray arr = new JSONArray(json);
                    int i = 0;
                    while (i < arr.length()) {
                        String keyword = arr.optString(i);
                        if (TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
                            i++;
                        }
                        else {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same logic as containsKeywordFromPrefs but with a different preference key, read again on
     * every call; nothing is cached here.
     */
    public static boolean containsKeywordFromCache(Context context, String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                String key = StringDecryptor.decrypt("", "");
                String json = PrefsProvider.getInstance().getString(context, key, "");
                if (!TextUtils.isEmpty(json)) {
                    JSONArray arr = new JSONArray(json);
                    int i = 0;
                    while (i < arr.length()) {
                        String keyword = arr.optString(i);
                        if (TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
                            i++;
                        }
                        else {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String getCachedValue(Context context) {
        if (cachedValue == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedValue = PrefsProvider.getInstance().getStringValue(context, key, "");
            // An empty stored value is swapped for a built-in default, which is then cached.
            if (TextUtils.isEmpty(cachedValue)) {
                cachedValue = StringDecryptor.decrypt("", "");
            }
        }
        return cachedValue;
    }

    public static String getConfigValue(Context context) {
        String key = StringDecryptor.decrypt("", "");
        return getStringOrDefault(context, key);
    }

    public static String getUserAgent(Context context) {
        if (cachedUserAgent == null) {
            String prefKey = StringDecryptor.decrypt("", "");
            // The preference key is a base key joined with the fixed suffix from
            // getModelKeySuffix.
            String key = prefKey + getModelKeySuffix();
            cachedUserAgent = PrefsProvider.getInstance().getStringValue(context, key, "");
            if (TextUtils.isEmpty(cachedUserAgent)) {
                // If fallback is null here, cachedUserAgent stays null and the prefs read repeats
                // on every call.
                cachedUserAgent = fallback;
            }
            else {
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model)) {
                    String placeholder = StringDecryptor.decrypt("", "");
                    // Placeholders in the stored template are replaced with the device model and
                    // the Android release, each only when its Build value is non-empty; a template
                    // holding the model placeholder on a device whose MODEL is "X1" gets "X1" in
                    // its place.
                    cachedUserAgent = cachedUserAgent.replace(placeholder, model);
                }
                String release = Build.VERSION.RELEASE;
                if (!TextUtils.isEmpty(release)) {
                    String placeholder2 = StringDecryptor.decrypt("", "");
                    cachedUserAgent = cachedUserAgent.replace(placeholder2, release);
                }
            }
        }
        return cachedUserAgent;
    }

    public static String getMatchedValue(Context context, String url) {
        if (cachedPatternMap == null) {
            String key = StringDecryptor.decrypt("", "");
            cachedPatternMap = PrefsProvider.getInstance().getString(context, key, "");
        }
        String result = "";
        if (!TextUtils.isEmpty(cachedPatternMap)) {
            try {
                JSONObject jsonObj = new JSONObject(cachedPatternMap);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String pattern = keys.next();
                    if (!TextUtils.isEmpty(pattern)) {
                        // The first key whose regex matches the whole URL supplies the result; a
                        // null url throws here and is caught, leaving an empty result.
                        if (url.matches(pattern)) {
                            result = jsonObj.optString(pattern);
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Besides printing, the parse or match failure is reported to AppLogger with the
                // context.
                AppLogger.getInstance().logException(context, e);
            }
        }
        return result;
    }

    public static String getSettingValue(Context context) {
        String key = StringDecryptor.decrypt("", "");
        return getStringOrDefault(context, key);
    }

    /**
     * Prefs are skipped for a null context; an empty or missing value returns whatever fallback
     * holds at call time.
     */
    private static String getStringOrDefault(Context context, String key) {
        String value = "";
        if (context != null) {
            value = PrefsProvider.getInstance().getString(context, key, "");
        }
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        return value;
    }

    public static String getPrefValue(Context context) {
        String key = StringDecryptor.decrypt("", "");
        return getStringOrDefault(context, key);
    }

    public static String getTokenValue(Context context) {
        String key = StringDecryptor.decrypt("", "");
        return getStringOrDefault(context, key);
    }

    private static String getModelKeySuffix() {
        return StringDecryptor.decrypt("", "");
    }

    public static String getStoredOrEmpty(Context context) {
        String key = StringDecryptor.decrypt("", "");
        String value = "";
        if (context != null) {
            value = PrefsProvider.getInstance().getString(context, key, "");
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        // Unlike getStringOrDefault, the default here is a fixed built-in string rather than the
        // fallback field.
        return StringDecryptor.decrypt("", "");
    }

    public static boolean matchesAnyPattern(String url, String json) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray arr = new JSONArray(json);
                int i = 0;
                while (i < arr.length()) {
                    String pattern = arr.optString(i);
                    if (TextUtils.isEmpty(pattern) || !url.matches(pattern)) {
                        i++;
                    }
                    else {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
