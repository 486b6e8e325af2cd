/* Stand-in for the ad framework's once-per-cold-start hook: there is no ad SDK here to start. */
package launch;

import android.app.Activity;

public class LaunchHelper {
    public static void onLaunch(Activity activity) {
    }
}
