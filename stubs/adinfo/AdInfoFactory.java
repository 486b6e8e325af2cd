/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adinfo;

import android.content.Context;

public class AdInfoFactory {
    public final String id;

    public AdInfoFactory(Context context, String id) {
        this.id = id;
    }
}
