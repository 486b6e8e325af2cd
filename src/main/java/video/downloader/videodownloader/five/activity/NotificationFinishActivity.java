/*
 * Opens FilesActivity on page 2 with notifyClick set, reusing an existing instance through
 * FLAG_ACTIVITY_REORDER_TO_FRONT, then finishes without showing anything.
 */
package video.downloader.videodownloader.five.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import integrity.IntegrityChecker;
import reporting.ActivityReporter;

import tabs.TabSwitchEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationFinishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityReporter.attach(this);
        IntegrityChecker.verify(this);
        Intent intent = new Intent(this, FilesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("position", 2);
        intent.putExtra("notifyClick", true);
        startActivity(intent);
        // A reused FilesActivity does not rerun onCreate, so this event is what moves it to page
        // 2.
        EventBus.getDefault().post(new TabSwitchEvent(2));
        finish();
    }
}
