/* Stand-in for the feedback SDK's activity hooks: there is no feedback service here to tell. */
package feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class FeedbackActivityTracker {
    public static void notifyDestroyed(Activity activity, Application application) {
    }

    public static class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
