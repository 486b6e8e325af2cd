/*
 * Reports the trial as active while the expiryTime integer resource times 10000, read as epoch
 * milliseconds, is later than the current time.
 */
package app.locale;

import android.content.Context;

import app.values.IntegerIds;

public class TrialChecker {
    public static boolean isActive(Context context) {
        long trialEnd = 0;
        try {
            // A missing or unreadable resource leaves trialEnd at 0, so the check returns false.
            int trialMinutes = context.getResources().getInteger(IntegerIds.expiryTime);
            trialEnd = trialMinutes * 10000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trialEnd > System.currentTimeMillis();
    }
}
