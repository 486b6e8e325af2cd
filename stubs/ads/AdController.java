/* Stand-in for the ad framework's start-up native banner: no ad SDK is linked here, so no ad is ever loaded and
 * showAd finds none to show. */
package ads;

import android.app.Activity;

public class AdController {
    private static final AdController INSTANCE = new AdController();

    public static AdController getInstance() {
        return INSTANCE;
    }

    /** Whether an ad was shown: never, as none loads. */
    public boolean showAd(Activity activity) {
        return false;
    }
}
