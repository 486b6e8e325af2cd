/* Stand-in for the ad framework's debug settings: it keeps the options it is given; debug mode stays off. */
package debug;

import android.content.Context;

public class DebugFlags {
    public static boolean isDebug = false;
    public static Options options;

    public static void init(Context context, Options opts) {
        options = opts;
    }

    public static class Options {
        public String url;
        public String tag;
        public boolean adsDisabled;
    }
}
