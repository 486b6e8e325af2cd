/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package config;

import android.app.Activity;
import android.util.Log;

public class ActivityConfigurator {
    public static void attach(Activity activity) {
        Log.d("ActivityConfigurator", activity.getClass().getName());
    }
}
