/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package startup;

import android.app.Activity;
import android.util.Log;

public class ActivityStartup {
    public static void attach(Activity activity) {
        Log.d("ActivityStartup", activity.getClass().getName());
    }
}
