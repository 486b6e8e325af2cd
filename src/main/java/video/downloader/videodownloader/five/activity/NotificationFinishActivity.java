package video.downloader.videodownloader.five.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import integrity.IntegrityChecker;
import reporting.ActivityReporter;

import tabs.TabSwitchEvent;

import S8.c_2;

/**
 * Opens FilesActivity on page 2 with notifyClick set, then finishes. An existing instance brought
 * to the front does not read "position" again, so the TabSwitchEvent must carry the same index.
 */
public class NotificationFinishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityReporter.attach(this);
        IntegrityChecker.verify(this);
        Intent intent = new Intent(this, FilesActivity.class);
        intent.setFlags(131072);
        intent.putExtra("position", 2);
        intent.putExtra("notifyClick", true);
        startActivity(intent);
        c_2.c().l(new TabSwitchEvent(2));
        finish();
    }
}
