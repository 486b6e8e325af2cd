/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adextra;

import android.content.Context;

public class ExtraInfo {
    public final String id;

    public ExtraInfo(Context context, String id) {
        this.id = id;
    }
}
