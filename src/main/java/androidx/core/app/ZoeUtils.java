/*
 * Pass-through hooks: a returns the line unchanged, and b through e each return regionMatch as
 * given, ignoring the context and simIso.
 */
package androidx.core.app;

import android.content.Context;

/**
 * The app's log-line and region-gate hooks: a log line is kept as written, and a region match stands as matched.
 */
public class ZoeUtils {
    public static String a(Context context, String line) {
        return line;
    }

    /**
     * None of b to e reads simIso, so the result depends only on the caller's own match.
     */
    public static boolean b(Context context, boolean regionMatch, String simIso) {
        return regionMatch;
    }

    public static boolean c(Context context, boolean regionMatch, String simIso) {
        return regionMatch;
    }

    public static boolean d(Context context, boolean regionMatch, String simIso) {
        return regionMatch;
    }

    public static boolean e(Context context, boolean regionMatch, String simIso) {
        return regionMatch;
    }
}
