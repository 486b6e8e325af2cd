/*
 * Checks the path from a page's offered files to a finished download. Host serves two files, the
 * page's download listener is handed both, the found-media button opens the drawer list, the first
 * row is picked and the download button is pressed. The download waits for the notification
 * permission, which the test grants by hand. The test then polls the notification texts and the
 * record store until the first file is done, and compares its bytes. Statuses gathers every
 * DownloadEvent status from the default EventBus; it is registered before the activity starts and
 * unregistered in finally.
 */
package tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.supprot.design.widgit.vo.Record;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.records.RecordDao;
import app.messages.MessageStringIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.FileUtils;
import events.DownloadEvent;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** A page's web view offers files: they are listed, and the one picked is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityDownloadTest {

    /**
     * The bus can deliver on the thread that posts, so the set is synchronized. Duplicates
     * collapse, so only which statuses appeared is kept, not how often.
     */
    public static class Statuses {
        public final Set<Integer> seen = Collections.synchronizedSet(new HashSet<>());

        @Subscribe
        public void onEvent(DownloadEvent event) {
            seen.add(event.status);
        }
    }

    @Rule
    public final Ui screens = new Ui();

    @Test
    public void thePickedFileIsDownloadedWithItsRecordAndNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Statuses statuses = new Statuses();
        EventBus.getDefault().register(statuses);
        try {
            // Both files share one 300 KiB body, the same length passed to onDownloadStart, so the
            // total size shown in the notification can be checked against it.
            byte[] body = Host.bytes(300 * 1024);
            String a = Host.serve("a.mp4", body);
            String b = Host.serve("b.mp4", body);
            Host.delayMs = 80; // the engine and the app tell of the progress once a second: the download lasts 3 s
            HostActivity activity = screens.start(MainTabsActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(Host.url("page.html"))));
            // The tab's web view is added after the activity is shown, so the test waits for it
            // before asking for its listener.
            Ui.waitFor(() -> Ui.webView(activity.getWindow().getDecorView()) != null);
            android.webkit.DownloadListener page = shadowOf(Ui.webView(activity.getWindow().getDecorView()))
                    .getDownloadListener();
            // The arguments are the url, user agent, content disposition, mime type and length;
            // both offers go to the same page's listener.
            page.onDownloadStart(a, "", "", "video/mp4", 300 * 1024);
            page.onDownloadStart(b, "", "", "video/mp4", 300 * 1024);

            TextView found = activity.findViewById(ViewIds.foundMediaButton);
            // Two offers make the button's formatted text carry the count 2.
            assertEquals(activity.getString(StringIds.foundMedia, 2), found.getText().toString());
            found.performClick();
            ListView list = activity.findViewById(ViewIds.drawerList);
            Ui.waitFor(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount());
            // getView builds row 0 apart from the list; clicking its select container picks a, so
            // b is left out.
            list.getAdapter().getView(0, null, list).findViewById(ViewIds.fileSelectContainer).performClick();
            activity.findViewById(ViewIds.drawerDownloadButton).performClick();

            // Nothing starts before the notification permission is granted.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
            // The permission is granted on the shadow so later permission checks pass, and the
            // result is then handed to the activity by hand, because the shadow does not call
            // onRequestPermissionsResult itself.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // The slash and the total, formatted as Formatter does, appear once a notification
            // shows progress against the full size.
            Ui.waitFor(() -> texts(manager).contains("/" + Formatter.formatFileSize(app, body.length)));
            Ui.waitFor(() -> {
                // Looked up again on each pass by a's url, until its record exists and its index
                // reads 2.
                Record record = RecordDao.getInstance().findRecordWhere(app, a);
                return record != null && record.getIndex() == 2;
            });
            Record record = RecordDao.getInstance().findRecordWhere(app, a);
            // The file lies directly in the download directory and holds exactly the served bytes.
            assertEquals(FileUtils.getDownloadDir(app), record.getLocalFile(app).getParentFile());
            assertArrayEquals(body, Files.readAllBytes(record.getLocalFile(app).toPath()));
            // b was offered but not picked, so it has no record.
            assertNull(RecordDao.getInstance().findRecordWhere(app, b));
            // The set is the failure message, so a failing run shows which statuses did arrive.
            assertTrue(statuses.seen.toString(), statuses.seen.contains(3) && statuses.seen.contains(-3));
            Ui.waitFor(() -> texts(manager).contains(activity.getString(MessageStringIds.downloadFinished)));
            // The finished notification also carries the saved file's name.
            assertTrue(texts(manager).contains(record.getFileName()));
        } finally {
            EventBus.getDefault().unregister(statuses);
        }
    }

    /** The texts of the notifications' own layouts. */
    private static String texts(NotificationManager manager) {
        // Only notifications with a custom contentView are read, so a notification built without
        // one adds no text here.
        StringBuilder texts = new StringBuilder();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.contentView != null) {
                // apply inflates the RemoteViews into real views in the application's context,
                // with no parent.
                collect(notification.contentView.apply(RuntimeEnvironment.getApplication(), null), texts);
            }
        }
        return texts.toString();
    }

    /**
     * Depth first; every TextView's text is appended whatever its visibility, one per line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
