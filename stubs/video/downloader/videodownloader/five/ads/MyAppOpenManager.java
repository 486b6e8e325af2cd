/* Stand-in for the app-open ad manager: no ad SDK is linked here, so no app-open ad is ever shown. */
package video.downloader.videodownloader.five.ads;

import android.app.Application;

public class MyAppOpenManager {
    public MyAppOpenManager(Application application) {
    }
}
