/*
 * Puts two visits in the history store, opens the address dialog from the main screen's url field,
 * and reads its suggestion list. Suggestions arrive asynchronously, so each check waits for the
 * adapter count and then idles once more so the list lays out its rows before they are read. The
 * last part runs a filter for an earlier, empty input on another thread after typing. The list
 * must keep the single result of the typed filter.
 */
package splash;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.res.ViewIds;
import data.HistoryStore;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;

/** The address dialog suggests the visited pages from the history store, newest first, and filters them as typed. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    @Rule
    public final Ui screens = new Ui();

    @Test
    public void historySuggestionsComeFromTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared first so that only the two visits added here are suggested.
        HistoryStore.getInstance().clearHistory(app);
        HistoryStore.getInstance().addHistoryItem(app, "http://a.example/", "A");
        HistoryStore.getInstance().addHistoryItem(app, "http://b.example/", "B");
        MainTabsActivity host = screens.start(MainTabsActivity.class);
        host.findViewById(ViewIds.urlText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(ViewIds.suggestionList);
        Ui.idle(400);
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        Ui.idle(100);
        // B was added last, so it is listed first.
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(ViewIds.suggestionTitle)).getText().toString());

        ((EditText) dialog.findViewById(ViewIds.inputEditText)).setText("a.ex");
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        Ui.idle(100);
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(ViewIds.suggestionTitle)).getText().toString());

        // The search of the earlier, empty input ends only now: the suggestions stay those of "a.ex".
        Thread late = new Thread(() -> ((InputDialog) dialog).filterSuggestions(""));
        late.start();
        late.join();
        Ui.idle(100);
        // The empty input would match both visits, so a count of 1 shows that the stale result was
        // dropped.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(ViewIds.suggestionTitle)).getText().toString());
    }
}
