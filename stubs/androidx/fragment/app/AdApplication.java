/* Stand-in for the ad framework's Application base (its remote-config fetch, app-open ads on return to the app):
 * no config server or ad SDK is reached here. It keeps the per-process flags the app reads. */
package androidx.fragment.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.request.RequestEntry;

public abstract class AdApplication extends Application {
    /** Set at process start: the cold-start work has not run yet. */
    public static boolean coldStart = true;
    private static final Set<String> trackedSites = new HashSet<>();

    /** The site names already tracked in this process. */
    public static Set<String> trackedSites() {
        return trackedSites;
    }

    /** The ad list for the app-open ad on return to the app. */
    public abstract ArrayList<RequestEntry> getBackAdList();

    /** The name of the common config file. */
    public abstract String getCommonConfigFileName(Context context);

    /** The config server. */
    public abstract String getConfigServerUrl(Context context);

    /** The name of the version file. */
    public abstract String getVersionFileName(Context context);

    /** Whether an activity may show the app-open ad. */
    public abstract boolean canShowAppOpenAd(Activity activity);

    @Override
    public void onCreate() {
        super.onCreate();
        coldStart = true;
    }
}
