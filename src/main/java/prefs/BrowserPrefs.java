package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The browser's own settings: which user agent the tabs send (2: the cached alternate one; any
 * other value: the default one) and whether web views keep form data.
 */
public class BrowserPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
    }

    public static int getUserAgentChoice(Context context) {
        return prefs(context).getInt("userAgentChoice", 1);
    }

    public static boolean isSaveFormData(Context context) {
        return prefs(context).getBoolean("saveFormData", true);
    }
}
