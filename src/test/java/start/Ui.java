package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start command do on the screen: start screens, run the main looper, wait, click a text. */
public final class Ui extends ExternalResource {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Starts the screen (created, resumed, shown). It is destroyed after the test, so no later test finds it alive
     * (night mode recreates every live screen); it is not paused first, so it saves no state (the last tab) either.
     */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
    }

    /** Runs the main looper for that time (posted and delayed messages fall due). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) Assert.fail("timed out");
            idle(10);
            Thread.sleep(10);
        }
    }

    /**
     * Clicks what shows this text in the top window: a row of a list (a menu, a dialog's list), else its clickable
     * parent; the main looper runs before (a popup lays out its rows) and after.
     */
    public static void clickText(String text) {
        idle(100);
        Context app = RuntimeEnvironment.getApplication();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (View v = findText(windows.get(i), text); v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    idle(100);
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    idle(100);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("nothing shows " + text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
