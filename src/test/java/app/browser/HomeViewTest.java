/*
 * Robolectric tests of a tab's home page inside MainTabsActivity. History is cleared before each
 * test, then written through HistoryStore or made by visiting pages. The host is then started and
 * driven by taps. webView, loading and confirm are public static, for use outside this class;
 * loading reads the url a new tab still holds as its web view's tag. Ui.idle and Ui.waitFor give
 * the main looper and background work time to show results.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.bookmarks.BookmarkStore;
import app.bookmarks.BookmarkStoreTest;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppSettings;
import data.HistoryStore;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;
import video.downloader.videodownloader.five.activity.HistoryActivity;

/** The home page of a blank tab: recent history and its row menu, "more", and the bookmarks page. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {
    @Rule
    public final Ui screens = new Ui();

    private final HistoryStore history = HistoryStore.getInstance();
    private MainTabsActivity host;

    @Before
    public void setUp() {
        // Clearing first means every count and row below comes only from the test itself.
        history.clearHistory(RuntimeEnvironment.getApplication());
    }

    private void startHost() {
        host = screens.start(MainTabsActivity.class);
        // The idle lets the host's first tab and its home page settle before anything is tapped.
        Ui.idle(100);
    }

    /** The shown tab's web view. */
    public static WebView webView(Activity host) {
        return (WebView) ((ViewGroup) host.findViewById(ViewIds.webViewFrame)).getChildAt(0);
    }

    /** The url the shown tab loads: a new tab keeps it until its blank page is done. */
    public static String loading(Activity host) {
        WebView webView = webView(host);
        // A String tag is the url still waiting for the blank page; otherwise the shadow's last
        // loaded url is the page.
        return webView.getTag() instanceof String ? (String) webView.getTag() : shadowOf(webView).getLastLoadedUrl();
    }

    /** The page loads in the shown tab: the web view's callbacks run once (the shadow web view loads nothing). */
    private void visit(String url) {
        WebView webView = webView(host);
        // The first callbacks finish the tab's current page, so the url loads now instead of
        // waiting as a tag; the second set completes this load so that it is recorded.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        host.loadUrl(url, false);
        shadowOf(webView).performNoPageLoadClientCallbacks();
        Ui.idle(100);
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
    }

    private void openBlankTab() {
        // The tab count opens a dialog whose positive button makes the new blank tab.
        host.findViewById(ViewIds.tabCountText).performClick();
        confirm();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void visitedPagesListNewestFirstOnABlankTab() throws Exception {
        startHost();
        visit("http://a.example/");
        visit("http://b.example/");
        // History may lag behind the visits, so the test waits for both rows.
        Ui.waitFor(() -> history.getHistory(host).size() == 2);
        openBlankTab();
        // Newest first: b is in row 1 and a in row 2, row 3 is hidden, and with only two pages
        // there is no more button.
        Ui.waitFor(() -> text(ViewIds.historyTitle1).equals("http://b.example/"));
        assertEquals("http://a.example/", text(ViewIds.historyUrl2));
        assertEquals(View.GONE, host.findViewById(ViewIds.historyItem3).getVisibility());
        assertEquals(View.GONE, host.findViewById(ViewIds.moreButton).getVisibility());
    }

    @Test
    public void moreOpensTheWholeHistoryWhosePickLoadsInTheTab() {
        // With eight entries the more button appears, unlike the two-entry case.
        for (int i = 1; i <= 8; i++) history.addHistoryItem(RuntimeEnvironment.getApplication(), "http://p" + i + ".example/", "P" + i);
        startHost();
        host.findViewById(ViewIds.moreButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HistoryActivity.class.getName(), request.intent.getComponent().getClassName());
        // HistoryActivity's pick comes back as a "url" extra, here p3, and the tab loads it.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("url", "http://p3.example/"));
        assertEquals("http://p3.example/", loading(host));
    }

    @Test
    public void rowMenuOpensSharesDeletesAndClearConfirms() throws Exception {
        history.addHistoryItem(RuntimeEnvironment.getApplication(), "http://a.example/", "A");
        history.addHistoryItem(RuntimeEnvironment.getApplication(), "http://b.example/", "B");
        startHost();
        host.findViewById(ViewIds.historyMenu1).performClick();
        Ui.clickText(host.getString(StringIds.menuShare));
        // Share goes through a chooser, so the send intent sits in its EXTRA_INTENT; row 1 is B,
        // the newer entry.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://b.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        host.findViewById(ViewIds.historyMenu1).performClick();
        Ui.clickText(host.getString(StringIds.menuDelete));
        // Deleting B moves A up to row 1 and leaves one entry.
        Ui.waitFor(() -> text(ViewIds.historyTitle1).equals("A"));
        assertEquals(1, history.getHistory(host).size());

        host.findViewById(ViewIds.historyMenu1).performClick();
        Ui.clickText(host.getString(StringIds.menuOpen));
        // Open starts a second tab, which holds the url until its blank page is done.
        assertEquals("a new tab", "2", text(ViewIds.tabCountText));
        assertEquals("http://a.example/", loading(host));

        openBlankTab();
        host.findViewById(ViewIds.clearHistoryButton).performClick();
        confirm();
        // After the confirm, the rows hide at once while the store empties later.
        assertEquals(View.GONE, host.findViewById(ViewIds.historyItem1).getVisibility());
        Ui.waitFor(() -> history.getHistory(host).isEmpty());
    }

    @Test
    public void tilesAndTheHelpBannerOfTheFirstRun() {
        startHost();
        assertTrue("the site tiles", ((GridView) host.findViewById(ViewIds.cardGrid)).getAdapter().getCount() > 0);
        View banner = host.findViewById(ViewIds.helpBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The finally puts the first-run flag back, so a failed assertion still leaves it set for
        // whatever runs next.
        try {
            assertEquals(HelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, banner.getVisibility());
            assertFalse(AppSettings.getInstance(host).isFirstRun());
        } finally {
            AppSettings.getInstance(host).setFirstRun(true);
        }
    }

    @Test
    public void bookmarksOpenEditAndDelete() throws Exception {
        // X and Y are seeded in that order, so X is the first bookmark row.
        BookmarkStoreTest.seed(RuntimeEnvironment.getApplication(), "http://x.example/", "X", "http://y.example/", "Y");
        startHost();
        Ui.clickText(host.getString(StringIds.homeTabBookmarks));
        Ui.waitFor(() -> host.findViewById(ViewIds.bookmarkTitle) != null && text(ViewIds.bookmarkTitle).equals("X"));

        Ui.clickText("Y");
        // A tap on a bookmark loads it in the shown tab directly, so the shadow's last loaded url
        // has it rather than a tag.
        assertEquals("http://y.example/", shadowOf(webView(host)).getLastLoadedUrl());

        host.findViewById(ViewIds.bookmarkMenu).performClick();
        Ui.clickText(host.getString(StringIds.edit));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(ViewIds.editTitle)).setText("W");
        ((EditText) edit.findViewById(ViewIds.editUrl)).setText("http://w.example/");
        confirm();
        // The edit changes row 1 at once, and the store keeps the new url at position 0.
        assertEquals("W", text(ViewIds.bookmarkTitle));
        Ui.waitFor(() -> "http://w.example/".equals(BookmarkStore.getInstance().getAll(host).get(0).getUrl()));

        host.findViewById(ViewIds.bookmarkMenu).performClick();
        Ui.clickText(host.getString(StringIds.delete));
        // Deleting W leaves Y as the first row and one stored bookmark.
        assertEquals("Y", text(ViewIds.bookmarkTitle));
        Ui.waitFor(() -> BookmarkStore.getInstance().getAll(host).size() == 1);

        host.findViewById(ViewIds.bookmarkMenu).performClick();
        Ui.clickText(host.getString(StringIds.open));
        // Open, like history's, starts a second tab.
        assertEquals("a new tab", "2", text(ViewIds.tabCountText));
        assertEquals("http://y.example/", loading(host));
    }
}
