/*
 * Opens FilesActivity on page 1 with notifyClick set, reusing an existing instance through
 * FLAG_ACTIVITY_REORDER_TO_FRONT, then finishes without showing anything.
 */
package video.downloader.videodownloader.five.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hooks.ActivityHook;
import notifier.ActivityNotifier;

import tabs.TabSwitchEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        ActivityNotifier.attach(this);
        Intent intent = new Intent(this, FilesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("position", 1);
        intent.putExtra("notifyClick", true);
        startActivity(intent);
        // A reused FilesActivity does not rerun onCreate, so this event is what moves it to page
        // 1.
        EventBus.getDefault().post(new TabSwitchEvent(1));
        finish();
    }
}
