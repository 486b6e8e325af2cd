/* Stand-in for the older version's ad manager of the video preview: no ad SDK is linked here, so no ad is ever
 * shown, and closing one does nothing. */
package video.downloader.videodownloader.five.ads;

import android.util.Log;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void showAd(String key) {
        Log.d("AdManager", "no ad for " + key);
    }

    public void closeAd(String key) {
    }
}
