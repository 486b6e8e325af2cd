/*
 * Resolves a country code by trying sources in a fixed order: the ad_country_code RemoteConfig
 * value, the SIM's country ISO, the first locale of the system resources, and finally the default
 * Locale. The first non-empty answer wins and is upper-cased; if all are empty the result is an
 * empty string. A non-empty cachedCountryCode skips detection and is returned as stored, without
 * upper-casing.
 */
package app.locale;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import app.config.RemoteConfig;

public class CountryCodeHelper {

    private static String cachedCountryCode;

    public static String getCountryCode(Context context) {
        return resolveCountryCode(context, false);
    }

    /**
     * fast skips the RemoteConfig lookup, so only on-device sources are tried. For example, a SIM
     * ISO of gb with no remote value yields GB.
     */
    public static String resolveCountryCode(Context context, boolean fast) {
        if (cachedCountryCode == null || cachedCountryCode.isEmpty()) {
            String code = detectCountryCode(context, fast);
            return TextUtils.isEmpty(code) ? "" : code.toUpperCase();
        } else {
            Log.e("country_code", cachedCountryCode + ", debug");
            return cachedCountryCode;
        }
    }

    private static String detectCountryCode(Context context, boolean fast) {
        // firebase
        String remote = getRemoteCountryCode(context, fast);
        if (!TextUtils.isEmpty(remote)) {
            Log.e("country_code", remote + ", firebase");
            return remote;
        }

        // sim
        String sim = getSimCountryCode(context);
        if (!TextUtils.isEmpty(sim)) {
            Log.e("country_code", sim + ", sim");
            return sim;
        }

        // sys locale
        String sysLocal = getSystemLocaleCountry();
        if (!TextUtils.isEmpty(sysLocal)) {
            Log.e("country_code", sysLocal + ", sysLocal");
            return sysLocal;
        }

        // locale
        String local = getLocaleCountry();
        Log.e("country_code", local + ", local");
        return local;
    }

    private static String getRemoteCountryCode(Context context, boolean fast) {
        if (fast) {
            return "";
        }

        String code = RemoteConfig.getString(context, "ad_country_code", "");
        if (!TextUtils.isEmpty(code)) {
            return code;
        }

        return "";
    }

    /**
     * Last resort; returns an empty string when the default Locale has no country.
     */
    private static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        }

        return "";
    }

    /**
     * Any exception from the telephony lookup is printed and treated as no SIM code.
     */
    private static String getSimCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String code = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(code)) {
                    return code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses Resources.getSystem(), so this reads the device's system locale list rather than the
     * app's configuration. An exception or an empty list yields an empty string.
     */
    private static String getSystemLocaleCountry() {
        try {
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (locales != null && locales.size() > 0) {
                // Get the first (primary) locale from the list
                Locale primaryLocale = locales.get(0);
                String country = primaryLocale.getCountry();

                if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
