/* Stand-in for the A/B test service that picks the splash variant: with no test service here, the default
 * variant is used. */
package variant;

import android.content.Context;

public class SplashVariant {
    public static boolean isAlternate(Context context) {
        return false;
    }
}
