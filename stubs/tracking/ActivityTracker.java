/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package tracking;

import android.app.Activity;
import android.util.Log;

public class ActivityTracker {
    public static void attach(Activity activity) {
        Log.d("ActivityTracker", activity.getClass().getName());
    }
}
