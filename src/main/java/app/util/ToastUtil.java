/*
 * Shows short toasts from a string resource or from text, always built on the application context.
 * Neither method lets an exception or Error escape: both are printed and logged through AppLogger.
 * On API level N_MR1 the toast is made with ToastCompat, and on every other level with the
 * platform Toast.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import app.log.AppLogger;
import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {

    /**
     * Always uses LENGTH_SHORT. An unknown resource id makes getString throw, and that exception
     * is caught and logged.
     */
    public static void showToastRes(Context context, int resId) {
        if (context == null)
            return;
        try {
            // Only this one API level uses ToastCompat; otherwise the two branches are identical.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat.makeText(context.getApplicationContext(),
                        context.getResources().getString(resId),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(resId),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        } catch (Error e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

    /**
     * "" + text turns a null text into the string "null" instead of failing. duration is passed
     * through unchanged.
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null)
            return;

        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat.makeText(context.getApplicationContext(),
                        "" + text,
                        duration)
                        .show();
            } else {
                Toast.makeText(context.getApplicationContext(),
                        "" + text,
                        duration)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        } catch (Error e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

}
