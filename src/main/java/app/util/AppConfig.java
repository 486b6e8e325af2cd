/*
 * Reads app settings through PrefsProvider and turns them into typed answers: booleans, timeouts,
 * counts, strings, and URL tests against rule lists stored as JSON arrays or as separated text.
 * Many getters keep the first value they read in a static field, so later calls skip the
 * preferences until clearCache resets that field. String caches treat empty or null as not yet
 * read, and most flag caches use 0 for not read, 1 for true and -1 for false. Several answers
 * switch key or default on AppSettings.isLoaded(). A region gate, isPrimaryFlagEnabled plus a
 * RegionUtils area check, adds entries to cached lists or forces some flags off, and blank strings
 * fall back to getters of app.download2.AppConfig.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.download2.UrlRuleStore;
import app.log.AppLogger;
import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so each cached value below is shared by the whole process.
 * matchesAnyPattern, called unqualified near the end, is not declared in this class and is reached
 * through UrlRuleStore.
 */
public class AppConfig extends UrlRuleStore {

    /**
     * Public counters that clearCache sets back to 0 together with the caches.
     */
    public static int cachedCountA = 0;
    public static int cachedCountB = 0;
    public static int cachedCountC = 0;
    public static int cachedCountD = 0;
    public static int cachedCountE = 0;
    public static int cachedCountF = 0;
    public static int cachedCountG = 0;
    /**
     * Map from regular-expression pattern to score, filled lazily by getScoreForMatch. It is
     * refilled only while empty, and clearCache leaves it unchanged.
     */
    public static HashMap<String, Integer> domainScores;

    /**
     * Tri-state caches: 0 means the preference has not been read, 1 caches true and -1 caches
     * false. The other int cachedFlag fields follow the same scheme, except cachedFlagD, which can
     * keep any number read from preferences.
     */
    private static int cachedFlagO = 0;
    private static int cachedFlagP = 0;
    private static int cachedFlagQ = 0;
    /**
     * matchesAllowList and addExtraEntries append PRIMARY_HOST_ENTRY and SECONDARY_HOST_ENTRY to
     * the allow list.
     */
    public static final String PRIMARY_HOST_ENTRY = StringDecryptor.decrypt("", "");
    public static final String SECONDARY_HOST_ENTRY = StringDecryptor.decrypt("", "");
    public static final String TERTIARY_HOST_ENTRY = StringDecryptor.decrypt("", "");
    public static final String QUATERNARY_HOST_ENTRY = StringDecryptor.decrypt("", "");
    public static final String ALTERNATE_HOST_ENTRY = StringDecryptor.decrypt("", "");
    public static final String BACKUP_HOST_ENTRY = StringDecryptor.decrypt("", "");
    private static int cachedCountT = 0;
    /**
     * Null means not read yet. Once read, the getters store an empty string instead of null, so a
     * missing value is not looked up again before clearCache.
     */
    private static String cachedUserAgent2 = null;
    private static String cachedRegion = null;
    /**
     * Pieces of the separated pattern string cached by matchesSplitPattern.
     */
    private static String[] cachedPatterns = null;
    public static final String PRIMARY_PATH_ENTRY = StringDecryptor.decrypt("", "");
    public static final String SECONDARY_PATH_ENTRY = StringDecryptor.decrypt("", "");
    public static final String TERTIARY_PATH_ENTRY = StringDecryptor.decrypt("", "");
    public static final String QUATERNARY_PATH_ENTRY = StringDecryptor.decrypt("", "");
    private static int cachedFlagX2 = 0;
    /**
     * Parsed regular-expression array used by matchesPattern.
     */
    private static JSONArray cachedRules = null;
    private static int cachedFlagA = 0;
    /**
     * Raw JSON text read once by matchesStoredPatterns. clearCache does not reset this field.
     */
    private static String cachedHostPatterns = null;
    private static int cachedHeight = 0;
    private static int cachedFlagC0 = 0;
    private static int cachedFlagD = 0;
    private static int cachedFlagE = 0;
    private static String cachedToken = null;
    private static String cachedSessionId = null;
    private static String cachedPrefix = null;
    protected static final String DEFAULT_KEY_NAME = StringDecryptor.decrypt("", "");
    public static final String DEFAULT_VALUE_NAME = StringDecryptor.decrypt("", "");
    private static int cachedFlagK = 0;
    private static int cachedFlagRecording = 0;
    private static JSONArray cachedAllowList = null;
    private static JSONArray cachedHeaders = null;
    private static ArrayList<String> cachedNameList = null;
    private static int cachedFlagV = 0;
    private static int cachedFlagW = 0;
    private static int cachedFlagX = 0;
    private static String cachedPath = "";
    private static int cachedFlagZ = 0;
    private static int cachedEndpointUnused = 0;
    private static String cachedBlacklist2 = "";
    private static String cachedEndpoint = "";
    private static String cachedBlacklist = "";
    private static String cachedHost = "";
    /**
     * Starts non-null. clearCache empties it in place instead of dropping it, and
     * matchesCachedNames refills it whenever it is empty.
     */
    private static ArrayList<String> cachedPatternList = new ArrayList<>();
    private static String cachedUrl = "";
    private static String cachedSecret = "";
    private static String cachedClientId = "";
    private static int cachedLimitI = 0;
    private static int cachedLimitJ = 0;
    private static int cachedLimitK = 0;
    private static int cachedLimitL = 0;
    private static int cachedFlagM = 0;
    private static ArrayList<String> cachedMatchNames = null;
    private static int cachedFlagL = 0;
    private static int cachedFlagM2 = 0;
    private static int cachedFlagN = 0;
    private static int cachedRetryLimit = 0;
    private static String cachedAppId = "";
    private static String cachedDomain = "";
    private static String cachedEndpoint2 = "";
    private static String cachedSource = "";
    private static String cachedTtl = "";
    private static int cachedFlagO2 = 0;
    public static int sharedState = 0;

    /**
     * Scans LocaleUtils.localeTags for the device default locale and returns the first fitting
     * index, or -1. A tag that holds the separator string must equal the language, separator and
     * country joined together; any other tag must equal the bare language. So for a device set to
     * language x and country Y, a joined x/Y tag matches only that country, a bare x tag matches
     * every country of x, and whichever comes first in the array wins.
     */
    private static int findLocaleIndex(Context context) {
        int index = -1;
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String[] tag = LocaleUtils.localeTags;
            for (int i = 0; i < tag.length; i++) {
                String tag2 = tag[i];
                if (tag2.contains(StringDecryptor.decrypt("", ""))) {
                    if (tag2.equals(language + StringDecryptor.decrypt("", "") + country)) {
                        return i;
                    }
                } else if (tag2.equals(language)) {
                    return i;
                }
            }
        } catch (Exception e) {
            // An error is printed and sent to AppLogger, and the method still returns the -1 it
            // started with.
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        return index;
    }

