/*
 * Each test drives MainTabsActivity as a user would: click the address text, type into the dialog
 * and press Go, or open the tab list dialog and pick a row or a button. Every step ends in settle,
 * which runs the main looper in real time until the step's condition holds, no background task is
 * active and no message is due. start launches through the Ui rule and waits for the first tab
 * view. leave pauses, stops and destroys the activity, then waits until the session file exists,
 * so a second start reads it. setUp turns page loading on and clears the last tab id.
 */
package tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.browser.LightningView;
import app.browser2.BrowserPresenter;
import app.download2.BackgroundExecutor;
import app.download2.DownloadStore;
import app.events.ProgressEvent;
import app.model.MediaItem2;
import app.res.ViewIds;
import app.util.AppConfig;
import app.util.SettingsStore;
import app.webbridge.WebAppBridge;
import data.HistoryStore;
import start.ShadowPageWebView;
import start.Ui;
import video.downloader.videodownloader.activity.MainTabsActivity;
import video.downloader.videodownloader.five.activity.ShareIntentActivity;

/**
 * The browser's jobs through MainTabsActivity as the program starts it: the address dialog, the tabs, a shared
 * url, the saved session and a WebView download. The web views load the pages they are handed (ShadowPageWebView),
 * so the clients' callbacks drive the address bar as they do on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    @Rule
    public final Ui screens = new Ui();

    /**
     * The controller and activity started last. Tests that start twice replace them, and tearDown
     * takes down only the last one.
     */
    private ActivityController<MainTabsActivity> controller;
    private MainTabsActivity activity;

    @Before
    public void setUp() {
        // Pages handed to the web views are loaded, so their clients' callbacks run. search turns
        // this off for a moment, and the rule's after() resets it.
        ShadowPageWebView.loadPages = true;
        // The settings singleton outlives a test: no tab of an earlier session is to be continued.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setLastTabId(-1);
    }

    @After
    public void tearDown() {
        // leave may already have destroyed the activity, and then nothing is done. Otherwise pause
        // and stop come before destroy, as on a device, and settle lets any background work finish
        // before the next test.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            settle(() -> true);
        }
    }

    @Test
    public void addressDialogLoadsTheUrlOrSearchesTheWords() {
        start(new Intent());
        go("https://example.com/page");
        // The typed url is loaded as given and shown in the address text, which the client
        // callbacks set since pages load.
        assertEquals("https://example.com/page", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("https://example.com/page", text(ViewIds.urlText));

        go("cute cats");
        String search = shadowOf(webView()).getLastLoadedUrl();
        // Words that are not a url become a search: the loaded url holds SEARCH_URL and the words
        // form-encoded, with the space as '+'.
        assertTrue(search, search.contains("cute+cats") && search.contains(HostActivity.SEARCH_URL));
        assertEquals(search, text(ViewIds.urlText));
    }

    @Test
    public void tabsOpenSwitchCloseAndGoBackForwardAndReload() {
        start(new Intent());
        go("https://a.example.com/");
        go("https://b.example.com/");
        // back returns to a in the same tab and enables forward; refresh is counted once by the
        // shadow's reload counter.
        click(ViewIds.backButton);
        assertEquals("https://a.example.com/", text(ViewIds.urlText));
        assertTrue(activity.findViewById(ViewIds.forwardButton).isEnabled());
        click(ViewIds.forwardButton);
        assertEquals("https://b.example.com/", text(ViewIds.urlText));
        click(ViewIds.refreshButton);
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        // button1 of the tab list opens a new blank tab, so the count reads 2 and the address text
        // is empty.
        tabList(android.R.id.button1);
        assertEquals("2", text(ViewIds.tabCountText));
        assertEquals("", text(ViewIds.urlText));
        go("https://c.example.com/");
        // The titles are the tabs' urls. Picking row 0 shows the first tab, still on b after back
        // and forward.
        assertEquals(Arrays.asList("https://b.example.com/", "https://c.example.com/"), tabList(0));
        assertEquals("https://b.example.com/", text(ViewIds.urlText));
        // button2 closes the shown tab, the first one; only c is left and is shown. -1 then only
        // reads the list.
        tabList(android.R.id.button2);
        assertEquals(Arrays.asList("https://c.example.com/"), tabList(-1));
        assertEquals("https://c.example.com/", text(ViewIds.urlText));
    }

    /** Closing the shown tab shows the one after it, else the one before; closing the last one opens a blank tab. */
    @Test
    public void closingATabShowsItsNeighbour() {
        start(new Intent());
        go("https://a.example.com/");
        // b and c each open in a new tab, giving tabs a, b and c, with c shown.
        for (String url : new String[] {"https://b.example.com/", "https://c.example.com/"}) {
            tabList(android.R.id.button1);
            go(url);
        }
        // Picks b, the middle tab. The first close shows the tab after it (c); the second close,
        // with c now last, shows the tab before it (a); the third close leaves no tab, so a blank
        // one opens and the count is 1.
        tabList(1);
        tabList(android.R.id.button2);
        assertEquals("https://c.example.com/", text(ViewIds.urlText));
        tabList(android.R.id.button2);
        assertEquals("https://a.example.com/", text(ViewIds.urlText));
        tabList(android.R.id.button2);
        assertEquals("1", text(ViewIds.tabCountText));
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void sharedUrlOpensInATab() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this https://example.com/v/1");
        ShareIntentActivity shareActivity = screens.start(ShareIntentActivity.class, share);
        // ShareIntentActivity does not open the browser by itself: the intent it starts is taken
        // from its shadow and launched here.
        start(shadowOf(shareActivity).getNextStartedActivity());
        assertEquals("https://example.com/v/1", text(ViewIds.urlText));

        // Shared again while the browser runs: the intent comes in anew, into a new tab.
        shareActivity = screens.start(ShareIntentActivity.class, share.putExtra(Intent.EXTRA_TEXT, "https://example.com/v/2"));
        // newIntent hands the intent to the running activity, as a second share would on a device;
        // settle lets its tab open.
        controller.newIntent(shadowOf(shareActivity).getNextStartedActivity());
        settle(() -> true);
        assertEquals(Arrays.asList("https://example.com/v/1", "https://example.com/v/2"), tabList(-1));
        assertEquals("https://example.com/v/2", text(ViewIds.urlText));
    }

    @Test
    public void tabsComeBackAtTheNextStart() {
        start(new Intent());
        go("https://a.example.com/");
        tabList(android.R.id.button1);
        go("https://b.example.com/");
        // Picking row 0 makes a the tab shown last, which the saved session keeps.
        tabList(0);
        leave();
        start(new Intent());
        // A blank tab follows the restored ones, and "continue" goes back to the tab shown last (the first).
        Dialog proceed = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("https://a.example.com/", "https://b.example.com/", "New tab"), tabList(-1));
        // button1 of the proceed dialog is "continue".
        proceed.findViewById(android.R.id.button1).performClick();
        settle(() -> true);
        assertEquals("https://a.example.com/", text(ViewIds.urlText));
    }

    /**
     * More tabs than live web views: the web view shown least recently is given up and its page kept in a file.
     * Its tab shows the page again when picked, and comes back from the saved session by its url.
     */
    @Test
    public void tabsBeyondTheLiveWebViewsKeepTheirPages() {
        start(new Intent());
        List<String> urls = new ArrayList<>();
        // i runs from 0 to the cache size inclusive, so there is one tab more than live web views.
        // With a size of 3 there are 4 tabs, and opening the last one gives up the first tab's web
        // view.
        for (int i = 0; i <= AppConfig.getWebViewCacheSize(activity); i++) {
            urls.add("https://" + i + ".example.com/");
            if (i > 0) {
                tabList(android.R.id.button1);
            }
            go(urls.get(i));
        }
        tabList(0);
        assertEquals(urls.get(0), text(ViewIds.urlText));
        // Waits until the new web view reports url 0 again, with the page brought back from its
        // file.
        settle(() -> urls.get(0).equals(webView().getUrl()));
        leave();
        start(new Intent());
        Dialog proceed = ShadowDialog.getLatestDialog();
        // The restored list is every url in order, then the blank tab added at start.
        urls.add("New tab");
        assertEquals(urls, tabList(-1));
        proceed.findViewById(android.R.id.button1).performClick();
        settle(() -> true);
        assertEquals(urls.get(0), text(ViewIds.urlText));
    }

    @Test
    public void webViewDownloadReachesTheStore() {
        start(new Intent());
        go("https://example.com/files");
        WebView web = webView();
        // The user agent and content disposition are passed as a browser would; 1234 is the length
        // the task must record.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/files/movie.mp4",
                web.getSettings().getUserAgentString(), "attachment", "video/mp4", 1234);
        settle(() -> true);
        // Tasks are stored under the page's url, not the file's.
        List<MediaItem2> tasks = DownloadStore.getInstance().getTasks("https://example.com/files");
        assertEquals(1, tasks.size());
        assertEquals("https://example.com/files/movie.mp4", tasks.get(0).getUrl());
        assertEquals(1234, tasks.get(0).getSize());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.foundMediaButton).getVisibility());
    }

    /** A renderer the system killed (no crash) leaves a dead web view: the tab gets a new one with the same page. */
    @Test
    public void aKilledRendererGivesTheTabANewWebView() {
        start(new Intent());
        go("https://example.com/page");
        WebView dead = webView();
        // didCrash returning false makes this a renderer kill, not a crash, and the client must
        // report it handled by returning true.
        assertTrue(shadowOf(dead).getWebViewClient().onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        settle(() -> true);
        assertTrue(shadowOf(dead).wasDestroyCalled());
        // The tab holds a new web view, and it reloaded the same page.
        assertNotSame(dead, webView());
        assertEquals("https://example.com/page", webView().getUrl());
    }

    /** With the https upgrade on, an http address is loaded once, as https, with the tab's headers. */
    @Test
    public void anUpgradedAddressIsLoadedOnceAsHttps() {
        // The history entry gives the suggestion list something to show for the typed text, so the
        // settle below has a condition that can come true.
        HistoryStore.getInstance().addHistoryItem(RuntimeEnvironment.getApplication(), "http://example.com/page", "Page");
        start(new Intent());
        click(ViewIds.urlText);
        EditText edit = ShadowDialog.getLatestDialog().findViewById(ViewIds.inputEditText);
        ListView suggestions = ShadowDialog.getLatestDialog().findViewById(ViewIds.suggestionList);
        edit.setText("http://example.com/page");
        // The upgrade's setting (its name is hidden) shares its name with the suggestion service's, which the
        // typed text's background search reads as text: the setting is stored once that search has shown the page.
        settle(() -> suggestions.getAdapter().getCount() > 0);
        activity.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putBoolean("", true).commit();
        // The finally removes the setting right after Go, so neither the later steps nor later
        // tests run with the upgrade on.
        try {
            edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        } finally {
            activity.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().remove("").commit();
        }
        settle(() -> true);
        assertEquals("https://example.com/page", shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(shadowOf(webView()).getLastAdditionalHttpHeaders());
        WebBackForwardList pages = webView().copyBackForwardList();
        // No entry in the web view's history starts with http:, so the http url was never loaded
        // before the https one.
        for (int i = 0; i < pages.getSize(); i++) {
            assertFalse(pages.getItemAtIndex(i).getUrl().startsWith("http:"));
        }
    }

    /** A tab's load is complete once its page finished, and again when the progress reaches 100. */
    @Test
    public void aTabIsLoadCompleteWhenItsPageHasLoaded() {
        start(new Intent());
        go("https://example.com/page");
        // presenter is a private field read by reflection; its current tab is the tab shown.
        LightningView tab = ((BrowserPresenter) ReflectionHelpers.getField(activity, "presenter")).getCurrentTab();
        assertTrue(tab.isLoadComplete());
        WebView web = webView();
        // onPageStarted for a new url clears the flag, and onProgressChanged at 100 sets it again
        // without any onPageFinished.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/next", null);
        assertFalse(tab.isLoadComplete());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(tab.isLoadComplete());
    }

    /**
     * Keeps the url of every ProgressEvent with status 2, in arrival order and with duplicates, so
     * a second report for the same page would show as a repeated url.
     */
    public static class Failures {
        public final List<String> pages = new ArrayList<>();

        @Subscribe
        public void onParseProgress(ProgressEvent event) {
            if (event.status == 2) {
                pages.add(event.url);
            }
        }
    }

    /**
     * The hidden search of a page ends once, in a failure report or its 10 s timeout, and the timeout is for that
     * page: a later page's search that times out fails that page, not an earlier one.
     */
    @Test
    public void aHiddenSearchTimesOutOnceForItsOwnPage() {
        start(new Intent());
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        // The static cachedSessionId is set for the test and set back to null in finally, so later
        // tests see it unset.
        ReflectionHelpers.setStaticField(AppConfig.class, "cachedSessionId", "session");
        try {
            String a = "https://example.com/a";
            go(a);
            // This is the object the tab's web view registered under that interface name; the same
            // bridge serves both pages.
            WebAppBridge bridge = (WebAppBridge) shadowOf(webView()).getJavascriptInterface("GetPear");
            search(bridge, "https://example.com/a/1", "1");
            bridge.pfail(a);
            // Idling 11 000 ms passes the 10 s timeout; a was already failed by pfail, so the list
            // still holds a only once.
            Ui.idle(11_000);
            assertEquals(Arrays.asList(a), failures.pages);

            String b = "https://example.com/b";
            go(b);
            search(bridge, "https://example.com/b/2", "2");
            // b gets no report, so its timeout fails b; the list becomes a, b, and a is not failed
            // again.
            Ui.idle(11_000);
            assertEquals(Arrays.asList(a, b), failures.pages);
        } finally {
            ReflectionHelpers.setStaticField(AppConfig.class, "cachedSessionId", null);
            EventBus.getDefault().unregister(failures);
        }
    }

    /** The page's script hands over a video id: its search starts in a hidden web view (that loads nothing here). */
    private void search(WebAppBridge bridge, String link, String videoId) {
        // Page loading is off while eat runs, so the hidden web view it starts loads nothing; it
        // is turned back on for the tab's later pages.
        ShadowPageWebView.loadPages = false;
        bridge.eat(link, videoId);
        settle(() -> true);
        ShadowPageWebView.loadPages = true;
    }

    private void start(Intent intent) {
        // setClassName points the intent, which may be one another activity started, at
        // MainTabsActivity in this app; launch also registers the controller with the rule, which
        // destroys it after the test.
        controller = screens.launch(MainTabsActivity.class,
                intent.setClassName(RuntimeEnvironment.getApplication(), MainTabsActivity.class.getName()));
        activity = controller.get();
        // The tabs are built on the main thread once the saved session was read in the background.
        settle(() -> ((ViewGroup) activity.findViewById(ViewIds.tabContainer)).getChildCount() > 0);
    }

    /** Leaves the screen, once the session is saved. */
    private void leave() {
        controller.pause().stop().destroy();
        // The next start reads this file to restore the tabs.
        settle(() -> new File(activity.getFilesDir(), "SAVED_TABS.parcel").exists());
    }

    /** Runs the main looper until the condition holds and the background work is done. */
    private static void settle(BooleanSupplier condition) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getInstance();
        try {
            // With the condition () -> true, the wait ends at the first pass where no task is
            // active and nothing is due. If that already holds, the looper does not run at all.
            Ui.waitFor(() -> condition.getAsBoolean() && pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (InterruptedException e) {
            // The InterruptedException is rethrown as an AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** Types into the address dialog and presses Go. */
    private void go(String input) {
        click(ViewIds.urlText);
        // The click opened the address dialog, which is now the latest dialog.
        EditText edit = ShadowDialog.getLatestDialog().findViewById(ViewIds.inputEditText);
        edit.setText(input);
        // IME_ACTION_GO is what the keyboard's Go key sends to the field's editor-action listener.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle(() -> true);
    }

    /**
     * Opens the tab list and returns its titles; then picks the entry at a position (>= 0), or presses the button
     * of that id, or (-1) closes the list.
     */
    private List<String> tabList(int pick) {
        click(ViewIds.tabCountText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The titles are read before any pick can change the list.
            titles.add(adapter.getItem(i).toString());
        }
        // A position in range picks a row. Any other positive value is taken as a button id, since
        // ids such as android.R.id.button1 are positive. -1, and 0 on an empty list, close the
        // list.
        if (pick >= 0 && pick < adapter.getCount()) {
            shadowOf(dialog.getListView()).performItemClick(pick);
        } else if (pick > 0) {
            dialog.findViewById(pick).performClick();
        } else {
            dialog.dismiss();
        }
        settle(() -> true);
        return titles;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The web view of the shown tab. */
    private WebView webView() {
        // Searches only the tab container, so a web view in another part of the screen is not
        // returned; the test fails when the container holds none.
        WebView webView = Ui.webView(activity.findViewById(ViewIds.tabContainer));
        assertNotNull("no web view", webView);
        return webView;
    }
}
