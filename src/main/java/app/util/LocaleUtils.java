/*
 * Maps a numeric language index to a Locale, applies it to the app's resources, and saves the
 * index in AppSettings. The index runs from 0 to 26, with -1 meaning the device default.
 * localeTags, localeNames and the switch in applyLocale each have 27 entries. getLocaleName reads
 * localeNames by the saved index, so the order of that table must follow the switch cases. Index
 * -1 returns early without touching the configuration or the settings.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import ids.MessageStringIds;
import app.res.StringDecryptor;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Holds 27 entries, the same count as localeNames and as the switch cases 0 to 26 in
     * applyLocale.
     */
    public static String[] localeTags = new String[]{
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", "")
    };

    /**
     * Indexed directly by the saved language index in getLocaleName, so entry i must name the
     * locale that case i of applyLocale builds; inserting or reordering an entry shifts every
     * later name.
     */
    public static String[] localeNames = new String[]{
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", "")
    };

    /**
     * Returns the Locale for languageIndex. For every index other than -1, it also writes that
     * locale into the resource Configuration and persists the index. Example: index 4 selects
     * Locale.FRENCH, updates resources, saves 4 and returns FRENCH. An index outside 0 to 26 takes
     * the default branch and applies Locale.getDefault().
     */
    public static Locale applyLocale(Context context, int languageIndex) {
        Locale locale;

        // Returns before the try block, so the configuration is not changed and whatever index was
        // saved earlier stays in AppSettings.
        if (languageIndex == -1) {
            return Locale.getDefault();
        } else {
            // Cases use a built-in Locale constant where one exists. Otherwise they build a Locale
            // from a language code, plus a country code in cases 12, 21 and 26; each code comes
            // from StringDecryptor.
            switch (languageIndex) {
                case 0:
                    locale = Locale.ENGLISH;
                    break;
                case 1:
                    locale = Locale.GERMANY;
                    break;
                case 2:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 3:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 4:
                    locale = Locale.FRENCH;
                    break;
                case 5:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 6:
                    locale = Locale.ITALY;
                    break;
                case 7:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 8:
                    locale = Locale.KOREA;
                    break;
                case 9:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 10:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 11:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 12:
                    locale = new Locale(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    break;
                case 13:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 14:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 15:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 16:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 17:
                    locale = Locale.TAIWAN;
                    break;
                case 18:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 19:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 20:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 21:
                    locale = new Locale(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    break;
                case 22:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 23:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 24:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 25:
                    locale = new Locale(StringDecryptor.decrypt("", ""));
                    break;
                case 26:
                    locale = new Locale(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
                    break;
                default:
                    locale = Locale.getDefault();
            }
        }

        // Failures here are only printed, so the caller still gets the chosen locale even if it
        // was neither applied nor saved.
        try {
            Configuration config = context.getResources().getConfiguration();
            // Mutates the Configuration returned by the resources in place and then pushes it back
            // with updateConfiguration so resource lookups pick up the new locale.
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
            // The index is saved only after the configuration update succeeds, since an exception
            // there skips both of these calls; save writes the change out after the in-memory
            // setter.
            AppSettings.getInstance(context).setLanguageIndex(languageIndex);
            AppSettings.getInstance(context).save(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locale;
    }

    /**
     * Reads the stored index, not the current resources. A stored -1 yields the
     * DEFAULT_LOCALE_NAME string resource. Any other value indexes localeNames directly, so it
     * must lie in 0 to 26.
     */
    public static String getLocaleName(Context context) {
        int languageIndex = AppSettings.getInstance(context).getLanguageIndex();
        String defaultLocaleName;

        if (languageIndex != -1) {
            defaultLocaleName = localeNames[languageIndex];
        } else {
            defaultLocaleName = context.getString(MessageStringIds.DEFAULT_LOCALE_NAME);
        }
        return defaultLocaleName;
    }
}
