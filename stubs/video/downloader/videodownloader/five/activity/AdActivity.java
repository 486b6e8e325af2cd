/* Stand-in for the older version's ad screen helper: it only names the ad slot of a screen, after its class, for
 * the ad manager stand-in. */
package video.downloader.videodownloader.five.activity;

import android.content.Context;

public class AdActivity {
    public static String getAdKey(Context context) {
        return context.getClass().getSimpleName();
    }
}
