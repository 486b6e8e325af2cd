/*
 * Base for the app's activities. It registers each instance on the default EventBus in onCreate,
 * unregisters it in onDestroy, and tracks in a static flag whether any screen is resumed.
 * showDownloadComplete checks that flag and announces a finished download in a Snackbar whose
 * button calls the subclass's openRecord, with a toast as fallback. edgeToEdge applies system-bar
 * insets as margins on newer platforms.
 */
package androidx.core.app;

import android.os.Build;
import android.os.Bundle;
import android.supprot.design.widgit.vo.Record;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;

import app.event.DownloadEvent2;
import app.messages.MessageStringIds;
import app.util.ToastUtil;

/**
 * The app's base screen: it receives the bus events of its subclass, tells when a download finished (with a button
 * that opens the record, see {@link #openRecord(Record)}) and can fit a layout to the window insets.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Whether a screen of the app is in front. */
    public static boolean activeInForeground;

    /** Opens a downloaded record. */
    public abstract void openRecord(Record record);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The isRegistered check avoids a duplicate registration error. EventBus also throws
            // when the subclass has no subscriber method, which the catch only prints.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is shared by all screens. When one screen pauses before the next resumes, it is
        // briefly false until the next onResume sets it again.
        activeInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A download finished: the screen in front shows its name, with a button that plays or opens it. */
    public void showDownloadComplete(DownloadEvent2 event) {
        // Nothing is shown while no screen is in front or this one is closing, so a download that
        // finishes in the background gets no message here.
        if (event == null || event.record == null || !activeInForeground || isFinishing()) {
            return;
        }
        final Record record = event.record;
        View view = findViewById(android.R.id.content);
        if (view == null) {
            return;
        }
        try {
            Snackbar snackbar = Snackbar.make(view,
                    record.getPlainText() + "\n" + getString(MessageStringIds.downloadFinished), Snackbar.LENGTH_LONG);
            // State 2 gets the play label and every other state gets the open label; both buttons
            // call openRecord with the same record.
            snackbar.setAction(record.getState() == 2 ? MessageStringIds.actionPlay : MessageStringIds.actionOpen,
                    v -> openRecord(record));
            snackbar.show();
        } catch (Exception e) {
            // If the Snackbar can't be built or shown, the same text appears as a toast with
            // duration 1, the long Toast length.
            e.printStackTrace();
            showToast(record.getPlainText() + "\n" + getString(MessageStringIds.downloadFinished), 1);
        }
    }

    /** Shows a short message; duration is a Toast length. */
    public void showToast(String message, int duration) {
        ToastUtil.showToast(this, message, duration);
    }

    public void edgeToEdge(View layout) {
        // Below API 35 no listener is set, and the layout keeps its own margins.
        if (layout != null && Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(layout, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).setMargins(0, insets.top, 0,
                        navigationBars.bottom);
                // Consuming the insets stops them from being passed on to child views, which could
                // otherwise add the same space again.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
}
