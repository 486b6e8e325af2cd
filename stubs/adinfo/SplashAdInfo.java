/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adinfo;

import android.content.Context;

public class SplashAdInfo {
    public final String id;

    public SplashAdInfo(Context context, String id) {
        this.id = id;
    }
}
