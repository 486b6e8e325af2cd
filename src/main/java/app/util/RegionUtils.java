/*
 * Answers whether the device belongs to each of four regions, working each answer out once and
 * caching it in an AppConfig counter. Each checkArea method compares a stored preference value
 * with a fixed string through its matchesRegion helper. It passes that boolean and the SIM country
 * code to a ZoeUtils method, whose result becomes the cached answer. A counter must be zero for
 * the lookup to run; after that the preference and the SIM are not read again for that region.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ZoeUtils;

import app.prefs.PrefsProvider;
import app.res.StringDecryptor;

public class RegionUtils {

    /**
     * Returns the SIM country in upper case, or an empty string when the service is missing, the
     * SIM reports nothing, or the lookup throws.
     */
    private static String getSimCountryCode(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecryptor.decrypt("", ""));
            if (telephonyManager != null) {
                String code = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(code)) {
                    return code.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Cached results: 0 = not checked yet, 1 = matched, -1 = not matched
    public static boolean checkAreaD(Context context) {
        // The first call stores 1 or -1, and later calls return from the counter alone; a negative
        // answer is cached just as firmly as a positive one.
        if (AppConfig.cachedCountD == 0) {
            boolean d = matchesRegionD(context);
            boolean f = ZoeUtils.b(context, d, getSimCountryCode(context));
            AppConfig.cachedCountD = f ? 1 : -1;
        }
        return AppConfig.cachedCountD == 1;
    }

    private static boolean matchesRegionD(Context context) {
        // The preference is read with a default, and an empty result is still replaced by a
        // fallback before the comparison.
        String simCountry = PrefsProvider.getInstance().getString(context,
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = StringDecryptor.decrypt("", "");
        }
        return simCountry.equals(StringDecryptor.decrypt("", ""));
    }

    public static boolean checkAreaE(Context context) {
        // Same scheme as checkAreaD, with its own counter, preference helper and ZoeUtils method.
        if (AppConfig.cachedCountE == 0) {
            boolean d = matchesRegionE(context);
            boolean f = ZoeUtils.c(context, d, getSimCountryCode(context));
            AppConfig.cachedCountE = f ? 1 : -1;
        }
        return AppConfig.cachedCountE == 1;
    }

    private static boolean matchesRegionE(Context context) {
        String simCountry = PrefsProvider.getInstance().getString(context,
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = StringDecryptor.decrypt("", "");
        }
        return simCountry.equals(StringDecryptor.decrypt("", ""));
    }

    public static boolean checkAreaA(Context context) {
        // Same scheme again with the A counter; once cached, a change to the preference or the SIM
        // is not picked up.
        if (AppConfig.cachedCountA == 0) {
            boolean d = matchesRegionA(context);
            boolean f = ZoeUtils.d(context, d, getSimCountryCode(context));
            AppConfig.cachedCountA = f ? 1 : -1;
        }
        return AppConfig.cachedCountA == 1;
    }

    private static boolean matchesRegionA(Context context) {
        String simCountry = PrefsProvider.getInstance().getString(context,
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = StringDecryptor.decrypt("", "");
        }
        return simCountry.equals(StringDecryptor.decrypt("", ""));
    }

    public static boolean checkAreaC(Context context) {
        // Same scheme with the C counter and helper.
        if (AppConfig.cachedCountC == 0) {
            boolean d = matchesRegionC(context);
            boolean f = ZoeUtils.e(context, d, getSimCountryCode(context));
            AppConfig.cachedCountC = f ? 1 : -1;
        }
        return AppConfig.cachedCountC == 1;
    }

    private static boolean matchesRegionC(Context context) {
        String simCountry = PrefsProvider.getInstance().getString(context,
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""));
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = StringDecryptor.decrypt("", "");
        }
        return simCountry.equals(StringDecryptor.decrypt("", ""));
    }
}
