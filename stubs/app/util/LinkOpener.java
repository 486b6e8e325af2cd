/* Stand-in for the ad framework's cross-promotion settings: no promotion server is reached here, so no ad-order
 * override is set and no promotion is flagged; a promoted app is opened, or its store page. */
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

    /** Opens the app of the package when it is installed, else its store page. */
    public void open(Context context, String packageName) {
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStore(context, packageName);
            return;
        }
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the store page of the package (in the store app, else in a browser). */
    public void openStore(Context context, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + packageName));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    public String getInfo(Context context) {
        return context.getPackageName() + buildSuffix(context);
    }
}
