/* Stand-in for the consent (GDPR form) SDK: there is no consent form here, so each request answers at once that
 * no form needs to be loaded. */
package consent;

import android.app.Activity;

public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        callback.onResult("Don't need to load form");
    }

    public void release() {
    }
}
