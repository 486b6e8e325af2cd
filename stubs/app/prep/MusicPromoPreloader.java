/* Stand-in for a set-up hook that an SDK injects before a dialog is built: the SDK is not here, so the hook only
 * notes the call in logcat. */
package app.prep;

import android.content.Context;
import android.util.Log;

public class MusicPromoPreloader {
    public static void init(Context context) {
        Log.d("MusicPromoPreloader", context.getClass().getName());
    }
}
