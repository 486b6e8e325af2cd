/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package hooks;

import android.app.Activity;
import android.util.Log;

public class ActivityHook {
    public static void attach(Activity activity) {
        Log.d("ActivityHook", activity.getClass().getName());
    }
}
