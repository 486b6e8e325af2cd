/*
 * Feeds made-up permission answers straight into onRequestPermissionsResult of a
 * PermissionActivity, here the history screen, and checks which dialog or settings screen follows.
 * Before each answer, Robolectric's shouldShowRequestPermissionRationale flag is set for the
 * permission, because that flag chooses between the rationale dialog (the system may ask again)
 * and the dialog that sends the user to settings. The single test walks through the notification
 * request, then the storage request, then a grant. The order matters because each step reads the
 * latest dialog or started activity.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.download.PermissionHelper;
import app.res.StringIds;
import app.res.ViewIds;
import app.sharedres.MessageStringIds;
import start.Ui;
import video.downloader.videodownloader.five.activity.HistoryActivity;

/** The answers to the notification and storage requests, as the system hands them to a screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    @Rule
    public final Ui screens = new Ui();

    private PermissionActivity activity;

    @Before
    public void setUp() {
        activity = screens.start(HistoryActivity.class);
    }

    @Test
    public void aDenialShowsTheRationaleDontAskAgainTheSettingsAndAGrantGoesOn() {
        // An array so the lambda can set it; it records whether PermissionHelper ran the action
        // given for a granted permission.
        boolean[] granted = {false};
        PermissionHelper.checkNotificationPermission(activity, () -> granted[0] = true);
        // The notification check uses request code 13, and the storage answers below use 12.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);

        answer(13, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED, true);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(MessageStringIds.permissionMessage, activity.getString(StringIds.appName)),
                text(rationale, ViewIds.permissionText));
        // Confirming the rationale asks again with the same code.
        rationale.findViewById(ViewIds.confirmButton).performClick();
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial with the rationale flag false is read as don't ask again, so the settings
        // dialog shows instead of the rationale.
        answer(13, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED, false);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(app.strings.MessageStringIds.notificationPermissionMessage),
                text(settings, ViewIds.permissionMessage));
        settings.findViewById(ViewIds.settingsButton).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Storage is asked for below Android 11 only; its answers take the same ways.
        answer(12, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED, false);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.settingsButton).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        answer(12, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED, true);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirmButton).performClick();
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant reaches the action passed to checkNotificationPermission at the start of the
        // test.
        answer(13, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED, false);
        assertTrue(granted[0]);
    }

    private void answer(int requestCode, String permission, int result, boolean mayAskAgain) {
        // The flag is set before the result is delivered, because the activity reads it while
        // handling the denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, mayAskAgain);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
