/*
 * Base activity that styles the status bar on creation and handles the outcome of the storage
 * (request code 12) and notification (request code 13) permission requests. A grant is passed to
 * the pending callback held by PermissionHelper. A denial leads to one of two dialogs, chosen by
 * whether the system would still show a rationale; the local dialog sends the user to the system
 * settings page for the app or for its notifications. It also shows a download-complete message
 * when a DownloadEvent2 arrives on the main thread, and opens records through DownloadActions.
 */
package app.permission;

import app.download.DownloadActions;
import app.download.PermissionHelper;

import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.supprot.design.widgit.vo.Record;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.BaseActivity;
import androidx.core.content.ContextCompat;

import app.event.DownloadEvent2;
import app.res.AttrIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.strings.MessageStringIds;

import org.greenrobot.eventbus.ThreadMode;

import video.downloader.videodownloader.activity.MainTabsActivity;

public class PermissionActivity extends BaseActivity {

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * forNotification picks the target: true opens the app's notification settings, false opens
     * the app details page where runtime permissions are toggled. The dialog is dismissed first so
     * it does not stay on screen behind the settings screen.
     */
    private void openSettings(AlertDialog alertDialog, boolean forNotification, View view) {
        alertDialog.dismiss();
        if (forNotification) {//通知
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {//权限
            try {
                // The package: URI tells the details screen which app to show.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                //注意就是"android.settings.APPLICATION_DETAILS_SETTINGS"这个参数
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses one shared layout for both cases; the notification case replaces its icon and message,
     * otherwise the layout's own content is shown unchanged.
     */
    private void showPermissionDialog(boolean forNotification) {
        AlertDialog alertDialog = new AlertDialog.Builder(PermissionActivity.this).create();

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.permissionSettingsDialog, null);
        if (forNotification) {//通知
            ImageView iconView = dialogView.findViewById(ViewIds.permissionIcon);
            iconView.setImageResource(DimenIds.notificationIcon);

            TextView messageView = dialogView.findViewById(ViewIds.permissionMessage);
            messageView.setText(getString(MessageStringIds.notificationPermissionMessage));
        }
        View btnCancel = dialogView.findViewById(ViewIds.cancelButton);
        btnCancel.setOnClickListener((View view) -> {
            dismissDialog(alertDialog, view);
        });

        View btnOpen = dialogView.findViewById(ViewIds.settingsButton);
        btnOpen.setOnClickListener((View view) -> {
            openSettings(alertDialog, forNotification, view);
        });

        alertDialog.setView(dialogView);

        alertDialog.show();
    }

    @Override
    public void openRecord(Record record) {
        DownloadActions.openRecord(this, record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // Clearing the translucent flag and asking to draw system bar backgrounds is required
            // for setStatusBarColor to take effect.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The check is on the runtime class, so only MainTabsActivity or a subclass of it gets
            // the main status bar colour with visibility 0, which clears the light-status-bar flag
            // so icons are drawn light; every other subclass gets dark icons on its own colour.
            if (this instanceof MainTabsActivity) {
                getWindow().setStatusBarColor(ContextCompat.getColor(PermissionActivity.this, AttrIds.mainStatusBarColor));
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(PermissionActivity.this, AttrIds.statusBarColor));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delivered on the main thread so the completion UI can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent2 event) {
        super.showDownloadComplete(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are matched to the permission checked in each branch: 12 for storage,
        // 13 for notifications.
        if (requestCode == 12) {

            // Only the first result is checked; an empty array, which the platform returns when
            // the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionHelper.getPendingCallback() != null)
                    PermissionHelper.getPendingCallback().onPermissionGranted();
            } else {

                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so the settings dialog is the only way forward; when it
                // returns true, PermissionHelper's dialog is shown instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(false);
                } else {
                    PermissionHelper.showPermissionDialog(PermissionActivity.this, false);
                }

            }
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionHelper.getPendingCallback() != null)
                    PermissionHelper.getPendingCallback().onPermissionGranted();
            } else {

                // Same decision as the storage branch, applied to the notification permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showPermissionDialog(true);
                } else {
                    PermissionHelper.showPermissionDialog(PermissionActivity.this, true);
                }
            }
        }
        // Calling super last still lets the superclass see every result, including codes other
        // than 12 and 13.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
