/*
 * Binds two switches to the shared AppSettings. Each switch starts from the stored flag, and a
 * toggle writes the flag back, saves it and posts a RefreshEvent on the default EventBus. The up
 * arrow closes the screen.
 */
package video.downloader.videodownloader.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppSettings;
import events.RefreshEvent;

/**
 * The download settings: whether downloads may use mobile data (else they wait for Wi-Fi) and whether finished
 * files are added to the gallery. A change is saved at once and tells the downloading list to check its banner.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySettings);
        setTitle(StringIds.settingsTitle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        AppSettings settings = AppSettings.getInstance(this);
        CompoundButton mobileData = findViewById(ViewIds.settingsMobileData);
        // The stored value is shown before the listener is attached, so showing it does not itself
        // trigger a save and an event.
        mobileData.setChecked(settings.isConfirmed());
        mobileData.setOnCheckedChangeListener((button, checked) -> {
            settings.setConfirmed(checked);
            save(settings);
        });
        CompoundButton gallery = findViewById(ViewIds.settingsGallery);
        gallery.setChecked(settings.isAutoSync());
        gallery.setOnCheckedChangeListener((button, checked) -> {
            settings.setAutoSync(checked);
            save(settings);
        });
    }

    /**
     * Persists first and then posts, so anything that reads the stored settings on the event sees
     * the new value.
     */
    private void save(AppSettings settings) {
        settings.save(this);
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow, enabled in onCreate; it only finishes,
        // returning to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
