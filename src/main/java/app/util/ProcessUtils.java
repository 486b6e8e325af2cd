/*
 * Process helpers. getProcessName finds the current process's name by matching its pid against
 * ActivityManager's running-process list. It returns null if no entry matches or the lookup
 * throws. getPackageNameSafe returns an empty string for a null context instead of throwing.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import app.res.StringDecryptor;

public class ProcessUtils {

    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(StringDecryptor.decrypt
                    ("", ""));
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageNameSafe(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

}
