/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adsource;

import android.content.Context;

public class InterstitialInfoFactory {
    public final String appId;
    public final String id;

    public InterstitialInfoFactory(Context context, String appId, String id) {
        this.appId = appId;
        this.id = id;
    }
}
