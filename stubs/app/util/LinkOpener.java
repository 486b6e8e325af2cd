/* Stand-in for the ad framework's cross-promotion settings: no promotion server is reached here, so no ad-order
 * override is set and no promotion is flagged. */
package app.util;

import android.content.Context;

public class LinkOpener {
    public static String getSettingForType(Context context, int type) {
        return "";
    }

    public static boolean isFlagged(Context context) {
        return false;
    }

    public String buildSuffix(Context context) {
        return "";
    }

    public String getInfo(Context context) {
        return context.getPackageName() + buildSuffix(context);
    }
}
