/* Stand-in for the ad SDK's native banner loader: no ad SDK is linked here, so nothing loads. */
package banner;

import android.app.Activity;

public class BannerAdLoader {
    public static final BannerAdLoader instance = new BannerAdLoader();

    public void loadNativeBannerAd(Activity activity) {
    }
}
