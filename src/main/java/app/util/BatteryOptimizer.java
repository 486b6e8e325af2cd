/*
 * Checks whether the app is exempt from the system's battery optimizations and starts an activity
 * for the app's own package. The intent's action and data prefix are decrypted strings. One lazily
 * created instance serves both calls, and neither call lets an exception escape.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import app.res.StringDecryptor;

public class BatteryOptimizer {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BatteryOptimizer mInstance;

    private BatteryOptimizer() {
    }

    public static BatteryOptimizer getInstance() {
        if (mInstance == null) {
            mInstance = new BatteryOptimizer();
        }
        return mInstance;
    }

    public boolean isIgnoringBatteryOptimizations(Context context) {
        // Starts as true, so a missing PowerManager or a thrown exception reports the app as
        // already exempt.
        boolean isIgnoring = true;
        try {
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(StringDecryptor.decrypt("",""));
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            } else {
                isIgnoring = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isIgnoring;
    }

    public void launchPackageIntent(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent(StringDecryptor.decrypt("",""));
            intent.setData(Uri.parse(StringDecryptor.decrypt("","") + packageName));
            context.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
