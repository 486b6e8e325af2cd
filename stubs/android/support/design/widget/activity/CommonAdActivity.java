/* Stand-in for the ad library's activity helper: there is no separate ad activity here, so ads are hosted by the
 * screen that asks. */
package android.support.design.widget.activity;

import android.app.Activity;

public class CommonAdActivity {
    public static Activity getAdActivity(Activity activity) {
        return activity;
    }
}
