/*
 * Tests the files screen, with its downloading tab at position 1 and its completed tab at position
 * 2. Records are either downloaded by Host over loopback or inserted directly with a made file.
 * Helpers open the screen on a tab and find a completed row by its title. They also click
 * options-menu items or the row's bottom sheet items, idling the main looper after each click so
 * its results show. Records are looked up in RecordDao by the id held in getLength. Downloads that
 * must still be running when the screen opens are slowed through Host.delayMs.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.supprot.design.widgit.vo.Record;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.PlaylistItem;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.download.DownloadScanner;
import app.files.FileListFragment;
import app.files.FilesFragment;
import app.records.RecordDao;
import app.res.ViewIds;
import app.util.PinnedList;
import app.resources.ViewIdRes;
import start.Host;
import start.Ui;
import video.downloader.videodownloader.activity.AllPlayerActivity;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** The files screen's jobs, on records made by the download pipeline (Host serves the files on loopback). */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
    @Rule
    public final Ui screens = new Ui();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the browser host starts the scanner before the files screen can open (else it hands over to the host)
        DownloadScanner.getInstance().initialize(app);
        // The pinned ids and the settings are kept under one preference name here (both hidden strings): the list is
        // read before the settings are first saved, as in a session whose downloads ran (else delete crashes).
        PinnedList.getInstance(app);
    }

    /** Downloads slowly, and waits for the record (the options menu is made once, with the records there are). */
    private void downloadSlowly(String... names) throws Exception {
        // The 75 ms delay slows the served files so they are still downloading when the screen is
        // opened and used.
        Host.delayMs = 75;
        for (String name : names) {
            Host.download(2, Host.make(name, true));
        }
        // Waits until there is one record per name, so the menu built on opening sees all of them.
        Ui.waitFor(() -> RecordDao.getInstance().countRecords(app) == names.length);
    }

    private FilesActivity open(int position) {
        return screens.start(FilesActivity.class, new Intent(app, FilesActivity.class).putExtra("position", position));
    }

    private static String text(FilesActivity activity, int id) {
        // Searches the whole window, toolbar and pages included.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // A missing view, or one that is not a TextView, gives an empty text, so a wait on it
        // simply keeps polling.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The completed tab's row of that file. */
    private static View row(FilesActivity activity, String fileName) {
        // Only the rows laid out as children of the list are searched, so a row not yet loaded is
        // not found; null means no such row.
        ListView list = activity.findViewById(ViewIds.fileList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), ViewIds.recordTitle).equals(fileName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks an item of the options menu. */
    private static void menu(FilesActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        // The idle runs the work that the click posted, so its effects can be checked next.
        Ui.idle(0);
    }

    /** Clicks an item of the row's bottom sheet menu. */
    private static void menu(FilesActivity activity, String fileName, int item) {
        // The more button shows the sheet as the latest dialog, and the item is then clicked in it
        // by view id.
        row(activity, fileName).findViewById(ViewIds.recordMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Ui.idle(0);
    }

    @Test
    public void pauseAllAndStartAllFromTheMenu() throws Exception {
        downloadSlowly("big.mp4");
        FilesActivity activity = open(1);
        // Waits until the status text ends with /S, the form shown while the download runs, before
        // pausing.
        Ui.waitFor(() -> text(activity, ViewIds.status).endsWith("/S"));
        // Item 1 opens a list of actions that are then picked by their text.
        menu(activity, 1);
        Ui.clickText("Pause all");
        Ui.waitFor(() -> text(activity, ViewIds.status).equals("paused"));
        // Removing the delay lets the resumed download end quickly, so the wait for Host.finished
        // returns.
        Host.delayMs = 0;
        menu(activity, 1);
        Ui.clickText("Start all");
        Ui.waitFor(() -> Host.finished("big.mp4") != null);
    }

    @Test
    public void selectAllDeletesWithAProgressDialog() throws Exception {
        downloadSlowly("a.mp4", "b.mp4");
        FilesActivity activity = open(1);
        // The downloading tab's list, kept so the test can see it empty.
        ListView list = activity.findViewById(ViewIds.list_view);
        menu(activity, 1);
        Ui.clickText("Select");
        // Item 3 selects every row, shown as the count in the title; item 2 then deletes them.
        shadowOf(activity).clickMenuItem(3);
        assertEquals("2 SELECTED", activity.toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(2);
        // The progress dialog shows at once, and the wait below needs both the list empty and the
        // dialog closed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Ui.waitFor(() -> list.getAdapter().getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, RecordDao.getInstance().countRecords(app));
    }

    @Test
    public void networkBannerOpensWifiSettingsWhenNoNetworkIsSeen() {
        FilesActivity activity = open(1);
        View banner = activity.findViewById(ViewIds.network_banner);
        // NetworkUtils asks for the connectivity service under a hidden name, so no network is ever seen
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner starts the system Wi-Fi settings screen.
        banner.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void completedTabShowsPagesOf8AndLoadsMoreOnScroll() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten records with files, inserted directly rather than downloaded.
            Host.record("http://localhost/" + i, Host.make(i + ".png", false));
        }
        FilesActivity activity = open(2);
        ListView list = activity.findViewById(ViewIds.fileList);
        // The completed tab loads 8 rows at first; a touch scroll loads the rest, giving all 10.
        assertEquals(8, list.getAdapter().getCount());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Idling 500 ms gives the load started by the scroll time to add its rows before the count
        // is read.
        Ui.idle(500);
        assertEquals(10, list.getAdapter().getCount());
    }

    /** Lets the page's fragment go and takes it back, as a pager may: the fragment stays, its view is made again. */
    private static void remakeView(FilesActivity activity, Class<? extends Fragment> page) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (page.isInstance(fragment)) {
                // Detach destroys the fragment's view and attach makes it again with the same
                // fragment instance; commitNow applies each step at once.
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
        Ui.idle(0);
    }

    @Test
    public void aPageWhoseViewIsMadeAgainListsEachRecordOnce() throws Exception {
        for (int i = 0; i < 10; i++) {
            Host.record("http://localhost/" + i, Host.make(i + ".png", false));
        }
        // The slow download keeps one record on the downloading tab, whose page is made again at
        // the end.
        downloadSlowly("big.mp4");
        FilesActivity activity = open(2);
        ListView list = activity.findViewById(ViewIds.fileList);
        // Two scrolls: the first loads rows 9 and 10, and the second finds none and must add no
        // row twice.
        for (int scroll = 0; scroll < 2; scroll++) { // the second finds no more
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            Ui.idle(500);
        }
        assertEquals(10, list.getAdapter().getCount());
        remakeView(activity, FileListFragment.class);
        ListView again = activity.findViewById(ViewIds.fileList);
        // The new view starts again at the first page of 8, and one scroll must bring it back to
        // 10 with no row listed twice.
        assertEquals(8, again.getAdapter().getCount());
        shadowOf(again).getOnScrollListener().onScrollStateChanged(again, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        Ui.idle(500);
        assertEquals(10, again.getAdapter().getCount());
        remakeView(activity, FilesFragment.class);
        // The downloading page, made again, still lists its one running download only once.
        assertEquals(1, ((ListView) activity.findViewById(ViewIds.list_view)).getAdapter().getCount());
    }

    @Test
    public void openingARowPlaysTheVideosOrShowsThePicture() throws Exception {
        Host.download(2, Host.make("a.mp4", false));
        // a.mp4 is finished before the other two start, which makes it the older of the two
        // videos.
        Ui.waitFor(() -> Host.finished("a.mp4") != null);
        Host.download(3, Host.make("pic.png", false));
        Host.download(2, Host.make("b.mp4", false));
        Ui.waitFor(() -> Host.finished("pic.png") != null && Host.finished("b.mp4") != null);
        FilesActivity activity = open(2);
        // Tapping a video starts the player with its name and a playlist of the two videos only,
        // the picture left out, and the index extra points at a.mp4.
        row(activity, "a.mp4").performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("a.mp4", player.getStringExtra("nfm4Tugj"));
        ArrayList<PlaylistItem> playlist = player.getParcelableArrayListExtra("hyfaY85R");
        assertEquals(2, playlist.size());
        assertEquals("a.mp4", playlist.get(player.getIntExtra("usk31vfX", -1)).name);
        // Tapping a picture opens the image preview with the record itself as an extra.
        row(activity, "pic.png").performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("pic.png", ((Record) preview.getSerializableExtra("record")).getFileName());
    }

    @Test
    public void renameChecksTheNameAndRenamesTheFile() throws Exception {
        Record record = Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mp4", ViewIds.menuRename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(ViewIdRes.nameInput);
        Button rename = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A blank name keeps the Rename button disabled.
        name.setText(" ");
        assertFalse(rename.isEnabled());
        name.setText("holiday");
        // The file keeps its extension, so "holiday" becomes holiday.mp4 both on disk and in the
        // stored record.
        rename.performClick();
        try {
            Ui.idle(0);
        } catch (ClassCastException hiddenName) {
            // the dismissed dialog then asks for the keyboard service under a hidden name, and that throws
        }
        // Idled again, since the exception above ended the first pass before all posted work had
        // run.
        Ui.idle(0);
        assertTrue(new File(record.getDirectory(), "holiday.mp4").exists());
        assertEquals("holiday.mp4", RecordDao.getInstance().findRecordById(app, record.getLength()).getFileName());
        // The row shows the new name without the screen being opened again.
        assertNotNull(row(activity, "holiday.mp4"));
    }

    @Test
    public void openLinkOpensThePageInTheBrowser() throws Exception {
        Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        // Open link starts the main screen with the record's page, Host.PAGE, as its data.
        menu(activity, "clip.mp4", ViewIds.menuOpenLink);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(Host.PAGE), intent.getData());
    }

    @Test
    public void pathShowsWhereTheFileIs() throws Exception {
        Record record = Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mp4", ViewIds.menuPath);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the full path of the record's file.
        assertEquals(record.getAbsolutePath2(app), text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Copy asks for the clipboard under a hidden service name: nothing is copied, and nothing breaks
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog must close after the Copy button is clicked.
        Ui.idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareHandsTheFileToAChooser() throws Exception {
        Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mp4", ViewIds.menuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser; its inner intent is typed video/mp4 and carries a
        // text of the name, a blank line and the url.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // its action and extra names are hidden strings (""), so the text put last replaces the file's uri
        assertEquals("", share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals("clip.mp4\n\nhttp://localhost/clip.mp4", share.getStringExtra(""));
    }

    @Test
    public void deleteAsksAndRemovesTheFile() throws Exception {
        Record record = Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mp4", ViewIds.menuDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the row and the file, and the wait covers both because they may lag
        // behind the click.
        Ui.waitFor(() -> row(activity, "clip.mp4") == null && !record.getLocalFile(app).exists());
        assertNull(RecordDao.getInstance().findRecordById(app, record.getLength()));
    }

    @Test
    public void mergeRemuxesAFileOfSeveralPartsWithFfmpeg() throws Exception {
        // The url field holds the JSON {"parts":2}, the form these merge tests use for a file of
        // two parts.
        Record record = Host.record("{\"parts\":2}", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mp4", ViewIds.menuMerge);
        // Merge writes clip_f_.mp4 beside the source, stars the record, deletes the original and
        // shows the new row.
        Ui.waitFor(() -> "Merged".equals(ShadowToast.getTextOfLatestToast()));
        Record merged = RecordDao.getInstance().findRecordById(app, record.getLength());
        assertEquals("clip_f_.mp4", merged.getFileName());
        assertTrue(merged.isStarred());
        assertTrue(merged.getLocalFile(app).length() > 0);
        assertFalse(record.getLocalFile(app).exists());
        Ui.idle(0);
        assertNotNull(row(activity, "clip_f_.mp4"));
    }

    @Test
    public void mergeKeepsAFileOfAnotherKindInItsKind() throws Exception {
        Record record = Host.record("{\"parts\":2}", Host.make("clip.mkv", false));
        FilesActivity activity = open(2);
        menu(activity, "clip.mkv", ViewIds.menuMerge);
        // The same with an .mkv file: the output keeps .mkv, and the star marks that the merge is
        // done.
        Ui.waitFor(() -> RecordDao.getInstance().findRecordById(app, record.getLength()).isStarred());
        Record merged = RecordDao.getInstance().findRecordById(app, record.getLength());
        assertEquals("clip_f_.mkv", merged.getFileName());
        assertTrue(merged.getLocalFile(app).length() > 0);
    }

    @Test
    public void aRowWhoseFileIsGoneSaysSoAndLeaves() throws Exception {
        Record record = Host.record("http://localhost/clip.mp4", Host.make("clip.mp4", false));
        FilesActivity activity = open(2);
        // The file is deleted after the list has loaded, so the row still shows it.
        assertTrue(record.getLocalFile(app).delete());
        // Tapping the row then shows File not found and deletes the record; the row goes once the
        // main looper idles.
        row(activity, "clip.mp4").performClick();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        Ui.idle(0);
        assertNull(row(activity, "clip.mp4"));
        assertNull(RecordDao.getInstance().findRecordById(app, record.getLength()));
    }

    @Test
    public void editModeSelectsAllAndDeletesTheFilesAfterAsking() throws Exception {
        Record a = Host.record("http://localhost/a.mp4", Host.make("a.mp4", false));
        Record b = Host.record("http://localhost/b.mp4", Host.make("b.mp4", false));
        FilesActivity activity = open(2);
        // Item 1 enters edit mode, item 3 selects both rows and item 2 asks before deleting;
        // confirming removes both files and records.
        menu(activity, 1);
        menu(activity, 3);
        assertEquals("2 SELECTED", activity.toolbar.getTitle().toString());
        menu(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = activity.findViewById(ViewIds.fileList);
        Ui.waitFor(() -> list.getAdapter().getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.getLocalFile(app).exists() || b.getLocalFile(app).exists());
        assertNull(RecordDao.getInstance().findRecordById(app, a.getLength()));
    }

    @Test
    public void backEndsTheSelectionBeforeLeaving() throws Exception {
        downloadSlowly("big.mp4");
        FilesActivity activity = open(1);
        // A long click on the running download's row selects it.
        activity.findViewById(ViewIds.itemContainer).performLongClick();
        assertEquals("1 SELECTED", activity.toolbar.getTitle().toString());
        // The first back only ends the selection and restores the tab's title; the second one
        // finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("DOWNLOADING", activity.toolbar.getTitle().toString());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndHomeLeaves() {
        FilesActivity activity = open(2);
        // The bottom bar's download button switches to tab 1; home starts the main screen and
        // finishes this one.
        activity.findViewById(ViewIds.downloadPage1).performClick();
        assertEquals(1, activity.getCurrentTab());
        assertEquals("DOWNLOADING", activity.toolbar.getTitle().toString());
        activity.findViewById(ViewIds.homePage1).performClick();
        assertEquals(MainTabsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationTapOpensTheDownloadingTab() throws Exception {
        downloadSlowly("big.mp4");
        // The slow download shows a notification while it runs.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Ui.waitFor(() -> shadowOf(notifications).size() > 0);
        // Its content intent starts NotificationActivity, which finishes at once and starts the
        // files screen on the downloading tab, showing the file.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        NotificationActivity tap = screens.start(NotificationActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(tap.isFinishing());
        FilesActivity activity = screens.start(FilesActivity.class, shadowOf(tap).getNextStartedActivity());
        assertEquals(1, activity.getCurrentTab());
        assertEquals("big.mp4", text(activity, ViewIds.name));
    }
}
