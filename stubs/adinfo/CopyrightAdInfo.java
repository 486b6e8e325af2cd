/* Stand-in for the ad configuration library: an ad unit id holder. No ad SDK is linked here. */
package adinfo;

import android.content.Context;

public class CopyrightAdInfo {
    public final String id;

    public CopyrightAdInfo(Context context, String id) {
        this.id = id;
    }
}
