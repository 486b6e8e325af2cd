package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.supprot.design.widgit.vo.Record;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AppUtils;
import app.util.FileUtils;

/**
 * The start command: runs the app as Android would, under Robolectric. Not run by the test command.
 * -Dactivity=class (default: the launcher), -Ddata=uri, -Dextras=key=value,... (a number becomes an int, uri:x a Uri,
 * record:file a video Record of that file),
 * -Dsteps=step;step... with click:id (android:id for the platform's), type:id=text, menu:id, back, wait:ms, next (go to the started activity),
 * text:label (click the view showing that text, in any window: popup menus too), sleep:ms (real time, for downloads),
 * download:state=file (serve the file on loopback, slowly, and download it as a record of that state, e.g. 2 video;
 * see Host for what it serves as the device), record:cover=file (a finished video record of the file with that media
 * url, e.g. {"parts":2} for one of several parts), delete:name (deletes that file from the download folder),
 * swipe:id (drags up, as to scroll a list), notification (taps the first notification).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity activity;
    private Toast toast;

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                else if (value.startsWith("uri:")) intent.putExtra(key, Uri.parse(value.substring(4)));
                else if (value.startsWith("record:")) intent.putExtra(key, record(new File(value.substring(7))));
                else intent.putExtra(key, value);
            }
        }
        start(intent);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.replaceAll(":.*", "")) {
                case "click": find(arg).performClick(); break;
                case "type": ((EditText) find(arg.replaceAll("=.*", ""))).setText(arg.replaceAll("^[^=]*=", "")); break;
                case "menu": shadowOf(activity).clickMenuItem(id(arg)); break;
                case "back": activity.onBackPressed(); break;
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg))); break;
                case "next": start(shadowOf(activity).getNextStartedActivity()); break;
                case "text": clickText(activity, arg); break;
                case "sleep": long end = System.currentTimeMillis() + Long.parseLong(arg); Host.waitFor(() -> System.currentTimeMillis() > end); break;
                case "download": Host.download(Integer.parseInt(arg.replaceAll("=.*", "")), new File(arg.replaceAll("^[^=]*=", ""))); break;
                case "record": Host.record(arg.replaceAll("=.*", ""), new File(arg.replaceAll("^[^=]*=", ""))); break;
                case "delete": new File(FileUtils.getDownloadDir(activity), arg).delete(); break;
                case "swipe": swipe(find(arg)); break;
                case "notification": shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send(); break;
                default: throw new IllegalArgumentException(step);
            }
            idle();
            System.out.println("after " + step + ":");
            show();
        }
        if (System.getProperty("steps", "").isEmpty()) show();
    }

    private void start(Intent intent) throws Exception {
        System.out.println("start " + intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
    }

    private void idle() {
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int id(String name) {
        if (name.startsWith("android:")) return activity.getResources().getIdentifier(name.substring(8), "id", "android");
        return name.matches("\\d+") ? Integer.parseInt(name) : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The root views of the activity, of the dialog shown and of the popups (sub-windows) shown, top-most last. */
    public static List<View> windows(Activity activity) throws Exception {
        List<View> roots = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (String name : (String[]) global.getClass().getMethod("getViewRootNames").invoke(global)) {
            View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, name);
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) roots.add(root);
        }
        return roots;
    }

    /** Clicks the view that shows that text, in the top-most window that has one: a popup menu's items too. */
    public static void clickText(Activity activity, String text) throws Exception {
        List<View> roots = windows(activity);
        Collections.reverse(roots);
        for (View root : roots) {
            View view = withText(root, text);
            if (view == null) continue;
            for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                if (child.isClickable()) {
                    child.performClick();
                    return;
                }
                if (child.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) child.getParent();
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no view shows " + text);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags a finger up the view, as to scroll a list. */
    private static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y - i * y / 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y / 3, 0));
    }

    /** The view of that id in the top-most window that has one. */
    private View find(String name) throws Exception {
        List<View> roots = windows(activity);
        Collections.reverse(roots);
        for (View root : roots) {
            if (root.findViewById(id(name)) != null) return root.findViewById(id(name));
        }
        return null;
    }

    /** A video record of the file, as the downloads make them. */
    private static Record record(File file) {
        Record record = AppUtils.createRecord(RuntimeEnvironment.getApplication(), file.toURI().toString(), "", 2, file.getName());
        record.setDirectory(file.getParent());
        return record;
    }

    private void show() throws Exception {
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        List<View> roots = windows(activity);
        for (View popup : roots.subList(dialog != null && dialog.isShowing() ? 2 : 1, roots.size())) {
            System.out.println("popup:");
            print(popup, "  ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + (toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : ShadowToast.getTextOfLatestToast()));
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("started: " + next);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String idName = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + idName + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
