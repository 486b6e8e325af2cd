/*
 * Checks storage or notification permission and, when it is missing, either requests it or first
 * shows a rationale dialog. One static pendingCallback holds the action to run after a grant, and
 * each new request replaces it. Storage requests use code 12 and notification requests code 13.
 * onRequestPermissionsResult here resumes only code 12, so a code 13 callback is reachable only
 * through getPendingCallback. The dialog's confirm button repeats the same request, so its result
 * comes back through the host's permission-result handling.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.CommonSplashActivity;
import androidx.core.content.ContextCompat;

import app.compat.StorageCompat;
import app.log.AppLogger;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.sharedres.MessageStringIds;
import app.util.ReportHelper;

public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * Set whenever a check cannot grant at once, including when only the dialog is shown; nothing
     * in this class sets it back to null.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Check storage read/write permission.
     * If granted, returns true.
     * If not, requests the permission, stores the callback and returns false.
     */
    public static boolean checkStoragePermission(Activity activity, PermissionCallback callback) {
        // Both read and write must be granted to return true. When permission is already there,
        // the callback is not called here, because true tells the caller to act itself. If an
        // exception occurs, false is returned and the callback is not stored.
        try {
            if (StorageCompat.hasStorageAccess()) {
                return true;
            }
            int readPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED
                    && writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // When rationale should be shown, the dialog appears instead of the system prompt, and
            // the request is made only if its confirm button is pressed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(activity, false);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            }
            pendingCallback = callback;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(activity, e);
            return false;
        }
    }

    /**
     * Check notification permission (Android 13+)
     * or storage permission (Android 12 and below).
     */
    public static void checkNotificationPermission(Activity activity, PermissionCallback callback) {
        // Unlike checkStoragePermission, this returns nothing and calls the callback itself when
        // permission is already there; a null callback is allowed. On an exception it only logs,
        // so the callback is neither called nor stored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+: only the notification permission is checked
                int notifyPerm = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.POST_NOTIFICATIONS);
                if (notifyPerm == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                    return;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    showPermissionDialog(activity, true);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 13);
                    // The first-run event is recorded only when the system prompt is requested,
                    // not when the rationale dialog is shown.
                    if (CommonSplashActivity.firstRun) {
                        ReportHelper.recordEvent(activity, "NewU_first_process", "NewU_notice_page_show");
                    }
                }
                pendingCallback = callback;
            } else {
                // Below Android 13: check storage permission instead
                if (StorageCompat.hasStorageAccess()) {
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                    return;
                }
                // Android 10 OPPO special case: skip storage check
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && "OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                    return;
                }
                int readPerm = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePerm = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (readPerm == PackageManager.PERMISSION_GRANTED
                        && writePerm == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(activity, false);
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                12);
                    }
                    pendingCallback = callback;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(activity, e);
        }
    }

    public static PermissionCallback getPendingCallback() {
        return pendingCallback;
    }

    /**
     * For screens that are not a PermissionActivity: a granted storage request (12) resumes the pending callback;
     * a denied one that may be explained shows the permission dialog.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Only grantResults[0] is read. For requests made by this class, that is the
        // READ_EXTERNAL_STORAGE result, since it comes first in the array. An empty array counts
        // as not granted. On a denial with no rationale, nothing happens and the callback stays
        // stored.
        if (requestCode != 12) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingCallback != null) {
                pendingCallback.onPermissionGranted();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(activity, false);
        }
    }

    /**
     * The dialog is created before its view so that both button listeners can dismiss it. With
     * notification true, the text is replaced by a formatted message that includes the app name;
     * otherwise the layout's own text stays. Cancel only dismisses, leaving pendingCallback in
     * place.
     */
    public static void showPermissionDialog(final Activity activity, final boolean notification) {
        final AlertDialog dialog =
                new AlertDialog.Builder(activity).create();

        View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.permissionDialog, null);

        if (notification) {
            TextView dialogContent = dialogView.findViewById(ViewIds.permissionText);
            String message = activity.getString(MessageStringIds.permissionMessage,
                    activity.getString(StringIds.appName));
            dialogContent.setText(message);
        }

        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(ViewIds.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm repeats the request with the code of the check that led here, 13 for
                // notification and 12 for storage, so the result reaches the matching handler.
                if (notification) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 13);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                }
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }
}