    /**
     * A null context counts as a match without any preference being read. A blank stored value is
     * replaced by a fixed string before the comparison, so a blank preference behaves like that
     * value rather than failing the comparison.
     */
    public static boolean isKeyDefault(Context c) {
        if (c == null) {
            return true;
        }
        String key0 = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key0)) {
            key0 = StringDecryptor.decrypt("", "");
        }
        return key0.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * The value is read with getStringValue once. Later calls return the cached text until
     * clearCache sets it back to null.
     */
    public static String getCachedUserAgent2(Context context) {
        if (cachedUserAgent2 == null) {
            cachedUserAgent2 = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), "");
            if (cachedUserAgent2 == null) cachedUserAgent2 = "";
        }
        return cachedUserAgent2;
    }

    /**
     * The default is true when the preference is absent. The answer is cached as 1 or -1, so the
     * preference is read once per clearCache cycle.
     */
    public static boolean isCachedFlagW(Context context) {
        if (cachedFlagW == 0) {
            boolean result = PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), true);
            cachedFlagW = result == true ? 1 : -1;
        }
        return cachedFlagW == 1;
    }

    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes, is returned for a null context and used as the
     * preference default. A stored value, including zero or a negative number, is returned as it
     * is and is never cached.
     */
    public static int getIdleTimeout(Context context) {
        if (context == null) return 2 * 60 * 1000;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 2 * 60 * 1000);
    }

    /**
     * Same blank-replacement comparison as isKeyDefault, but with no null-context guard, so a null
     * context goes straight to PrefsProvider.
     */
    public static boolean isEmptyOrDefault(Context c) {
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * Picks one of two preference keys by AppSettings.isLoaded(), parses the value as a JSON array
     * of objects and returns the int field of the first object whose prefix field is a substring
     * of domain. An object without the prefix field yields an empty prefix, which every domain
     * contains, so that object matches. Bad JSON, a null domain (it throws inside the try) or no
     * match all give 0. Nothing is cached, so the array is parsed again on every call.
     */
    public static int getScoreForDomain(Context context, String domain) {
        String rules = AppSettings.getInstance(context).isLoaded() ? PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "") : PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
        if (!TextUtils.isEmpty(rules)) {
            try {
                JSONArray array = new JSONArray(rules);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String prefix = object.optString(StringDecryptor.decrypt("", ""), "");
                    if (domain.contains(prefix)) {
                        return object.optInt(StringDecryptor.decrypt("", ""), 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns false whenever the region gate holds. Otherwise, with settings loaded a fixed string
     * is compared and preferences are not read; without loaded settings the stored value is
     * compared, with a blank value replaced by a fallback first.
     */
    public static boolean isRestrictedByFlag(Context context) {
        if (context == null) {
            return false;
        }

        if (isPrimaryFlagEnabled(context)
                && (RegionUtils.checkAreaC(context) || RegionUtils.checkAreaD(context) || RegionUtils.checkAreaA(context))) {
            return false;
        }
        String key = AppSettings.getInstance(context).isLoaded() ? StringDecryptor.decrypt("", "") : PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * 6000 ms is returned for a null context and used as the default. A stored value is neither
     * range-checked nor cached.
     */
    public static int getLoadTimeout(Context context) {
        if (context == null) return 6 * 1000;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 6 * 1000);
    }

    /**
     * Loaded settings return true before any preference is read. Otherwise the stored boolean
     * decides, with a default of true.
     */
    public static boolean isEnabledOrLoaded(Context c) {
        if (AppSettings.getInstance(c).isLoaded()) {
            return true;
        }
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * Builds the header rule array once: the stored JSON, or a fallback when it is blank, plus two
     * values from app.download2.AppConfig when the region gate holds. If parsing throws,
     * cachedHeaders stays null and null is returned, so the next call tries again; containsAnyItem
     * accepts null. The gate is judged only on the first build, so later changes show up only
     * after clearCache.
     */
    private static JSONArray getHeaders(Context context) {
        try {
            if (cachedHeaders == null) {
                String dh = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(dh)) {
                    dh = StringDecryptor.decrypt("", "");
                }
                cachedHeaders = new JSONArray(dh);
                if (isPrimaryFlagEnabled(context)
                        && (RegionUtils.checkAreaC(context) || RegionUtils.checkAreaD(context) || RegionUtils.checkAreaA(context))) {
                    cachedHeaders.put(app.download2.AppConfig.getSetting6(context));
                    cachedHeaders.put(app.download2.AppConfig.getSetting7(context));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedHeaders;
    }

    /**
     * The comparison result is cached as 1 or -1 in cachedFlagV, so the string is read and
     * compared once per clearCache cycle.
     */
    public static boolean isDownloadOrderKept(Context context) {
        if (cachedFlagV == 0) {
            String key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            if (TextUtils.isEmpty(key)) {
                key = StringDecryptor.decrypt("", "");
            }
            cachedFlagV = key.equals(StringDecryptor.decrypt("", "")) ? 1 : -1;
        }
        return cachedFlagV == 1;
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes what later callers see.
     * A blank preference or bad JSON leaves an empty list, and that empty list stays cached until
     * clearCache sets the field to null.
     */
    public static ArrayList<String> getNameList(Context context) {
        if (cachedNameList == null) {
            cachedNameList = new ArrayList<>();
            try {
                String name = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
                if (!TextUtils.isEmpty(name)) {
                    JSONArray array = new JSONArray(name);
                    for (int i = 0; i < array.length(); i++) {
                        cachedNameList.add(array.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedNameList;
    }

    /**
     * Only devices on API level 31 (Build.VERSION_CODES.S) whose manufacturer equals a fixed
     * string can return true; every other device caches -1. On a match, the preference (default 1)
     * is cached as read, with 0 turned into 1. Any other stored number, such as 2, is cached as
     * well and makes every call return false.
     */
    public static boolean isOnSdk31Device(Context c) {
        if (c == null) {
            return false;
        }
        if (cachedFlagD != 0) {
            return cachedFlagD == 1;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S && TextUtils.equals(Build.MANUFACTURER, StringDecryptor.decrypt("", ""))) {
            if (cachedFlagD == 0) {
                cachedFlagD = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 1);
                if (cachedFlagD == 0) {
                    cachedFlagD = 1;
                }
            }
            return cachedFlagD == 1;
        }

        cachedFlagD = -1;
        return false;
    }

    /**
     * When the cache is blank the preference is read. If the result is still blank,
     * app.download2.AppConfig.getSetting17 fills the cache. Because a blank cache means not read,
     * a blank fallback makes every call query both sources again.
     */
    public static String getHost(Context context) {
        try {
            if (TextUtils.isEmpty(cachedHost)) {
                cachedHost = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        if (TextUtils.isEmpty(cachedHost)) {
            cachedHost = app.download2.AppConfig.getSetting17(context);
        }
        return cachedHost;
    }

    /**
     * The key depends on AppSettings.isLoaded() at each call, and the default is false either way.
     * Nothing is cached.
     */
    public static boolean isFlagDisabledH(Context context) {
        if (AppSettings.getInstance(context).isLoaded()) {
            return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
        }
        return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Same caching rule as getCachedUserAgent2, but the value is read with getString.
     */
    public static String getToken(Context context) {
        if (cachedToken == null) {
            cachedToken = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            if (cachedToken == null) cachedToken = "";
        }
        return cachedToken;
    }

    /**
     * Null marks not read; once read, the value is cached, with null stored as an empty string,
     * until clearCache.
     */
    public static String getSessionId(Context context) {
        if (cachedSessionId == null) {
            cachedSessionId = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            if (cachedSessionId == null) cachedSessionId = "";
        }
        return cachedSessionId;
    }

    /**
     * Read on every call with a default of false, so a changed preference takes effect at once.
     */
    public static boolean shouldTranscode(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Blank values are replaced by a fixed string before the comparison, and nothing is cached.
     */
    public static boolean isSettingMatched(Context c) {
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * 50 is returned for a null context and used as the default; a stored value is returned
     * unchecked.
     */
    protected static int getMaxItems(Context context) {
        if (context == null) return 50;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 50);
    }

    /**
     * True when value contains any non-empty item of the list as a substring, anywhere in the
     * value. A null context, an empty value or a null list gives false, and an error while reading
     * an item is printed and also gives false.
     */
    private static boolean containsAnyItem(Context context, String value, JSONArray list) {
        try {
            if (context == null || TextUtils.isEmpty(value)) {
                return false;
            }
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    String item = list.getString(i);
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    if (value.contains(item)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A 0 cache means not read. A stored zero or negative number becomes 20 after the read, so the
     * cache never holds a value at or below 0 once this returns.
     */
    private static int getCachedLimitJ(Context context) {
        if (cachedLimitJ == 0) {
            cachedLimitJ = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 20);
        }
        if (cachedLimitJ <= 0) cachedLimitJ = 20;
        return cachedLimitJ;
    }

    /**
     * Tests url with String.matches, so each pattern is a regular expression that must match the
     * whole url, not just a part of it. The stored array is parsed once into cachedRules, and then
     * each non-blank line from app.download2.AppConfig.getLines is tried. An invalid pattern
     * throws PatternSyntaxException, which is logged and ends the whole check with false, so the
     * patterns after it are never tried.
     */
    public static boolean matchesPattern(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            if (cachedRules == null) {
                String rules = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(rules)) {
                    rules = StringDecryptor.decrypt("", "");
                }
                cachedRules = new JSONArray(rules);
            }
            for (int i = 0; i < cachedRules.length(); i++) {
                String pattern = cachedRules.optString(i);
                if (url.matches(pattern)) {
                    return true;
                }
            }
            HashSet<String> rl = app.download2.AppConfig.getLines(context);
            if (rl != null && !rl.isEmpty()) {
                for (String pat : rl) {
                    if (TextUtils.isEmpty(pat)) {
                        continue;
                    }
                    if (url.matches(pat)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
            return false;
        }
    }

    /**
     * Like getHost, but it reads with getStringValue and falls back to
     * app.download2.AppConfig.getSetting2.
     */
    public static String getDomain(Context context) {
        try {
            if (TextUtils.isEmpty(cachedDomain)) {
                cachedDomain = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        if (TextUtils.isEmpty(cachedDomain)) {
            cachedDomain = app.download2.AppConfig.getSetting2(context);
        }
        return cachedDomain;
    }

    /**
     * With settings loaded, the flag is cached as -1 without the preference being read. That turns
     * off the region gate used by getHeaders, matchesAllowList, isRestrictedByFlag,
     * isRecordingFlag and isFlagK. The choice is made on the first call, so settings that load
     * later have no effect until clearCache.
     */
    public static boolean isPrimaryFlagEnabled(Context context) {
        if (cachedFlagZ == 0) {
            if (AppSettings.getInstance(context).isLoaded()) {
                cachedFlagZ = -1;
            } else {
                cachedFlagZ = PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
            }
        }
        return cachedFlagZ == 1;
    }

    /**
     * Reads the preference while the cache is blank and falls back to
     * app.download2.AppConfig.getSetting10. An exception while reading is printed and the fallback
     * still runs.
     */
    public static String getUrl(Context c) {
        try {
            if (TextUtils.isEmpty(cachedUrl)) {
                cachedUrl = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachedUrl)) {
            cachedUrl = app.download2.AppConfig.getSetting10(c);
        }
        return cachedUrl;
    }

    /**
     * The default is true. The answer is cached in cachedFlagQ until clearCache.
     */
    public static boolean isQueueEnabled(Context c) {
        if (cachedFlagQ == 0) {
            cachedFlagQ = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagQ == 1;
    }

    /**
     * Same read-then-fallback order as getUrl, with app.download2.AppConfig.getSetting56 as the
     * fallback.
     */
    public static String getSecret(Context c) {
        try {
            if (TextUtils.isEmpty(cachedSecret)) {
                cachedSecret = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachedSecret)) {
            cachedSecret = app.download2.AppConfig.getSetting56(c);
        }
        return cachedSecret;
    }

    /**
     * Only API level 30 (Build.VERSION_CODES.R) devices qualify, and every other device returns
     * false without touching the cache. A brand equal to one fixed string, or a model containing
     * another, caches 1; otherwise -1 is cached after both checks.
     */
    public static boolean isSpecialBrand30(Context c) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
            return false;
        }

        if (cachedFlagC0 != 0) {
            return cachedFlagC0 == 1;
        }

        if (TextUtils.equals(Build.BRAND, StringDecryptor.decrypt("", ""))) {
            cachedFlagC0 = 1;
            return true;
        }

        try {
            String model = Build.MODEL;
            if (model != null && model.contains(StringDecryptor.decrypt("", ""))) {
                cachedFlagC0 = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cachedFlagC0 == 0) {
            cachedFlagC0 = -1;
        }

        return cachedFlagC0 == 1;
    }

    /**
     * 30 * 60 * 1000 = 1800000 ms, thirty minutes, serves as the null-context answer, the default
     * and the replacement for a stored value at or below 0. For example, a stored -1 gives
     * 1800000.
     */
    public static int getCacheTimeout(Context context) {
        if (context == null) return 30 * 60 * 1000;
        int timeout = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 30 * 60 * 1000);
        return timeout > 0 ? timeout : (30 * 60 * 1000);
    }

    /**
     * Read on every call with a default of true.
     */
    public static boolean isEnabledO(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * Null marks not read; a null read is stored as an empty string so it is not looked up again.
     */
    public static String getPrefix(Context context) {
        if (cachedPrefix == null) {
            cachedPrefix = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            if (cachedPrefix == null) cachedPrefix = "";
        }
        return cachedPrefix;
    }

    /**
     * Read on every call with a default of true, with no caching.
     */
    public static boolean isEnabledP(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * The default and the replacement for a value at or below 0 are both 10, so the cached value
     * is always positive.
     */
    private static int getCachedLimitI(Context context) {
        if (cachedLimitI == 0) {
            cachedLimitI = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 10);
        }
        if (cachedLimitI <= 0) cachedLimitI = 10;
        return cachedLimitI;
    }

    /**
     * The answer is cached in cachedFlagO with a default of false.
     */
    public static boolean isFlagDisabledQ(Context c) {
        if (cachedFlagO == 0) {
            boolean result = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
            cachedFlagO = result == true ? 1 : -1;
        }
        return cachedFlagO == 1;
    }

    /**
     * The default is 60 * 2 = 120. A stored 0 becomes 120, but a negative number is cached and
     * returned as read, and because it is nonzero the preference is not read again before
     * clearCache.
     */
    public static int getRetryLimit(Context c) {
        if (cachedRetryLimit == 0) {
            cachedRetryLimit = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 60 * 2);
            if (cachedRetryLimit == 0) cachedRetryLimit = 60 * 2;
        }
        return cachedRetryLimit;
    }

    /**
     * A blank value is replaced by a fixed string before the comparison; the result is not cached.
     */
    public static boolean isEmptyOrMatch(Context c) {
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * cachedLimitL holds seconds and the method returns milliseconds. The preference (default 5 *
     * 60 = 300) is read first and replaced by 30 when settings are loaded, and a result at or
     * below 0 becomes 300. So with nothing stored and settings not loaded, the result is 300 *
     * 1000 = 300000 ms; with settings loaded it is 30000 ms whatever is stored.
     */
    public static int getTimeoutMillis(Context context) {
        if (cachedLimitL == 0) {
            cachedLimitL = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 5 * 60);
            if (AppSettings.getInstance(context).isLoaded()) {
                cachedLimitL = 30;
            }
        }
        if (cachedLimitL <= 0) cachedLimitL = 5 * 60;
        return cachedLimitL * 1000;
    }

    /**
     * Read on every call with a default of false.
     */
    public static boolean isFlagS(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * The default and the replacement for a non-positive value are both 5, so at least 5 is
     * returned.
     */
    public static int getCachedLimitK(Context context) {
        if (cachedLimitK == 0) {
            cachedLimitK = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 5);
        }
        if (cachedLimitK <= 0) cachedLimitK = 5;
        return cachedLimitK;
    }

    /**
     * The default is true, and the answer is cached in cachedFlagM until clearCache.
     */
    public static boolean isRetryFallbackEnabled(Context c) {
        if (cachedFlagM == 0) {
            cachedFlagM = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagM == 1;
    }

    /**
     * 6000 ms for a null context and as the default; a stored value is returned unchecked.
     */
    public static int getReadTimeout(Context context) {
        if (context == null) return 6 * 1000;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 6 * 1000);
    }

    /**
     * A null context gives true here, while isEmptySetting and isUnset give false for the same
     * case.
     */
    public static boolean isEmptyConfig(Context c) {
        if (c == null) {
            return true;
        }
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * Same read-then-fallback order as getUrl, with app.download2.AppConfig.getSetting81 as the
     * fallback.
     */
    public static String getSource(Context context) {
        try {
            if (TextUtils.isEmpty(cachedSource)) {
                cachedSource = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachedSource)) {
            cachedSource = app.download2.AppConfig.getSetting81(context);
        }
        return cachedSource;
    }

    /**
     * Cached in cachedFlagO2, which clearCache resets, with a default of true.
     */
    public static boolean isFlagV(Context c) {
        if (cachedFlagO2 == 0) {
            cachedFlagO2 = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagO2 == 1;
    }

    /**
     * A null context is treated as allowed.
     */
    protected static boolean isNetworkAllowed(Context c) {
        if (c == null) {
            return true;
        }
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * A null context gives false. With settings loaded the default is false; otherwise it is true,
     * and a different key may be read.
     */
    public static boolean isExperimentEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (AppSettings.getInstance(context).isLoaded()) {
            return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), false);
        }
        return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * 4 * 60 * 60 * 1000 = 14400000 ms, four hours, fits within int range. It serves as the
     * null-context answer, the default and the replacement for a stored value at or below 0.
     */
    public static int getCacheDuration(Context context) {
        if (context == null) return 4 * 60 * 60 * 1000;
        int timeout = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 4 * 60 * 60 * 1000);
        return timeout > 0 ? timeout : (4 * 60 * 60 * 1000);
    }

    /**
     * 60000 ms, one minute, for a null context and as the default.
     */
    public static int getWriteTimeout(Context context) {
        if (context == null) return 60 * 1000;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 60 * 1000);
    }

    /**
     * Appends the two host entries when settings report a valid type and area A holds.
     * matchesAllowList calls this after its own gate, so both may append the same pair; matching
     * there uses equality, so a repeated entry changes nothing. Errors are printed and the array
     * is left as far as it got.
     */
    private static void addExtraEntries(Context context, JSONArray array) {
        try {
            AppSettings settings = AppSettings.getInstance(context);
            if (settings.hasValidType() && RegionUtils.checkAreaA(context)) {
                array.put(PRIMARY_HOST_ENTRY);
                array.put(SECONDARY_HOST_ENTRY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read on every call. A stored 0 or negative count falls back to 4, so the result is always at
     * least 1.
     */
    public static int getThreadCount(Context context) {
        int count = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 4);
        return count > 0 ? count : 4;
    }

    /**
     * getEndpoint runs before the guard, so even a rejected call may read and cache the endpoint.
     * The cached string is parsed as a JSON array on every call, and url is tested for containing
     * each non-empty entry. Bad JSON is logged and gives false.
     */
    public static boolean matchesStoredPattern(Context context, String url) {
        String rule = getEndpoint(context);

        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(rule)) {
            return false;
        }

        try {
            JSONArray array = new JSONArray(rule);
            for (int i = 0; i < array.length(); i++) {
                String val = array.getString(i);
                if (TextUtils.isEmpty(val)) {
                    continue;
                }
                if (url.contains(val)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        return false;
    }

    /**
     * Like getDomain, reading with getStringValue, with app.download2.AppConfig.getSetting23 as
     * the fallback.
     */
    public static String getPath(Context context) {
        try {
            if (TextUtils.isEmpty(cachedPath)) {
                cachedPath = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        if (TextUtils.isEmpty(cachedPath)) {
            cachedPath = app.download2.AppConfig.getSetting23(context);
        }
        return cachedPath;
    }

    /**
     * The rules are read through getLocalRules and parsed on every call. There is no blank-rule
     * guard: an empty string fails JSONArray parsing, and that error is printed and gives false.
     */
    public static boolean matchesListL0(Context context, String url) {
        String rule = getLocalRules(context);
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            JSONArray array = new JSONArray(rule);
            for (int i = 0; i < array.length(); i++) {
                String val = array.getString(i);
                if (TextUtils.isEmpty(val)) {
                    continue;
                }
                if (url.contains(val)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the caches back to their not-read markers (empty strings, null or 0), so the next
     * getter call reads preferences again. cachedPatternList is emptied in place, so any caller
     * holding it sees it empty. cachedFlagP, cachedHostPatterns, cachedEndpointUnused, sharedState
     * and domainScores are not changed here.
     */
    public static void clearCache() {
        cachedEndpoint = "";
        cachedDomain = "";
        cachedAppId = "";
        cachedFlagK = 0;
        cachedUrl = "";
        cachedSecret = "";
        cachedClientId = "";
        cachedFlagRecording = 0;
        cachedHost = "";
        cachedAllowList = null;
        cachedHeaders = null;
        cachedNameList = null;
        cachedBlacklist2 = "";
        if (cachedPatternList != null) cachedPatternList.clear();
        cachedFlagV = 0;
        cachedFlagW = 0;
        cachedFlagX = 0;
        cachedPath = "";
        cachedFlagZ = 0;
        cachedCountA = 0;
        cachedCountB = 0;
        cachedCountC = 0;
        cachedCountD = 0;
        cachedCountE = 0;
        cachedCountF = 0;
        cachedCountG = 0;
        cachedLimitI = 0;
        cachedLimitJ = 0;
        cachedLimitK = 0;
        cachedLimitL = 0;
        cachedFlagM = 0;
        cachedMatchNames = null;
        cachedFlagO = 0;
        cachedFlagQ = 0;
        cachedSource = "";
        cachedCountT = 0;
        cachedUserAgent2 = null;
        cachedRegion = null;
        cachedPatterns = null;
        cachedFlagX2 = 0;
        cachedRules = null;
        cachedFlagA = 0;
        cachedHeight = 0;
        cachedFlagC0 = 0;
        cachedFlagD = 0;
        cachedFlagE = 0;
        cachedToken = null;
        cachedSessionId = null;
        cachedPrefix = null;
        cachedTtl = "";
        cachedEndpoint2 = "";
        cachedBlacklist = "";
        cachedFlagL = 0;
        cachedFlagM2 = 0;
        cachedFlagN = 0;
        cachedFlagO2 = 0;
        cachedRetryLimit = 0;
    }

    /**
     * 3 for a null context and as the default; a stored value is returned unchecked.
     */
    public static int getRetryAttempts(Context context) {
        if (context == null) return 3;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 3);
    }

    /**
     * String.split treats the separator as a regular expression, and the split result stays cached
     * in cachedPatterns until clearCache. A url matches when it contains any non-empty piece, so
     * the empty piece left by a leading separator is skipped. A null url throws inside the try and
     * gives false.
     */
    public static boolean matchesSplitPattern(Context context, String url) {
        try {
            if (cachedPatterns == null) {
                String rules = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
                if (TextUtils.isEmpty(rules)) {
                    rules = StringDecryptor.decrypt("", "");
                }
                cachedPatterns = rules.split(StringDecryptor.decrypt("", ""));
            }
            for (String pattern : cachedPatterns) {
                if (TextUtils.isEmpty(pattern)) continue;
                if (url.contains(pattern)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored JSON object maps defaultString to an array of translations, one per language
     * index. The index comes from AppSettings.getLanguageIndex, or from findLocaleIndex when that
     * is negative, so index 2 with an array of three strings selects the third. A missing key, an
     * index out of range, an empty translation or any parse error falls back to
     * context.getString(resId). defaultString is therefore only a lookup key and is never returned
     * as text.
     */
    public static String getLocalizedString(Context context, int resId, String defaultString) {
        String localString = "";
        try {
            String localErrorsStr;
            if (AppSettings.getInstance(context).isLoaded()) {
                localErrorsStr = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            } else {
                localErrorsStr = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            }
            if (!TextUtils.isEmpty(localErrorsStr)) {
                JSONObject object = new JSONObject(localErrorsStr);
                JSONArray array = object.getJSONArray(defaultString);
                int index = AppSettings.getInstance(context).getLanguageIndex();
                if (index < 0) {
                    index = findLocaleIndex(context);
                }
                if (index >= 0 && index < array.length()) {
                    localString = array.optString(index, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        return TextUtils.isEmpty(localString) ? context.getString(resId) : localString;
    }

    /**
     * Read on every call with a default of false.
     */
    public static boolean isFlagDisabledB(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Only exactly 0 is replaced by 3, so a negative stored value is returned as it is.
     */
    public static int getMaxRetries(Context context) {
        int value = PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 3);
        return value != 0 ? value : 3;
    }

    /**
     * Fills cachedMatchNames from the stored JSON array while it is empty, adding one fallback
     * entry when nothing was loaded, and then tests text for containing each name. Names are not
     * checked for blank before the containment test. If parsing throws, the fallback is not added
     * and the list stays empty, so the next call reads the preference again. A null text throws
     * inside the try and gives false.
     */
    public static boolean matchesAnyName(Context context, String text) {
        boolean exist = false;
        try {
            if (cachedMatchNames == null) {
                cachedMatchNames = new ArrayList<>();
            }
            if (cachedMatchNames.isEmpty()) {
                String nameStr = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
                if (!TextUtils.isEmpty(nameStr)) {
                    JSONArray jsonArray = new JSONArray(nameStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String tag = jsonArray.optString(i);
                        cachedMatchNames.add(tag);
                    }
                }
                if (cachedMatchNames.isEmpty())
                    cachedMatchNames.add(StringDecryptor.decrypt("", ""));
            }

            for (String name : cachedMatchNames) {
                if (text.contains(name)) {
                    exist = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * 10000 ms for a null context and as the default.
     */
    public static int getConnectTimeout(Context context) {
        if (context == null) return 10 * 1000;
        return PrefsProvider.getInstance().getInt(context, StringDecryptor.decrypt("", ""), 10 * 1000);
    }

    /**
     * The value is stored as a string. The second key replaces the first when settings are loaded,
     * although the first key is read in either case. Integer.parseInt converts the result, and a
     * blank string or one that fails to parse, such as one with a decimal point, leaves 15000.
     */
    public static int getSocketTimeout(Context context) {
        if (context == null) return 15 * 1000;
        String numStr = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (AppSettings.getInstance(context).isLoaded()) {
            numStr = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        }
        int socketTimeout = 15000;
        try {
            if (!TextUtils.isEmpty(numStr)) socketTimeout = Integer.parseInt(numStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socketTimeout;
    }

    /**
     * Only the preference is cached. AppSettings.isLoaded() is checked live on each call and makes
     * the result true by itself. clearCache does not reset cachedFlagP.
     */
    public static boolean isUploadEnabled(Context c) {
        if (cachedFlagP == 0) {
            cachedFlagP = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false) ? 1 : -1;
        }
        return cachedFlagP == 1 || AppSettings.getInstance(c).isLoaded();
    }

    /**
     * 2L * 1024 * 1024 * 1024 = 2147483648 bytes (2 GiB) is written as a long because the int
     * product would overflow. Devices at or below it use getCachedLimitI (default 10), larger ones
     * use getCachedLimitJ (default 20), and if reading total memory throws, 10 is returned.
     */
    public static int getMemoryLimit(Context context) {
        int i = 10;
        try {
            if (AppUtils.getTotalMemory(context) <= 2L * 1024 * 1024 * 1024) {
                i = getCachedLimitI(context);
            } else {
                i = getCachedLimitJ(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * The keys of domainScores are regular expressions that must match the whole domain. When the
     * map is empty it is filled from a stored JSON object, and then the key from
     * app.download2.AppConfig.getSetting13 is added with score 2 even if parsing failed; that
     * entry replaces a stored score under the same key. HashMap has no iteration order, so when
     * two patterns match the same domain either score may be returned.
     */
    public static int getScoreForMatch(Context context, String domain) {
        if (context == null || TextUtils.isEmpty(domain)) {
            return 0;
        }
        if (domainScores == null) {
            domainScores = new HashMap<>();
        }
        if (domainScores.isEmpty()) {
            String scoreRule = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), "");
            try {
                JSONObject object = new JSONObject(scoreRule);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int value = object.optInt(key, 0);
                    domainScores.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            domainScores.put(app.download2.AppConfig.getSetting13(context), 2);
        }

        for (String d : domainScores.keySet()) {
            if (domain.matches(d)) {
                return domainScores.get(d);
            }
        }

        return 0;
    }

    /**
     * Same read-then-fallback order as getUrl, with app.download2.AppConfig.getSetting97 as the
     * fallback.
     */
    public static String getAppId(Context c) {
        try {
            if (TextUtils.isEmpty(cachedAppId)) {
                cachedAppId = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachedAppId)) {
            cachedAppId = app.download2.AppConfig.getSetting97(c);
        }
        return cachedAppId;
    }

    /**
     * Same read-then-fallback order as getUrl, with app.download2.AppConfig.getSetting42 as the
     * fallback.
     */
    public static String getClientId(Context c) {
        try {
            if (TextUtils.isEmpty(cachedClientId)) {
                cachedClientId = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachedClientId)) {
            cachedClientId = app.download2.AppConfig.getSetting42(c);
        }
        return cachedClientId;
    }

    /**
     * Clamps at zero instead of restoring the default: a stored -5 becomes 0, while a missing key
     * yields defaultValue. A null context also yields defaultValue.
     */
    private static int getIntOrZero(Context ctx, String key, int defaultValue) {
        if (ctx == null) return defaultValue;
        int value = PrefsProvider.getInstance().getInt(ctx, key, defaultValue);
        return value <= 0 ? 0 : value;
    }

    /**
     * The default passed to getStringValue is a fixed string. The result is cached while it is
     * non-empty, and clearCache empties the cache.
     */
    private static String getEndpoint(Context context) {
        if (TextUtils.isEmpty(cachedEndpoint)) {
            cachedEndpoint = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        }
        return cachedEndpoint;
    }

    /**
     * Same cache-while-non-empty rule as getEndpoint, kept in cachedBlacklist2.
     */
    private static String getLocalRules(Context context) {
        if (TextUtils.isEmpty(cachedBlacklist2)) {
            cachedBlacklist2 = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        }
        return cachedBlacklist2;
    }

    /**
     * The default is true, and the answer is cached in cachedFlagL.
     */
    public static boolean isFlagL(Context c) {
        if (cachedFlagL == 0) {
            cachedFlagL = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagL == 1;
    }

    /**
     * Unlike the other URL tests, this one needs exact equality with an entry, not containment or
     * a regular expression. The array, including any host entries that the gate and
     * addExtraEntries append, is built once and cached. If parsing throws, nothing is cached and
     * the next call builds the array again.
     */
    public static boolean matchesAllowList(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (cachedAllowList == null) {
                String list = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(list)) {
                    list = StringDecryptor.decrypt("", "");
                }
                cachedAllowList = new JSONArray(list);
                if (isPrimaryFlagEnabled(context)
                        && (RegionUtils.checkAreaC(context) || RegionUtils.checkAreaD(context) || RegionUtils.checkAreaA(context))) {
                    cachedAllowList.put(PRIMARY_HOST_ENTRY);
                    cachedAllowList.put(SECONDARY_HOST_ENTRY);
                }
                addExtraEntries(context, cachedAllowList);
            }
            if (cachedAllowList == null) return false;
            for (int i = 0; i < cachedAllowList.length(); i++) {
                String item = cachedAllowList.optString(i, "");
                if (TextUtils.equals(item, url)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null context gives false; otherwise the value is read on every call with a default of
     * true.
     */
    public static boolean isRecordingEnabled(Context c) {
        if (c == null) {
            return false;
        }
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * The default is true, and the answer is cached in cachedFlagN.
     */
    public static boolean isFlagN(Context c) {
        if (cachedFlagN == 0) {
            cachedFlagN = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagN == 1;
    }

    /**
     * The default is true, and the answer is cached in cachedFlagX2.
     */
    public static boolean isFlagX2(Context c) {
        if (cachedFlagX2 == 0) {
            cachedFlagX2 = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagX2 == 1;
    }

    /**
     * The default is true, and the answer is cached in cachedFlagM2.
     */
    public static boolean isFlagM2(Context c) {
        if (cachedFlagM2 == 0) {
            cachedFlagM2 = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagM2 == 1;
    }

    /**
     * When area E holds, a fixed string is compared instead of the preference, so the stored value
     * is never read on such devices. The comparison result is cached either way.
     */
    public static boolean isFlagE(Context c) {
        if (cachedFlagE == 0) {
            String key;
            if (RegionUtils.checkAreaE(c)) {
                key = StringDecryptor.decrypt("", "");
            } else {
                key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                if (TextUtils.isEmpty(key)) {
                    key = StringDecryptor.decrypt("", "");
                }
            }
            cachedFlagE = key.equals(StringDecryptor.decrypt("", "")) ? 1 : -1;
        }
        return cachedFlagE == 1;
    }

    /**
     * The default is true, and the answer is cached in cachedFlagA.
     */
    public static boolean isFlagA(Context c) {
        if (cachedFlagA == 0) {
            cachedFlagA = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
        }
        return cachedFlagA == 1;
    }

    /**
     * A blank value is replaced by a fixed string before the comparison, with no caching.
     */
    public static boolean isEmptyDefault(Context context) {
        String key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * cachedHostPatterns is read once, and because clearCache does not reset it, a changed
     * preference is not seen for the rest of the process. The JSON array is parsed on every call,
     * and each entry is a regular expression that must match the whole url.
     */
    public static boolean matchesStoredPatterns(Context context, String url) {

        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (cachedHostPatterns == null) {
            cachedHostPatterns = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), "");
            if (cachedHostPatterns == null) {
                cachedHostPatterns = "";
            }
        }

        if (TextUtils.isEmpty(cachedHostPatterns)) {
            return false;
        }

        try {
            JSONArray arr = new JSONArray(cachedHostPatterns);
            for (int i = 0; i < arr.length(); i++) {
                String pattern = arr.optString(i);
                if (url.matches(pattern)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The region gate is checked before the cache on every call, so it can turn the answer off
     * even after true has been cached.
     */
    public static boolean isRecordingFlag(Context context) {
        if (context == null) return false;
        if (isPrimaryFlagEnabled(context)
                && (RegionUtils.checkAreaC(context) || RegionUtils.checkAreaD(context) || RegionUtils.checkAreaA(context))) {
            return false;
        }
        if (cachedFlagRecording == 0) {
            String key;
            if (AppSettings.getInstance(context).isLoaded()) {
                key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            } else {
                key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }
            if (TextUtils.isEmpty(key)) {
                key = StringDecryptor.decrypt("", "");
            }
            cachedFlagRecording = key.equals(StringDecryptor.decrypt("", "")) ? 1 : -1;
        }

        return cachedFlagRecording == 1;
    }

    /**
     * Matches by substring against getHeaders, which may be null; containsAnyItem returns false in
     * that case.
     */
    protected static boolean matchesHeaderRule(Context context, String url) {
        JSONArray arr = getHeaders(context);
        return containsAnyItem(context, url, arr);
    }

    /**
     * The default is true with settings loaded and false otherwise, and the key may differ between
     * the two. The choice is made at the first read only.
     */
    public static boolean isFlagX(Context c) {
        if (cachedFlagX == 0) {
            if (AppSettings.getInstance(c).isLoaded()) {
                cachedFlagX = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true) ? 1 : -1;
            } else {
                cachedFlagX = PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false) ? 1 : -1;
            }
        }
        return cachedFlagX == 1;
    }

    /**
     * Loads names from a stored JSON array while the list is empty, then adds two fallback entries
     * if it is still empty, so the preference is read again only after clearCache empties the
     * list. If the JSON fails to parse, the fallbacks are not added on that call; the error is
     * logged, false is returned and loading is tried again next time.
     */
    public static boolean matchesCachedNames(Context context, String url) {
        try {
            if (context == null) {
                return false;
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (cachedPatternList == null) {
                cachedPatternList = new ArrayList<>();
            }

            if (cachedPatternList.isEmpty()) {
                String valString = PrefsProvider.getInstance().getStringValue(context, StringDecryptor.decrypt("", ""), "");
                if (!TextUtils.isEmpty(valString)) {
                    JSONArray array = new JSONArray(valString);
                    for (int i = 0; i < array.length(); i++) {
                        String rule = array.getString(i);
                        cachedPatternList.add(rule);
                    }
                }
            }

            if (cachedPatternList.isEmpty()) {
                cachedPatternList.add(StringDecryptor.decrypt("", ""));
                cachedPatternList.add(StringDecryptor.decrypt("", ""));
            }

            for (int i = 0; i < cachedPatternList.size(); i++) {
                String name = cachedPatternList.get(i);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (url.contains(name)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
        return false;
    }

    /**
     * When the region gate holds, false is returned without caching, so the gate is checked again
     * on each call until it fails once. After that the cached answer is returned and the gate is
     * no longer checked.
     */
    public static boolean isFlagK(Context context) {
        if (context == null) {
            return false;
        }

        if (cachedFlagK == 0) {

            if (isPrimaryFlagEnabled(context)
                    && (RegionUtils.checkAreaC(context) || RegionUtils.checkAreaD(context) || RegionUtils.checkAreaA(context))) {
                return false;
            }

            String key;
            if (AppSettings.getInstance(context).isLoaded()) {
                key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            } else {
                key = PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            }
            if (TextUtils.isEmpty(key)) {
                key = StringDecryptor.decrypt("", "");
            }
            cachedFlagK = key.equals(StringDecryptor.decrypt("", "")) ? 1 : -1;
        }

        return cachedFlagK == 1;
    }

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, serves as the null-context answer, the default and
     * the replacement for a stored value at or below 0.
     */
    public static int getMaxTimeout(Context c) {
        if (c == null) return 5 * 60 * 1000;
        int timeout = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 5 * 60 * 1000);
        return timeout > 0 ? timeout : (5 * 60 * 1000);
    }

    /**
     * A null context gives false; otherwise a blank value is replaced by a fixed string before the
     * comparison.
     */
    public static boolean isEmptySetting(Context c) {
        if (c == null) {
            return false;
        }
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * The default is 30000 ms when the key is absent or the context is null, but a stored value at
     * or below 0 comes back as 0 through getIntOrZero.
     */
    public static int getHeaderTimeout(Context ctx) {
        return getIntOrZero(ctx, StringDecryptor.decrypt("", ""), 30 * 1000);
    }

    /**
     * Same null-is-false and blank-replacement rules as isEmptySetting.
     */
    public static boolean isUnset(Context c) {
        if (c == null) {
            return false;
        }
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) {
            key = StringDecryptor.decrypt("", "");
        }
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * 4 * 60 * 4 = 960 is both the default and the replacement for a stored value at or below 0.
     * Which key is read depends on isLoaded at the first read only.
     */
    public static int getHeight(Context c) {
        if (cachedHeight == 0) {
            if (AppSettings.getInstance(c).isLoaded()) {
                cachedHeight = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 4 * 60 * 4);
            } else {
                cachedHeight = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 4 * 60 * 4);
            }
            if (cachedHeight <= 0) cachedHeight = 4 * 60 * 4;
        }
        return cachedHeight;
    }

    /**
     * A blank value returns true at once instead of being replaced and compared as the similar
     * checks do.
     */
    public static boolean isEmptyOrEquals(Context c) {
        String key = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(key)) return true;
        return key.equals(StringDecryptor.decrypt("", ""));
    }

    /**
     * A blank read is replaced by a fixed string, so the cache is non-empty after the first call
     * and is read again only after clearCache nulls it.
     */
    public static String getRegion(Context c) {
        if (TextUtils.isEmpty(cachedRegion)) {
            cachedRegion = PrefsProvider.getInstance().getStringValue(c, StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            if (TextUtils.isEmpty(cachedRegion)) cachedRegion = StringDecryptor.decrypt("", "");
        }
        return cachedRegion;
    }

    /**
     * Any nonzero AppSettings.getLimit() makes this true before preferences are read. The default
     * is true on both later paths.
     */
    public static boolean isLimitedMode(Context context) {
        if (AppSettings.getInstance(context).getLimit() != 0) {
            return true;
        }
        if (AppSettings.getInstance(context).isLoaded()) {
            return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), true);
        }
        return PrefsProvider.getInstance().getBoolean(context, StringDecryptor.decrypt("", ""), true);
    }

    /**
     * This method shares its name with a field. Java keeps methods and fields apart, so
     * cachedHeaders(c) reads a boolean preference and does not touch the cachedHeaders array.
     */
    public static boolean cachedHeaders(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Named like the cachedNameList field, but it only reads a boolean preference, default false,
     * and leaves that list alone.
     */
    public static boolean cachedNameList(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Read on every call with a default of false.
     */
    public static boolean isRtlEnabled(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Read on every call with a default of false.
     */
    public static boolean isRatingEnabled(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * The default is 0, and a stored index is returned without a range check.
     */
    public static int getStartTabIndex(Context c) {
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 0);
    }

    /**
     * Read on every call with a default of true.
     */
    public static boolean isNewLayoutEnabled(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** Whether remote config hides the home card of this key. */
    public static boolean isCardHidden(Context c, String key) {
        // The caller's key is used directly as the preference name, and nothing is cached.
        return PrefsProvider.getInstance().getBoolean(c, key, false);
    }

    /**
     * Named like the cachedEndpoint field, but it reads a boolean preference, default false, and
     * does not change that string.
     */
    public static boolean cachedEndpoint(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Named like the QUATERNARY_PATH_ENTRY constant, but it reads a boolean preference, default
     * false, and does not use that string.
     */
    public static boolean QUATERNARY_PATH_ENTRY(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /**
     * Read on every call with a default of false.
     */
    public static boolean hasHomeBackground(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    public static boolean isDarkTheme(Context c) {
        // Only an explicit night mode counts: a mode that follows the system returns false even
        // when the system is dark.
        return mode.ModePrefs.getMode(c) == androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;
    }

    /**
     * Read on every call with a default of true.
     */
    public static boolean isGuideEnabled(Context c) {
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    public static long getGuideDelay(Context c) {
        // The int read is widened to long; the default is 3000.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 3000);
    }

    /** Whether pages may open windows (they open as new tabs). */
    public static boolean isPopupsEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** Whether a pop-up tab's pending url counts as reached (it matches one of the stored patterns). */
    public static boolean isPendingUrlHandled(Context context, String url) {
        // An absent preference passes an empty string to matchesAnyPattern. Nothing is cached, so
        // the pattern text is read on each call.
        return matchesAnyPattern(url, PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), ""));
    }

    /** The screen height, in px, above which the page overlay is shown. */
    public static int getMinScreenHeight(Context c) {
        // The default is 1280, and a stored height is returned without a range check.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 1280);
    }

    /** Whether a crashed web view renderer is handled (the tab is opened again) instead of ending the app. */
    public static boolean isRenderCrashHandlingEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** The most tabs the browser keeps open; the oldest one is closed beyond it. */
    public static int getMaxTabs(Context c) {
        // A stored 0 or negative count falls back to 10, so at least one tab is always allowed.
        int count = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 10);
        return count > 0 ? count : 10;
    }

    /** The most live web views the tabs share; the one shown least recently is saved and destroyed beyond it. */
    public static int getWebViewCacheSize(Context c) {
        // A stored 0 or negative size falls back to 4, so at least one web view stays live.
        int count = PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 4);
        return count > 0 ? count : 4;
    }

    /** How long, in ms, a tab in the background keeps its web view. */
    public static long getTabIdleTimeout(Context c) {
        // 30 * 60 * 1000 = 1800000 ms, thirty minutes. The int is widened to long, and unlike
        // getCacheTimeout, a stored value at or below 0 is returned as it is.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 30 * 60 * 1000);
    }

    public static boolean isLegacyMode(Context c) {
        // Read on every call with a default of false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    public static boolean isHeaderRewriteEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    public static boolean isGestureRuleEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    public static boolean isFallbackEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** Whether the page's playlists are left alone (the page matches one of the stored patterns). */
    public static boolean isUrlExcluded(Context context, String url) {
        // An absent preference passes an empty string to matchesAnyPattern, and the pattern text
        // is read on each call.
        return matchesAnyPattern(url, PrefsProvider.getInstance().getString(context, StringDecryptor.decrypt("", ""), ""));
    }

    public static boolean shouldStripParams(Context c) {
        // Read on every call with a default of false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    public static boolean isDocCheckEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** Where the cloud-drive pages are sent instead; empty: they stay. */
    public static String getRegionUrl(Context c) {
        // Read on every call, with an empty string when the key is absent.
        return PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
    }

    /** Whether remote config lets the files screen show an app-open ad when the app comes back. */
    public static boolean isResumeAdEnabled(Context c) {
        // Read on every call, so a remote change takes effect at once; the default is false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /** Whether remote config gives the ad row of the completed list its background. */
    public static boolean isBackgroundEnabled(Context c) {
        // Read on every call with a default of false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /** Whether remote config lets the player load an app-open ad when it closes. */
    public static boolean isAdEnabled(Context c) {
        // Read on every call with a default of false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /** Whether a finished download is told in the screen in front (else in a toast). */
    public static boolean isEventEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    /** Whether downloads from this page send the extra header of remote config. */
    public static boolean needsExtraHeader(Context c, String pageUrl) {
        // Delegates to listsHost, so it reads the same host list as usesDefaultAuth and gives the
        // same answer for the same url.
        return listsHost(c, pageUrl);
    }

    /** Whether downloads of this url send the default authorization value. */
    public static boolean usesDefaultAuth(Context c, String url) {
        // Delegates to listsHost with the download url itself, not the page url.
        return listsHost(c, url);
    }

    // Whether the host of the url is in a comma-separated host list of remote config.
    private static boolean listsHost(Context c, String url) {
        String hosts = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
        if (TextUtils.isEmpty(hosts) || TextUtils.isEmpty(url)) {
            return false;
        }
        // Uri.parse does not reject odd text, but getHost is null for a url without an authority,
        // such as a bare path, and that returns false.
        String host = android.net.Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // split(",") keeps spaces, so each entry is trimmed, and blank entries from ",," are
        // skipped. The test is a plain suffix of the host text, so an entry without a leading dot
        // matches any host whose text ends with it.
        for (String h : hosts.split(",")) {
            if (!TextUtils.isEmpty(h.trim()) && host.endsWith(h.trim())) {
                return true;
            }
        }
        return false;
    }

    /** How often the page of a failed download may be parsed again. */
    public static int getSortOrderLimit(Context c) {
        // The default is 3, and the value is read on every call without a range check.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 3);
    }

    public static boolean isSortOrderEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }

    public static boolean isSortOrderOffsetEnabled(Context c) {
        // Read on every call with a default of false.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), false);
    }

    /** The player setting handed to the player with each playlist entry. */
    public static int getPlayerSetting(Context c) {
        // The default is 0, and the value is read on every call.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 0);
    }

    public static boolean isXiaomi(Context c) {
        // Build.MANUFACTURER is compared without regard to case, and the context is not used.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A list of remote config (a JSON array of strings) for the page parsers. */
    public static java.util.List<String> getConfigList(Context c) {
        // A new list is built on each call. A blank value or bad JSON gives an empty list, because
        // the JSONArray constructor throws before anything is added.
        ArrayList<String> list = new ArrayList<>();
        String json = PrefsProvider.getInstance().getString(c, StringDecryptor.decrypt("", ""), "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The most bytes a file name may take. */
    public static int getMaxNameBytes(Context c) {
        // The default is 200, and the value is returned without a range check.
        return PrefsProvider.getInstance().getInt(c, StringDecryptor.decrypt("", ""), 200);
    }

    /** Whether file thumbnails get rounded corners. */
    public static boolean isRoundedThumbnailEnabled(Context c) {
        // Read on every call with a default of true.
        return PrefsProvider.getInstance().getBoolean(c, StringDecryptor.decrypt("", ""), true);
    }
}
