/*
 * Runs one scripted session of the app from system properties. run() resets Host, builds the
 * intent from activity, data and extras, starts it with start(), then performs each step of steps
 * in order, idling and printing the screen after every one. The fields activity, controller and
 * caller track the screen the steps act on: next moves to the activity just started and keeps the
 * old one as caller, and return hands the result back to it. show prints texts of the activity,
 * dialog, popups, new toast and notifications plus the next started intent, then saves a
 * screenshot.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.supprot.design.widgit.vo.Record;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import app.util.AppUtils;
import app.util.FileUtils;

/**
 * The start command: runs the app as Android would, under Robolectric. Not run by the test command.
 * -Dactivity=class (default: the launcher), -Ddata=uri, -Dextras=key=value,... (a number becomes an int, uri:x a Uri,
 * record:file a video Record of that file).
 * -Dsteps=step;step... with:
 * click:id (android:id for the platform's), type:id=text, enter:id (the keyboard's Go), menu:id, back,
 * text:label (click the view showing that text, in any window: popup menus too), item:listId=n (tap the list's n-th
 * shown item), pick:n (the dialog list's n-th entry), swipe:id (drags up, as to scroll a list),
 * wait:ms (the main looper's time, and the app's own threads run that long too), sleep:ms (run the main looper for ms
 * of real time, for the download threads), next (go to the started activity), return (back to the activity that
 * started this one, with this one's result), resume (leave the activity and come back), restart (leave the activity
 * and start it again by name), permit:yes|no|never (the user answers the last permission request; never = no and
 * "don't ask again"), notification (taps the first notification),
 * page (the shown tab's web view runs its page callbacks once), download:url (the shown web view offers the url as a
 * download), serve:state=file (Host serves the file on loopback and downloads it through the app's pipeline as a
 * record of that state, e.g. 2 video, slowly: 8 KB every 50 ms),
 * record:cover=file (a finished video record of the file with that media url, e.g. {"parts":2} for one of several
 * parts), delete:name (deletes that file from the download folder), file:path=source (copy a file to that path on the
 * shared storage), sql:database=statement (seeds the app's data).
 * -Dpages=true: web views load pages (ShadowPageWebView). -Dnotifications=true: as the host, serves the notification
 * manager under the hidden name the app asks for (serve does too). Every run gets the host of the tests (Host: free
 * space, the Download folder, the services the app starts, the file server) and its screen helpers (Ui).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The screen that steps act on and show prints; replaced by start and by return.
     */
    private Activity activity;
    /**
     * Controller of the last activity start built; resume and restart drive its lifecycle.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The activity that was current at the last next step.
     */
    private Activity caller;
    /**
     * The last toast printed, so each toast is printed only once.
     */
    private Toast shownToast;

    @Test
    public void run() throws Exception {
        // Set before anything loads, since the shadow checks the flag on each call.
        ShadowPageWebView.loadPages = Boolean.getBoolean("pages");
        Host.reset();
        // 50 ms between 8 KB blocks, so a served download is slow enough to watch across steps.
        Host.delayMs = 50;
        if (Boolean.getBoolean("notifications")) Host.serveNotifications();
        String name = System.getProperty("activity", "");
        // With no activity named, the package's launcher intent.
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
                // Only digits with an optional minus make an int; a number beyond int range
                // throws.
                if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                else if (value.startsWith("uri:")) intent.putExtra(key, Uri.parse(value.substring(4)));
                else if (value.startsWith("record:")) intent.putExtra(key, record(new File(value.substring(7))));
                else intent.putExtra(key, value);
            }
        }
        start(intent);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            // arg is everything after the first colon; a step without one gets "".
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            // Example: "sql:app.db=UPDATE t SET a=1" gives key "app.db" and value "UPDATE t SET
            // a=1", as both patterns stop at the first "="; with no "=" in arg, key and value are
            // both arg.
            String key = arg.replaceAll("=.*", ""), value = arg.replaceAll("^[^=]*=", "");
            // The step name is the text before the first colon; an unknown name throws with the
            // whole step.
            switch (step.replaceAll(":.*", "")) {
                case "click": find(arg).performClick(); break;
                case "type": ((EditText) find(key)).setText(value); break;
                case "enter": ((TextView) find(arg)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO); break;
                case "menu": shadowOf(activity).clickMenuItem(id(arg)); break;
                case "back": activity.onBackPressed(); break;
                case "text": Ui.clickText(arg); break;
                // n counts the list's current child views, i.e. items on screen, not adapter
                // positions.
                case "item": ((ViewGroup) find(key)).getChildAt(Integer.parseInt(value)).performClick(); break;
                case "pick": shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(Integer.parseInt(arg)); break;
                case "swipe": swipe(find(arg)); break;
                // Sleeps real time first so the app's own threads run, then advances the main
                // looper by the same amount.
                case "wait": Thread.sleep(Long.parseLong(arg)); Ui.idle(Long.parseLong(arg)); break;
                // Idles the main looper in 10 ms slices until that much wall-clock time has
                // passed.
                case "sleep": for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; Thread.sleep(10)) Ui.idle(10); break;
                // caller is taken before start replaces activity.
                case "next": caller = activity; start(shadowOf(activity).getNextStartedActivity()); break;
                // The caller receives the current activity's result code and intent, paired with
                // the intent that started it.
                case "return": shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()); activity = caller; break;
                // The full stop-and-return cycle on the same instance, without recreating it.
                case "resume": controller.pause().stop().restart().start().resume(); break;
                // A new instance of the same class by name: the old intent's data and extras are
                // not carried over.
                case "restart": controller.pause().stop().destroy(); start(new Intent().setClassName(activity, activity.getClass().getName())); break;
                case "permit": answerPermission(arg); break;
                // The first notification's content intent is sent; with none, get(0) throws.
                case "notification": shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send(); break;
                // Reloading the current url also posts ShadowPageWebView's callbacks when pages
                // are on.
                case "page": { WebView w = Ui.webView(activity.getWindow().getDecorView()); shadowOf(w).performSuccessfulPageLoadClientCallbacks(); w.loadUrl(w.getUrl()); shadowOf(w).performNoPageLoadClientCallbacks(); break; }
                // The mime type comes from the url's extension; content disposition is empty and
                // the length is 0.
                case "download": { WebView web = Ui.webView(activity.getWindow().getDecorView()); shadowOf(web).getDownloadListener().onDownloadStart(arg, web.getSettings().getUserAgentString(), "", MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(arg)), 0); break; }
                case "serve": Host.download(Integer.parseInt(key), new File(value)); break;
                case "record": Host.record(key, new File(value)); break;
                // Only the file goes; any record of it stays.
                case "delete": new File(FileUtils.getDownloadDir(activity), arg).delete(); break;
                // key is a path relative to external storage; its folders are made before the
                // copy.
                case "file": Files.copy(Paths.get(value), mkdirs(new File(Environment.getExternalStorageDirectory(), key)).toPath(), StandardCopyOption.REPLACE_EXISTING); break;
                // The database is opened by name, runs the single statement, and is closed again.
                case "sql": try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(key, 0, null)) { db.execSQL(value); } break;
                default: throw new IllegalArgumentException(step);
            }
            // 100 ms of looper time lets posted work land before the screen is printed.
            Ui.idle(100);
            System.out.println("after " + step + ":");
            show();
        }
        // With no steps, the start state is printed once.
        if (System.getProperty("steps", "").isEmpty()) show();
    }

    private void start(Intent intent) throws Exception {
        System.out.println("start " + intent);
        // The class comes from the component name, so the intent must be explicit.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        Ui.idle(100);
    }

    private static File mkdirs(File file) {
        file.getParentFile().mkdirs();
        return file;
    }

    private void answerPermission(String answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // "no" and "never" both deny; only "no" keeps the rationale on, so "never" reads as "don't
        // ask again".
        int result = answer.equals("yes") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        for (String permission : request.requestedPermissions) {
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(permission);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("no"));
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private int id(String name) {
        // An "android:" prefix looks up platform ids; a plain number is used as the id itself.
        if (name.startsWith("android:")) return activity.getResources().getIdentifier(name.substring(8), "id", "android");
        return name.matches("\\d+") ? Integer.parseInt(name) : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The view of that id in the top-most window that has one. */
    private View find(String name) {
        return Ui.find(id(name));
    }

    /** Drags a finger up the view, as to scroll a list. */
    private static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        // Starts in the middle, at 80% of the height.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each y/15 higher: with height 1000, y starts at 800 and the last
        // move reaches 800 - 10*800/15 = 266.7, which is y/3, where the finger lifts.
        for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y - i * y / 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y / 3, 0));
    }

    /** A video record of the file, as the downloads make them. */
    private static Record record(File file) {
        // The file's URI is the media url with no page; setDirectory points the record at the
        // file's own folder.
        Record record = AppUtils.createRecord(RuntimeEnvironment.getApplication(), file.toURI().toString(), "", 2, file.getName());
        record.setDirectory(file.getParent());
        return record;
    }

    private void show() throws Exception {
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is printed only while it shows.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        for (View window : Ui.windows()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            // Only shown windows of sub-window types, such as popup menus, are printed.
            if (window.isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                System.out.println("popup:");
                print(window, "  ");
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            // A toast with a TextView prints that text, else the shadow's text of the latest
            // toast.
            System.out.println("toast: " + (toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : ShadowToast.getTextOfLatestToast()));
        }
        for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            // Custom content views are inflated so their texts can be printed.
            if (notification.contentView != null) print(notification.contentView.apply(activity.getApplicationContext(), null), "  ");
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("started: " + next);
        View root = activity.getWindow().getDecorView();
        // At least 1x1, as createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by the activity's simple name, so each step overwrites that activity's screenshot.
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void print(View view, String indent) {
        // A view that is not visible is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only views with a positive id print its resource name; others print an empty name.
            String idName = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + idName + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list of texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
