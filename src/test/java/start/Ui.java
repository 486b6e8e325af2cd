/*
 * Drives Robolectric screens for the tests. Activities are built through setup() and remembered,
 * so the rule's after() can destroy them. The static helpers run the main looper, list the window
 * manager's views, and search those views for ids, texts and web views. before() resets Host and
 * serves notifications ahead of each test. after() finishes Host, destroys every started activity
 * not already destroyed, and turns ShadowPageWebView page loading off. idle is the one place the
 * looper is advanced, and each advance is followed by Host.startServices, so waitFor and clickText
 * start services too.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command do on the screen: start screens, run the main looper (the services the app
 * starts are started with it), wait, find the windows, click a text. As a test's rule, it gives the test a fresh
 * host (Host.reset, with the notification manager served) and destroys the screens it started after the test.
 */
public final class Ui extends ExternalResource {
    /**
     * Every controller that launch returned, in start order. JUnit builds a new test instance, and
     * so a new rule, for each test, so this list starts empty each time and only grows during a
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // As a @Rule this wraps the test class's @Before and @After methods, so Host is reset
        // before setUp runs, and after() runs only once tearDown is done.
        Host.reset();
        Host.serveNotifications();
    }

    /**
     * Starts the screen (created, resumed, shown). It is destroyed after the test, so no later test finds it alive
     * (night mode recreates every live screen); it is not paused first, so it saves no state (the last tab) either.
     */
    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the activity the controller returns is already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    public <T extends Activity> T start(Class<T> type) {
        // The null intent is passed on to buildActivity as it is.
        return start(type, null);
    }

    @Override
    protected void after() {
        Host.finish();
        for (ActivityController<?> controller : started) {
            // A screen a test already took down, as HostActivityTest does with pause, stop and
            // destroy, is skipped so it is not destroyed a second time.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // Page loading is reset last, so a test that turned it on in its setUp leaves it off for
        // the next test.
        ShadowPageWebView.loadPages = false;
    }

    /** Runs the main looper for that time (posted and delayed messages fall due), and starts the services asked for. */
    public static void idle(long millis) {
        // idleFor moves the looper clock forward by exactly that many milliseconds and runs every
        // message due by then; with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Services asked for by the messages just run are started only after the whole interval
        // has been idled.
        Host.startServices();
    }

    /**
     * Runs the main looper in step with real time until done, for 20 s at most: work on other threads posts back to
     * it, and the app's clocks (SystemClock's, which Robolectric moves with the looper, and the wall clock) agree.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis();
        // last is the time of the previous idle. Each pass idles by the real time since then, so
        // looper time tracks wall time. For example, starting at 1000 and waking at 1012 gives
        // idle(12), and last becomes 1012. The condition is tested before the first sleep, so a
        // condition that already holds returns without running the looper at all.
        for (long last = start; !done.getAsBoolean(); ) {
            // The check uses last, so the failure comes on the first pass after more than 20 000
            // ms of looper time has been idled.
            if (last - start > 20_000) {
                Assert.fail("timed out");
            }
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
        }
    }

    /** The windows shown (screens, dialogs, popups), top-most last. */
    public static List<View> windows() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow keeps the views in the order they were added, which the callers treat as
        // stacking order.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The view of that id in the top-most window that has one. */
    public static View find(int id) {
        List<View> windows = windows();
        // Walks from the last window down, so a dialog's view wins over a view with the same id in
        // the screen beneath; returns null when no window has that id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        return null;
    }

    /**
     * Clicks what shows this text in the top-most window that has it, as a finger would: its clickable parent, else
     * the row of a list (a menu, a dialog's list); the main looper runs before (a popup lays out its rows) and after.
     */
    public static void clickText(String text) {
        idle(100);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // Climbs from the matching text view through its parents and stops below the root,
            // whose parent is not a View. The text view itself is checked first, so a clickable
            // TextView is clicked directly.
            for (View v = findText(windows.get(i), text); v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable()) {
                    v.performClick();
                    idle(100);
                    return;
                }
                // A row that is not clickable itself is clicked through its list, which is how
                // menus and dialog lists reach their item listeners. v is the list's direct child
                // here, which is what getPositionForView takes.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    idle(100);
                    return;
                }
            }
        }
        // Reached when no window has a visible view with exactly this text, or when no view in the
        // match's parent chain is clickable or a list row.
        throw new IllegalArgumentException("nothing shows " + text);
    }

    private static View findText(View view, String text) {
        // An invisible or gone view hides its whole subtree, so nothing inside it is returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the shown characters as a whole, so "Go" does not match "Go
        // back".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth first with children in order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The web view in the view (the shown tab's), or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth first with children in order; the first web view found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
