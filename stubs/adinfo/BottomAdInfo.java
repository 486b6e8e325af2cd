/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adinfo;

import android.content.Context;

public class BottomAdInfo {
    public final String id;

    public BottomAdInfo(Context context, String id) {
        this.id = id;
    }
}
