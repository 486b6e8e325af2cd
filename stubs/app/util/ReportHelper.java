/* Stand-in for the analytics SDK: there is no analytics server here, so events go to logcat. */
package app.util;

import android.content.Context;
import android.util.Log;

public class ReportHelper {
    public static void logEvent(Context context, String category, String name) {
        Log.d("ReportHelper", category + " " + name);
    }

    public static void recordEvent(Context context, String category, String name) {
        Log.d("ReportHelper", category + " " + name);
    }
}
