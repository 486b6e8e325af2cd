/*
 * Robolectric tests of the status saver. Each test empties the WhatsApp statuses folder and the
 * app's save folder, writes its files with fill, starts StatusSaverActivity through the Ui rule
 * and waits for the grid with grid. A tap on a cell is followed with open, which takes the next
 * started activity, checks its class and starts it. saveAndShare then checks a preview's save and
 * share buttons. Cell positions follow the file times, newest first.
 */
package android.support.design.statussaver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.design.statussaver.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import start.Ui;
import unnamed.StorageDirectoryHelper;

/** The status saver's jobs, on a statuses folder holding two images and a video (the video newest). */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverActivityTest {
    @Rule
    public final Ui screens = new Ui();

    private File statuses;
    private File saved;

    @Before
    public void emptyFolders() {
        // The save folder is taken from StorageDirectoryHelper, so the tests check the same folder
        // the screens save into.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        saved = StorageDirectoryHelper.getSaveDirectory(RuntimeEnvironment.getApplication());
        for (File dir : new File[]{statuses, saved}) {
            dir.mkdirs();
            // Both folders are emptied before every test, so files from an earlier test cannot
            // change a count or a grid.
            for (File file : dir.listFiles()) file.delete();
        }
    }

    private void fill() throws Exception {
        // Each file holds its own name as bytes, so a saved copy can be compared with its name.
        String[] names = {"a.jpg", "b.png", "c.mp4"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(statuses, names[i]);
            Files.write(file.toPath(), names[i].getBytes());
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make c.mp4 newest and a.jpg oldest,
            // so the grid shows c.mp4 at position 0, b.png at 1 and a.jpg at 2.
            file.setLastModified(1_000_000L * (i + 1));
        }
    }

    private StatusSaverActivity grid(int count) throws InterruptedException {
        StatusSaverActivity activity = screens.start(StatusSaverActivity.class);
        RecyclerView grid = activity.findViewById(R.id.rv_status);
        // With a count of 0 the grid stays hidden, so only the child count is awaited; otherwise
        // the grid must also be visible.
        Ui.waitFor(() -> grid.getChildCount() == count && (count == 0 || grid.getVisibility() == View.VISIBLE));
        return activity;
    }

    private static View cell(Activity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.rv_status)).getChildAt(position);
    }

    private <T extends Activity> T open(Class<T> type, Activity from) {
        // This is the intent the previous screen started, so the new screen gets the same extras
        // the app passes.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return screens.start(type, intent);
    }

    /** Saves and shares from a preview: the copy lands in the save folder, the share goes to WhatsApp. */
    private void saveAndShare(Activity preview, int save, int share, String name, String type) throws Exception {
        preview.findViewById(save).performClick();
        Ui.waitFor(() -> "Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The copy's bytes equal the file name, as fill wrote them.
        assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(saved, name).toPath()));
        preview.findViewById(share).performClick();
        Intent sent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(type, sent.getType());
        // The stream is shared as a content uri, not a file uri.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void gridListsStatusesAndTheImagePreviewSavesAndShares() throws Exception {
        fill();
        StatusSaverActivity activity = grid(3);
        // Position 0 is c.mp4, the only video, so only that cell shows the play mark.
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.status_play).getVisibility());
        assertEquals(View.GONE, cell(activity, 1).findViewById(R.id.status_play).getVisibility());
        // Position 2 is the oldest file, a.jpg.
        cell(activity, 2).performClick();
        saveAndShare(open(StatusImagePreActivity.class, activity), R.id.iv_save, R.id.iv_share_whatsapps, "a.jpg", "image/*");
    }

    @Test
    public void theVideoPreviewSavesAndShares() throws Exception {
        fill();
        StatusSaverActivity activity = grid(3);
        cell(activity, 0).performClick();
        saveAndShare(open(StatusVideoPreActivity.class, activity), R.id.save, R.id.share_whatsapps, "c.mp4", "video/*");
    }

    /** A status gone from the folder since the grid was shown: its preview's save copies nothing and says nothing. */
    @Test
    public void thePreviewsSaveNothingAndShowNoSavedToastWhenTheStatusIsGone() throws Exception {
        fill();
        StatusSaverActivity activity = grid(3);
        cell(activity, 2).performClick();
        StatusImagePreActivity image = open(StatusImagePreActivity.class, activity);
        // Both previews are open before the files are deleted, so each one still holds a status
        // that no longer exists.
        cell(activity, 0).performClick();
        StatusVideoPreActivity video = open(StatusVideoPreActivity.class, activity);
        for (File file : statuses.listFiles()) file.delete();
        image.findViewById(R.id.iv_save).performClick();
        video.findViewById(R.id.save).performClick();
        // There is no toast to wait for, so the test waits a fixed second before checking that
        // none came and nothing was copied.
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse("Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, saved.listFiles().length);
    }

    /** Back on the grid, the rescan's statuses reach the grid's list on the main thread only, with the grid's refresh. */
    @Test
    public void aRescanChangesTheGridsListOnlyWhenTheGridIsRefreshed() throws Exception {
        fill();
        ActivityController<StatusSaverActivity> controller = screens.launch(StatusSaverActivity.class, null);
        RecyclerView grid = controller.get().findViewById(R.id.rv_status);
        Ui.waitFor(() -> grid.getChildCount() == 3);
        // d.jpg appears after the first scan; pausing and resuming the screen starts the rescan.
        Files.write(new File(statuses, "d.jpg").toPath(), "d.jpg".getBytes());
        controller.pause().resume();
        Thread.sleep(500); // the rescan's thread is done, the main thread has not run
        assertEquals(3, grid.getAdapter().getItemCount());
        // Once the main looper runs, the grid's list and its child views both reach four.
        Ui.waitFor(() -> grid.getChildCount() == 4);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void selectModeSavesTheSelectedStatuses() throws Exception {
        fill();
        StatusSaverActivity activity = grid(3);
        // Select mode is switched on through the activity's menu id. Cells 0 (c.mp4) and 2 (a.jpg)
        // are then picked, and b.png is left out.
        shadowOf(activity).clickMenuItem(activity.selectMenuId);
        cell(activity, 0).performClick();
        cell(activity, 2).performClick();
        assertEquals("2 selected", activity.getSupportActionBar().getTitle().toString());
        shadowOf(activity).clickMenuItem(activity.downloadMenuId);
        Ui.waitFor(() -> "Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(saved, "c.mp4").exists() && new File(saved, "a.jpg").exists());
        assertFalse(new File(saved, "b.png").exists());
        // After saving, the title returns to the screen's name, so select mode has ended while the
        // activity stays open.
        assertEquals("Status Saver", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsHowItWorksAndNoMenu() throws Exception {
        // No files were written, so the grid waits for zero children.
        StatusSaverActivity activity = grid(0);
        Ui.waitFor(() -> activity.findViewById(R.id.status_saver_help_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_status).getVisibility());
        // An empty folder shows the help layout instead of the grid, and no options menu at all.
        assertEquals(0, shadowOf(activity).getOptionsMenu().size());
    }

    @Test
    public void helpOpensAndItsButtonAsksForWhatsApp() throws Exception {
        fill();
        StatusSaverActivity activity = grid(3);
        shadowOf(activity).clickMenuItem(activity.helpMenuId);
        StatusSaverHelpActivity help = open(StatusSaverHelpActivity.class, activity);
        help.findViewById(R.id.tv_open_whatsapp).performClick();
        // With no WhatsApp installed, the button leads to its store page.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), store.getData());

        // Registering a launcher activity for com.whatsapp makes WhatsApp look installed, so the
        // same button now launches that activity.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(help.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(help.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        help.findViewById(R.id.tv_open_whatsapp).performClick();
        assertEquals(whatsApp, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
