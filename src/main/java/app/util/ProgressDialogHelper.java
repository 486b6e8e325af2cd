/*
 * Manages one app-wide ProgressDialog held in a static field. showProgress updates the message of
 * a dialog already on screen, or else creates or reuses one and shows it. The dismiss methods hide
 * the dialog and clear the field. Failures are caught and printed, and most paths then fall back
 * to dismissProgress. The context argument is used only when a new dialog has to be built.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    /**
     * Static, so it keeps the dialog and the Context it was built with until it is dismissed or
     * canceled.
     */
    private static ProgressDialog progressDialog;

    public static void dismissProgress(Context context) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Cleared even when the dialog was not showing, so the next showProgress builds a
            // fresh dialog with the caller's current context.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dismissProgressQuietly(Context context) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;
        } catch (Exception e) {
            // If dismissal fails, the same steps are retried through dismissProgress.
            dismissProgress(context);
            e.printStackTrace();
        }
    }

    public static void showProgress(Context context, String message, boolean cancelable) {
        try {
            // Only a visible dialog is updated in place; a non-null but hidden one goes through
            // createAndShowProgress, which reuses it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage("" + message);
            } else {
                createAndShowProgress(context, message, cancelable);
            }
        } catch (Exception e) {
            dismissProgress(context);
            e.printStackTrace();
        } catch (Error e) {
            dismissProgress(context);
            e.printStackTrace();
        }
    }

    private static void createAndShowProgress(Context context, String message, boolean cancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(cancelable);
            // A user cancel drops the reference, so the next show creates a new dialog.
            progressDialog.setOnCancelListener(dialog -> progressDialog = null);
            // The empty-string concatenation turns a null message into the text "null" rather than
            // passing null.
            progressDialog.setMessage("" + message);
            progressDialog.show();
        } catch (Exception e) {
            dismissProgress(context);
            e.printStackTrace();
        } catch (Error e) {
            dismissProgress(context);
            e.printStackTrace();
        }
    }
}
