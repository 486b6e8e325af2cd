/* Stand-in for the ad framework's rewarded-action gate: no rewarded ad ever fills here, so the action runs at
 * once. */
package app.action;

import android.app.Activity;

public class ActionGate {
    public static void run(Activity activity, Runnable action) {
        action.run();
    }
}
