/*
 * Tests HistoryActivity against the shared HistoryStore. setUp seeds three entries and waits until
 * the list shows them. The tests then pick a row, use the row menu, or clear everything from the
 * options menu, checking both the list and the store. This class receives a LoadUrlEvent from the
 * default EventBus only while it is registered.
 */
package video.downloader.videodownloader.five.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.browser.HomeViewTest;
import app.res.ViewIds;
import data.HistoryStore;
import events.LoadUrlEvent;
import start.Ui;

/** The whole history: a pick goes back to the browser; the row menu; clear all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public final Ui screens = new Ui();

    /**
     * A single store instance is shared by every test, so setUp clears it before seeding.
     */
    private final HistoryStore history = HistoryStore.getInstance();
    private HistoryActivity activity;
    private ListView list;
    /**
     * Set by onLoadUrl; it stays null unless an event arrives while this test is registered on the
     * bus.
     */
    private LoadUrlEvent loaded;

    @Subscribe
    public void onLoadUrl(LoadUrlEvent event) {
        loaded = event;
    }

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing first keeps entries left by earlier tests out of the expected count of three.
        history.clearHistory(app);
        history.addHistoryItem(app, "http://a.example/", "A");
        history.addHistoryItem(app, "http://b.example/", "B");
        history.addHistoryItem(app, "http://c.example/", "C");
        activity = screens.start(HistoryActivity.class);
        list = activity.findViewById(ViewIds.history_list);
        // The three rows are waited for rather than assumed present when start returns.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        Ui.idle(100);
    }

    /**
     * Always opens the menu of row 0, the newest entry. That is C at first, and B once C has been
     * deleted.
     */
    private void rowMenu(String item) {
        list.getChildAt(0).findViewById(ViewIds.historyRowMenu).performClick();
        Ui.clickText(item);
    }

    @Test
    public void aPickGoesBackWithItsUrl() {
        // Row 1 is B, the second newest, so B's URL must come back as the "url" extra along with
        // RESULT_OK.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://b.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void rowMenuCopiesReportsDeletesAndOpens() throws Exception {
        rowMenu("Copy link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://c.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowMenu("Report this site");
        assertEquals("http://c.example/", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Deleting row 0 removes C, which leaves two entries in the list and in the store. The
        // Open that follows therefore acts on B.
        rowMenu("Delete");
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, history.getHistory(activity).size());

        // Registered only around the Open tap, and unregistered in finally even if the tap throws,
        // because the default bus outlives this test.
        EventBus.getDefault().register(this);
        try {
            rowMenu("Open");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("http://b.example/", loaded.url);
        assertTrue("in a new tab", loaded.newTab);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAllConfirmsAndEmpties() throws Exception {
        // The clear-all item shows only while there is history; after the clear it must be hidden.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(ViewIds.settingPageIV).isVisible());
        shadowOf(activity).clickMenuItem(ViewIds.settingPageIV);
        HomeViewTest.confirm();
        Ui.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(history.getHistory(activity).isEmpty());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(ViewIds.settingPageIV).isVisible());
    }
}
