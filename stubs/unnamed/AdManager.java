/* Stand-in for the status saver's interstitial ad manager: no ad SDK is linked here, so a load finds no ad and
 * none is ever held. */
package unnamed;

import android.content.Context;
import android.util.Log;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Context context) {
        Log.d("AdManager", "no ad SDK: no fill");
    }
}
