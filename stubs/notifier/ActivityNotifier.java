/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package notifier;

import android.app.Activity;
import android.util.Log;

public class ActivityNotifier {
    public static void attach(Activity activity) {
        Log.d("ActivityNotifier", activity.getClass().getName());
    }
}
