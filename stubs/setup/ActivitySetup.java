/* Stand-in for an activity hook that an SDK injects into onCreate: the SDK is not here, so the hook only notes
 * the activity in logcat. */
package setup;

import android.app.Activity;
import android.util.Log;

public class ActivitySetup {
    public static void attach(Activity activity) {
        Log.d("ActivitySetup", activity.getClass().getName());
    }
}
